/*
 * Tests HttpClient's asynchronous POST against the stub server. Each request reports start, then
 * either success with the reply or failure with an error code, then finish, all on the main
 * thread, and it carries the logged-in user's token. Recorder collects these callbacks and post
 * waits for "finish", so every assertion sees the whole sequence. The upload test sends a file
 * through AccountController and reads it back byte for byte.
 */
package com.zennetix.framework.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.meldarel.supeibao.AppTestBase;
import com.meldarel.supeibao.MainApplication;
import com.meldarel.supeibao.controller.AccountController;
import com.meldarel.supeibao.net.API;
import com.meldarel.supeibao.server.StubServer;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class HttpClientTest extends AppTestBase {

	/** Records the callbacks, and fails if one comes off the main thread. */
	private static class Recorder implements HttpRequestListener {
		final List<String> events = new ArrayList<>();

		private void add(String event) {
			// A callback delivered off the main thread fails here, naming the event.
			assertTrue(event, Looper.myLooper() == Looper.getMainLooper());
			events.add(event);
		}

		@Override
		public void onStart() {
			add("start");
		}

		@Override
		public void onSuccess(String json) {
			add("success " + json);
		}

		@Override
		public void onFaild(int errorCode) {
			add("faild " + errorCode);
		}

		@Override
		public void onFinish() {
			add("finish");
		}
	}

	private static Recorder post(String url) {
		Recorder recorder = new Recorder();
		HttpClient.getInstance().asyncPost(url, recorder);
		// finish comes last, so once it is seen every earlier callback has been recorded.
		waitFor(() -> recorder.events.contains("finish"));
		return recorder;
	}

	@Test
	public void sendsTheLoginTokenWithEveryRequest() {
		loginAs(StubServer.COVERED_PHONE);

		Recorder recorder = post(API.userInfo());

		// Exactly three events: start, one success and finish, with no failure beside them.
		assertEquals(3, recorder.events.size());
		assertEquals("start", recorder.events.get(0));
		String reply = recorder.events.get(1);
		assertTrue(reply, reply.startsWith("success {\"status\":1"));
		// The reply names the logged-in phone, which the server can only know from the token sent.
		assertTrue(reply, reply.contains(StubServer.COVERED_PHONE));
		assertEquals("finish", recorder.events.get(2));
	}

	@Test
	public void uploadsAFileAsAMultipartPartWithTheToken() throws Exception {
		loginAs(StubServer.COVERED_PHONE);
		// a PNG signature (with CR LF in it) and every byte value, to catch any change on the way
		byte[] picture = new byte[8 + 256];
		// 8 signature bytes followed by every value 0 to 255, 264 bytes in all.
		System.arraycopy(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, picture, 0, 8);
		for (int i = 0; i < 256; i++) {
			picture[8 + i] = (byte) i;
		}
		File file = new File(MainApplication.getInstance().getCacheDir(), "head.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(picture);
		}
		final String[] url = new String[1];
		AccountController.getInstance().uploadUserPhoto(file, new Listener<String>() {
			@Override
			public void onTaskSuccess(String headimg) {
				url[0] = headimg;
			}

			@Override
			public void onTaskFaild(int errorCode, String reason) {
				// A failure also fills the slot, with its reason, so the wait still ends and the
				// assert below prints why.
				url[0] = "failed: " + reason;
			}
		});
		waitFor(() -> url[0] != null);

		assertTrue(url[0], url[0].startsWith(server.baseUrl()));
		ByteArrayOutputStream stored = new ByteArrayOutputStream();
		// the server hands an avatar only to its owner
		String token = AccountController.getInstance().getCurrentLoginUser().token;
		// The atk parameter carries the owner's token; the bytes read back must equal those
		// written.
		try (InputStream in = new URL(url[0] + "?atk=" + token).openStream()) {
			in.transferTo(stored);
		}
		assertArrayEquals(picture, stored.toByteArray());
	}

	@Test
	public void aStoppedServerGivesOnFaildThenOnFinish() {
		// With the server stopped the connection fails, reported as ERROR_IO between start and
		// finish.
		server.stop();

		assertEquals(List.of("start", "faild " + HttpClient.ERROR_IO, "finish"), post(API.getBanner()).events);
	}

	@Test
	public void withoutANetworkNothingIsSentAndTheCodeIs1() {
		ConnectivityManager manager = (ConnectivityManager) MainApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the client reports ERROR_NOT_CONNECTED, still between start and
		// finish.
		shadowOf(manager).setActiveNetworkInfo(null);

		assertEquals(List.of("start", "faild " + HttpClient.ERROR_NOT_CONNECTED, "finish"),
				post(API.getBanner()).events);
	}
}
