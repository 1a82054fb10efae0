/*
 * Robolectric base for the app's tests. Before each test it starts a Backend from the stub data
 * file, points DataManager at it, resets static singletons and the network-down flag, and it stops
 * the backend afterwards. Helpers drive the app as a user would: launch runs the splash through to
 * LoginActivity, and openMain goes on to MainActivity for a saved returning user. tab, tabList and
 * next find screens by polling with waitUntil, which idles the main looper so background replies
 * can post their results.
 */
package com.obtenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.alvatia.winmoney.R;

import com.obtenex.mgr.DataManager;
import com.obtenex.mgr.FlurryManager;
import com.obtenex.mgr.NetworkReceiver;
import com.obtenex.mgr.PersistanceMgs;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

/**
 * Starts the backend replacement for each test, points DataManager.domain at it and clears the
 * app's singletons, which would otherwise keep one test's state for the next.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected Backend backend;

	@Before
	public void startBackend() throws Exception {
		// Every test reads the same stub data file unless it swaps in its own backend, as
		// LaunchTest does.
		backend = new Backend(Paths.get("stubs/test/backend/data.txt")).start(0);
		DataManager.domain = backend.url();
		// Reflection reaches the private static fields, so a test does not start with the previous
		// test's instances.
		clear(DataManager.class, "sharedManager");
		clear(PersistanceMgs.class, "sharedManager");
		clear(FlurryManager.class, "instance");
		// Reset as well, because a test can leave it set by broadcasting a lost connection.
		Field down = NetworkReceiver.class.getDeclaredField("isNetworkDown");
		down.setAccessible(true);
		down.set(null, false);
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/**
	 * The null target works only for static fields.
	 */
	private static void clear(Class<?> type, String field) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Runs the main looper until the condition holds, as the device would while requests run. */
	protected static void waitUntil(BooleanSupplier condition) {
		// Allows ten seconds of wall time; past that, the assert fails the test with "timed out".
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			// Runs posted main-thread work each round so background results can land; the sleep
			// gives those threads time to reply.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Launches the app from its launcher activity and runs the splash until LoginActivity opens. */
	protected static LoginActivity launch(Intent intent) {
		Robolectric.buildActivity(SplashActivity.class, intent).setup();
		// Done once a news dialog is up or the news reply is stored; the idle after that lets any
		// dialog from the reply appear before the check.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null || DataManager.getInstance().newsData() != null);
		shadowOf(Looper.getMainLooper()).idle();
		if (ShadowAlertDialog.getLatestAlertDialog() != null)
			click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// Two seconds of looper time cover the splash's delay before it starts LoginActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return next(LoginActivity.class);
	}

	/** Leaves the settings a past run of the app left for the user with one paid section. */
	protected static void returningUser() {
		// commit writes synchronously, so the values are in place before the splash reads them;
		// showednews "12" is the news the first-run dialog shows, so no dialog appears.
		RuntimeEnvironment.getApplication().getSharedPreferences("SETTING_PREF", Context.MODE_PRIVATE).edit()
				.putBoolean("FirstRun", false).putString("CurrentVersion", "1.0").putString("id", "1")
				.putString("email", "reader@example.com").putString("showednews", "12").commit();
	}

	/** The returning user's main screen, reached from the launcher, with its sections loaded. */
	protected static MainActivity openMain() {
		returningUser();
		launch(null);
		MainActivity main = next(MainActivity.class);
		// The sections count as loaded once the pager has an adapter.
		waitUntil(() -> main.pager.getAdapter() != null);
		return main;
	}

	/** The main screen's tab at the position, once its view is up. */
	protected static Fragment tab(MainActivity main, int position) {
		// The tag a FragmentPagerAdapter gives the fragment at that position of the pager.
		String tag = "android:switcher:" + R.id.pager + ":" + position;
		waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null
				&& main.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
		return main.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/**
	 * A section tab's post list. The pager may bring the tab's view up again while it settles, so
	 * callers look the list up each time.
	 */
	protected static ListView tabList(MainActivity main, int position) {
		return (ListView) tab(main, position).getView().findViewById(R.id.list);
	}

	/** The URL each WebView under the group last loaded, in view order. */
	protected static List<String> loadedUrls(ViewGroup group) {
		List<String> urls = new ArrayList<>();
		// Children that are not WebViews are skipped, so the list can be shorter than the child
		// count.
		for (int i = 0; i < group.getChildCount(); i++)
			if (group.getChildAt(i) instanceof WebView)
				urls.add(shadowOf((WebView) group.getChildAt(i)).getLastLoadedUrl());
		return urls;
	}

	protected static void click(Dialog dialog, int button) {
		((AlertDialog) dialog).getButton(button).performClick();
		// Idles so that the button's listener and anything it posts have run before the caller
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the app to start an activity, checks its class and brings it up. */
	protected static <T extends Activity> T next(Class<T> type) {
		// peek waits without taking the intent; get then consumes it, so the next call sees the
		// following start.
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Fails when the app started a different activity than expected.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
