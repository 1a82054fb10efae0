package com.obtenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.obtenex.mgr.DataManager;
import com.obtenex.mgr.FlurryManager;
import com.obtenex.mgr.NetworkReceiver;
import com.obtenex.mgr.PersistanceMgs;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		backend = new Backend(Paths.get("stubs/test/backend/data.txt")).start(0);
		DataManager.domain = backend.url();
		clear(DataManager.class, "sharedManager");
		clear(PersistanceMgs.class, "sharedManager");
		clear(FlurryManager.class, "instance");
		Field down = NetworkReceiver.class.getDeclaredField("isNetworkDown");
		down.setAccessible(true);
		down.set(null, false);
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	private static void clear(Class<?> type, String field) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Runs the main looper until the condition holds, as the device would while requests run. */
	protected static void waitUntil(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the app to start an activity, checks its class and brings it up. */
	protected static <T extends Activity> T next(Class<T> type) {
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
