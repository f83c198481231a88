/*
 * Covers the push path under Robolectric: registering a client id for the logged-in user, a
 * broadcast to PushReceiver carrying an ampersand-separated payload, and
 * RecordStateController.getReceiverData turning such a payload into a notification. The tap target
 * of each notification depends on the payload type. The tests read what was posted from the
 * NotificationManager shadow and inspect the intent saved behind its PendingIntent.
 */
package com.meldarel.supeibao.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.meldarel.supeibao.AppTestBase;
import com.meldarel.supeibao.R;
import com.meldarel.supeibao.controller.RecordStateController;
import com.meldarel.supeibao.net.API;
import com.meldarel.supeibao.server.StubServer;
import com.meldarel.supeibao.ui.MainActivity;
import com.meldarel.supeibao.ui.compensate.SheetUploadActivity;
import com.meldarel.supeibao.ui.document.DocumentDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTestBase {

	/**
	 * The Robolectric application, used both to send the broadcast and to look up the
	 * NotificationManager.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void theClientIdReachesTheServerForTheLoggedInUser() {
		loginAs(StubServer.COVERED_PHONE);
		Robolectric.buildActivity(MainActivity.class).setup();
		// The wait starts only after login and MainActivity setup; it ends when the receiver holds
		// an id and the server has stored that same id for COVERED_PHONE.
		waitFor(() -> PushReceiver.getcid() != null
				&& PushReceiver.getcid().equals(server.pushClientOf(StubServer.COVERED_PHONE)));
	}

	@Test
	public void aPayloadPostsANotificationAndLightsTheArchivesDot() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View archivesDot = main.findViewById(R.id.archives_redPoint);
		// The dot starts hidden, so seeing it visible afterwards proves the broadcast turned it
		// on.
		assertEquals(View.GONE, archivesDot.getVisibility());

		// The payload arrives as bytes; type=1 with id=42 should produce a notification that opens
		// the document detail screen.
		Intent push = new Intent().setClassName(app, PushReceiver.class.getName()).putExtra("action", 10001)
				.putExtra("payload", "type=1&title=Claim closed&content=Paid 320.50&id=42".getBytes())
				.putExtra("taskid", "t1").putExtra("messageid", "m1");
		app.sendBroadcast(push);
		// sendBroadcast only queues the delivery; idling the main looper runs the receiver and
		// whatever it posts before the checks.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(View.VISIBLE, archivesDot.getVisibility());
		Notification n = lastNotification();
		assertEquals("Claim closed", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Paid 320.50", n.extras.getString(Notification.EXTRA_TEXT));
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(DocumentDetailActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(42, tap.getIntExtra("id", -1));
		// The URL extra is the banner-detail base with the id appended, so id 42 gives
		// API.getBannerDetail() + "42".
		assertEquals(API.getBannerDetail() + 42, tap.getStringExtra("URL"));
	}

	@Test
	public void withoutATypeItIsACaseAndBrokenPairsOrIdsAreDropped() {
		final boolean[] caseCame = new boolean[1];
		RecordStateController.getInstance().setRecordStateChangeListener(new RecordStateController.RecordStateChangeListener() {
			@Override
			public void onNewCaseCome() {
				caseCame[0] = true;
			}

			@Override
			public void onNewDoumentCome() {
			}
		});
		// a type the app does not know has nothing to open
		RecordStateController.getReceiverData("type=2&title=Unknown", app);
		// An unknown type posts nothing, so no notification exists under id 0.
		assertNull(lastNotification());
		// With no type field the payload counts as a case. "title=a=b" is a broken pair, the first
		// "content=" is empty, "id=x1" is not a number and the later "content=Submitted" wins, so
		// the asserts expect TITLE "", content "Submitted" and id 0.
		RecordStateController.getReceiverData("title=a=b&content=&id=x1&content=Submitted", app);

		assertTrue(caseCame[0]);
		Intent tap = shadowOf(lastNotification().contentIntent).getSavedIntent();
		assertEquals(SheetUploadActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("", tap.getStringExtra("TITLE"));
		assertEquals("Submitted", tap.getStringExtra("content"));
		assertEquals(0, tap.getIntExtra("id", -1));
	}

	private Notification lastNotification() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only notification id 0 is read, so these tests depend on the app posting under id 0.
		return shadowOf(manager).getNotification(0);
	}
}
