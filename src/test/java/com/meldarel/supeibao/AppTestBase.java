/*
 * Shared setup for Robolectric tests of the app: before each test it clears leftover singletons
 * and session state and starts a new StubServer for API.DOMAIN to point at. After each test it
 * clears them again, deletes the saved user file, closes the database, tears down the image loader
 * and restores the old domain and crash handler. Subclasses drive screens with open, openNext,
 * type and text, wait on asynchronous work with waitFor, and sign in with loginAs. Listener gives
 * empty task callbacks to override, and MediaProvider is an in-memory picture table that answers
 * media queries.
 */
package com.meldarel.supeibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.meldarel.supeibao.bean.Login;
import com.meldarel.supeibao.controller.AccountController;
import com.meldarel.supeibao.controller.RecordStateController;
import com.meldarel.supeibao.controller.SheetController;
import com.meldarel.supeibao.controller.TaskListener;
import com.meldarel.supeibao.net.API;
import com.meldarel.supeibao.receiver.PushReceiver;
import com.meldarel.supeibao.server.StubServer;
import com.meldarel.supeibao.utils.UIUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennetix.framework.database.Database;
import com.zennetix.framework.net.HttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: a fresh stand-in server per test with API.DOMAIN pointing at it, and no
 * login, token or singleton carried over from an earlier test (Robolectric keeps static fields
 * between the tests of a run).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected StubServer server;
	/**
	 * Restored after the test so later tests see the domain they started with.
	 */
	private String oldDomain;
	// CameraActivity installs its own handler until it is destroyed
	private final Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();

	@Before
	public void startServer() throws Exception {
		// Runs before the server starts, so no controller made in an earlier test outlives it.
		resetSessions();
		server = StubServer.start();
		oldDomain = API.DOMAIN;
		API.DOMAIN = server.baseUrl();
	}

	@After
	public void stopServer() throws Exception {
		resetSessions();
		// Removes the saved user file so the next test starts without it.
		MainApplication.getInstance().deleteFile("user.dat");
		Database.close();
		// Only an initialised loader is destroyed.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		API.DOMAIN = oldDomain;
		// Undoes any handler an activity installed during the test.
		Thread.setDefaultUncaughtExceptionHandler(oldHandler);
		server.stop();
	}

	/** Idles the main looper until the condition holds; fails after about 10 s. */
	protected static void waitFor(BooleanSupplier condition) {
		// A wall-clock deadline, because the condition often waits on server replies from other
		// threads.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// idle runs every main-looper task due now, delivering results posted since the last
			// pass.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met within 10 s");
			}
			try {
				// A short real sleep lets background threads make progress between passes.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interruption fails the test instead of being swallowed.
				throw new AssertionError(e);
			}
		}
	}

	/** Logs in through AccountController with the seed password and waits for the user's data. */
	protected static void loginAs(String phone) {
		// A one-element array lets the anonymous listener set the outcome; null means no answer
		// yet.
		final String[] outcome = new String[1];
		AccountController.getInstance().login(phone, StubServer.SEED_PASSWORD, new Listener<Login>() {
			@Override
			public void onTaskSuccess(Login result) {
				outcome[0] = "ok";
			}

			@Override
			public void onTaskFaild(int errorCode, String reason) {
				// The failure reason becomes the outcome, so the assertion below shows it.
				outcome[0] = reason;
			}
		});
		waitFor(() -> outcome[0] != null);
		assertEquals("ok", outcome[0]);
		// login goes on with a refresh of the user's data (name, phone, cover)
		waitFor(() -> AccountController.getInstance().getCurrentLoginUser().name != null);
	}

	/** Forgets the controllers' singletons and the token HttpClient sends with every request. */
	private static void resetSessions() throws Exception {
		// Clears the static fields by name through reflection; renaming one of these fields makes
		// the lookup throw NoSuchFieldException.
		setStatic(AccountController.class, "accountController", null);
		setStatic(SheetController.class, "sheetController", null);
		setStatic(RecordStateController.class, "recordStateController", null);
		setStatic(RecordStateController.class, "listener", null);
		setStatic(PushReceiver.class, "ccid", null);
		setStatic(UIUtils.class, "toast", null); // made on an earlier test's Application
		// The map is cleared in place, under its own monitor, not replaced.
		Field params = HttpClient.class.getDeclaredField("commonParams");
		params.setAccessible(true);
		Map<?, ?> common = (Map<?, ?>) params.get(HttpClient.getInstance());
		synchronized (common) {
			common.clear();
		}
	}

	/**
	 * The null target marks a static field; private fields need setAccessible first.
	 */
	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup brings the activity to resumed and visible, as a launch would.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the screen the given one started last, checking its class. */
	protected static <T extends Activity> T openNext(Activity from, Class<T> type) {
		// Waits with a peek so the intent is taken only once it exists.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails with both class names when a different screen was started.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return open(type, intent);
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The text of the app's last toast (UIUtils shows them in toast_text). */
	protected static String lastToast() {
		Toast toast = ShadowToast.getLatestToast();
		assertNotNull("no toast shown", toast);
		// Reads the message from the tvTextToast view inside the toast's custom view.
		return ((TextView) toast.getView().findViewById(R.id.tvTextToast)).getText().toString();
	}

	/** A TaskListener whose callbacks do nothing unless overridden. */
	protected static class Listener<T> implements TaskListener<T> {
		@Override
		public void onTaskStart() {
		}

		@Override
		public void onTaskSuccess(T result) {
		}

		@Override
		public void onTaskFaild(int errorCode, String reason) {
		}

		@Override
		public void onTaskFinish() {
		}
	}

	/**
	 * The device's media store as far as the app reaches it: a table of pictures answering queries
	 * with SQL, and the scanner call that adds a file and gives its content URI.
	 */
	public static class MediaProvider extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// create(null) opens an in-memory database, so each provider starts empty.
			db = SQLiteDatabase.create(null);
			// Column names match the MediaStore ones the app reads, such as _data for the file
			// path.
			db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, mime_type TEXT, date_modified INTEGER)");
			return true;
		}

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			ContentValues row = new ContentValues();
			row.put(MediaStore.Images.Media.DATA, path);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The URI is ignored; every query reads the one images table.
			return db.query("images", projection, selection, args, null, null, sortOrder);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The new row id is appended to the given URI; for example, row 3 gives that URI
			// followed by /3.
			return ContentUris.withAppendedId(uri, db.insert("images", null, values));
		}

		/**
		 * The remaining operations do nothing: no type, and nothing is deleted or updated.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
