/*
 * Checks MainActivity's bottom tabs and its back-key exit. The first visit to a tab adds its
 * fragment to fragmentContainer, and later visits only show it and hide the others. Visiting the
 * document tab and then returning to the compensate tab clears the archive dot and the case dot
 * the server counted. A second Back within two seconds calls System.exit, which the test catches
 * through a temporary security manager.
 */
package com.meldarel.supeibao.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;

import com.meldarel.supeibao.AppTestBase;
import com.meldarel.supeibao.R;
import com.meldarel.supeibao.server.StubServer;
import com.meldarel.supeibao.ui.account.AccountFragment;
import com.meldarel.supeibao.ui.compensate.HomeFragment;
import com.meldarel.supeibao.ui.document.DocumentFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

public class MainActivityTest extends AppTestBase {

	@Test
	public void tabsShowTheirFragmentAndClearTheRedDotsTheServerCounted() {
		loginAs(StubServer.COVERED_PHONE);
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = screen.get();
		View caseDot = main.findViewById(R.id.case_redPoint);
		View archivesDot = main.findViewById(R.id.archives_redPoint);
		assertTrue(((RadioButton) main.findViewById(R.id.btn_compensate)).isChecked());
		assertShown(main, HomeFragment.class, 1);
		// the covered user has one unread case and one unread archive
		waitFor(() -> caseDot.getVisibility() == View.VISIBLE && archivesDot.getVisibility() == View.VISIBLE);

		// The first visit to a tab adds its fragment, so the count rises to 2.
		main.findViewById(R.id.btn_document).performClick();
		assertShown(main, DocumentFragment.class, 2);
		assertEquals(View.GONE, archivesDot.getVisibility());
		assertEquals(View.VISIBLE, caseDot.getVisibility());

		main.findViewById(R.id.btn_account).performClick();
		assertShown(main, AccountFragment.class, 3);
		main.findViewById(R.id.btn_compensate).performClick();
		// Returning to a visited tab reuses its fragment, so the count stays at 3; coming back
		// here also clears the case dot.
		assertShown(main, HomeFragment.class, 3);
		assertEquals(View.GONE, caseDot.getVisibility());

		// recreated, e.g. on rotation, it takes back the tabs the system restored
		screen.recreate();
		// Still 3 after recreation, which shows the restored fragments were reused and none were
		// added again.
		assertShown(screen.get(), HomeFragment.class, 3);
	}

	@Test
	@SuppressWarnings("removal")
	public void backTwiceWithinTwoSecondsLeavesTheApp() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(pressBack(main));
		assertTrue(ShadowToast.showedCustomToast("再按一次退出程序", R.id.tvTextToast));
		// The first Back only shows the warning toast and leaves the activity running.
		assertFalse(main.isFinishing());
		// System.exit would end the test run: a security manager turns it into an exception here
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new ExitAsked();
			}
		});
		try {
			pressBack(main);
			fail("the second Back within 2 s did not leave");
		} catch (ExitAsked expected) {
		} finally {
			// Removing the manager in finally means later tests can reach System.exit normally
			// again.
			System.setSecurityManager(null);
		}
	}

	private static boolean pressBack(MainActivity main) {
		// Only an ACTION_UP event is sent, with no matching ACTION_DOWN; the return value tells
		// whether the activity consumed it.
		return main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * A distinct subclass of SecurityException means the catch above takes only the exit request
	 * and lets other security errors through.
	 */
	private static final class ExitAsked extends SecurityException {
	}

	/** The tab's fragment is the only one shown of the `added` ones in fragmentContainer. */
	private static void assertShown(MainActivity main, Class<? extends Fragment> tab, int added) {
		// Idling the looper commits pending fragment transactions, so the fragment list is
		// current.
		shadowOf(Looper.getMainLooper()).idle();
		int count = 0;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			assertEquals(R.id.fragmentContainer, f.getId());
			// Every fragment except those of the tab's class must be hidden; the class name in the
			// message identifies any fragment that fails.
			assertEquals(f.getClass().getName(), f.getClass() != tab, f.isHidden());
			count++;
		}
		// Comparing the count catches a tab that added a second copy of its fragment.
		assertEquals(added, count);
	}
}
