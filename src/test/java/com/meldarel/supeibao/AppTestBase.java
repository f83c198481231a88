package com.meldarel.supeibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.meldarel.supeibao.bean.Login;
import com.meldarel.supeibao.controller.AccountController;
import com.meldarel.supeibao.controller.RecordStateController;
import com.meldarel.supeibao.controller.SheetController;
import com.meldarel.supeibao.controller.TaskListener;
import com.meldarel.supeibao.net.API;
import com.meldarel.supeibao.server.StubServer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennetix.framework.database.Database;
import com.zennetix.framework.net.HttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
	private String oldDomain;

	@Before
	public void startServer() throws Exception {
		resetSessions();
		server = StubServer.start();
		oldDomain = API.DOMAIN;
		API.DOMAIN = server.baseUrl();
	}

	@After
	public void stopServer() throws Exception {
		resetSessions();
		MainApplication.getInstance().deleteFile("user.dat");
		Database.close();
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		API.DOMAIN = oldDomain;
		server.stop();
	}

	/** Idles the main looper until the condition holds; fails after about 10 s. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met within 10 s");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Logs in through AccountController with the seed password and waits for the user's data. */
	protected static void loginAs(String phone) {
		final String[] outcome = new String[1];
		AccountController.getInstance().login(phone, StubServer.SEED_PASSWORD, new TaskListener<Login>() {
			@Override
			public void onTaskStart() {
			}

			@Override
			public void onTaskSuccess(Login result) {
				outcome[0] = "ok";
			}

			@Override
			public void onTaskFaild(int errorCode, String reason) {
				outcome[0] = reason;
			}

			@Override
			public void onTaskFinish() {
			}
		});
		waitFor(() -> outcome[0] != null);
		assertEquals("ok", outcome[0]);
		// login goes on with a refresh of the user's data (name, phone, cover)
		waitFor(() -> AccountController.getInstance().getCurrentLoginUser().name != null);
	}

	/** Forgets the controllers' singletons and the token HttpClient sends with every request. */
	private static void resetSessions() throws Exception {
		setStatic(AccountController.class, "accountController", null);
		setStatic(SheetController.class, "sheetController", null);
		setStatic(RecordStateController.class, "recordStateController", null);
		setStatic(RecordStateController.class, "listener", null);
		Field params = HttpClient.class.getDeclaredField("commonParams");
		params.setAccessible(true);
		Map<?, ?> common = (Map<?, ?>) params.get(HttpClient.getInstance());
		synchronized (common) {
			common.clear();
		}
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
