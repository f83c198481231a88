/*
 * Walks the app's first screens under Robolectric: it starts a local StubServer, routes API
 * traffic to it, opens the launcher activity named in the manifest, and then, for at most five
 * screens, lets the main looper run, prints what is shown and opens whatever activity that screen
 * started. open turns an intent into a fully set-up activity, next polls for a started activity
 * while advancing looper time, settle lets server replies reach the screen, and print with collect
 * walks the view tree for visible texts.
 */
package com.meldarel.supeibao;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.meldarel.supeibao.net.API;
import com.meldarel.supeibao.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start, as Android would run it, under Robolectric (the device here): starts the
 * stand-in server, points API.DOMAIN at it, builds the manifest's launcher activity, runs the main
 * looper through the splash into the next screens and prints each screen that opened (activity,
 * title, visible texts). Run it with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start();
		// Set before any activity is built, so every request the app makes goes to the local
		// server.
		API.DOMAIN = server.baseUrl();
		System.out.println("Backend stand-in at " + server.baseUrl());
		try {
			Application app = RuntimeEnvironment.getApplication();
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			assertNotNull("the manifest names no launcher activity", launch);
			Activity screen = open(launch);
			// Stops after five screens, or when a screen starts nothing within the wait.
			for (int n = 1; screen != null && n <= 5; n++) {
				settle();
				print(n, screen);
				screen = next();
			}
		} finally {
			// Stops the server even when a screen fails to open.
			server.stop();
		}
	}

	private static Activity open(Intent intent) throws ClassNotFoundException {
		// Loads the class named in the intent, so any activity the app starts can be built;
		// asSubclass fails fast on a class that is not an activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup runs create, start, post-create, resume and visible, as a launch would.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Lets up to 3 s of app time pass (the splash waits 2 s) and opens the activity started meanwhile. */
	private static Activity next() throws ClassNotFoundException {
		// Seven checks 500 ms apart: the first before any time passes, the last after 3 s.
		for (int i = 0; i <= 6; i++) {
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null) {
				return open(intent);
			}
			// idleFor advances the paused main looper's clock, running the tasks that fall due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		return null;
	}

	/** Gives the screen's requests a second to come back from the server and be shown. */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// A real sleep gives threads outside the looper time to post their results.
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void print(int n, Activity screen) {
		System.out.println("== Screen " + n + ": " + screen.getClass().getName());
		System.out.println("   title: " + screen.getTitle());
		List<String> texts = new ArrayList<>();
		collect(screen.getWindow().getDecorView(), texts);
		for (String text : texts) {
			System.out.println("   | " + text);
		}
		if (texts.isEmpty()) {
			System.out.println("   (no text on screen)");
		}
	}

	private static void collect(View view, List<String> texts) {
		// Hidden subtrees are skipped whole.
		if (!view.isShown()) {
			return;
		}
		// Only text views with some area on screen count.
		if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
			TextView tv = (TextView) view;
			String text = tv.getText().toString().trim();
			// An empty field shows its hint instead, in brackets, as "[hint]".
			if (text.isEmpty() && view instanceof EditText && tv.getHint() != null) {
				text = "[" + tv.getHint() + "]";
			}
			if (!text.isEmpty()) {
				// Newlines are flattened so each text prints on one line.
				texts.add(text.replace('\n', ' '));
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
