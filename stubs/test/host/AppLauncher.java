/*
 * Stands in for the device: the README's start command runs it. It starts the backend
 * replacement on 127.0.0.1, points DataManager.domain at it, launches SplashActivity under
 * Robolectric as the launcher intent would, runs the main looper and clock as a device would, and
 * prints each screen and dialog the app reaches with its visible texts. It brings up each activity
 * the app starts, presses nothing, and saves a PNG of the last screen, with its dialog
 * if one shows, as target/last-screen.png. It is no test and checks nothing.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtenex.SplashActivity;
import com.obtenex.mgr.DataManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
	/**
	 * Looper time ends after six seconds, 60 steps of 100 ms, so anything the app schedules later
	 * never runs, unlike on a device.
	 */
	private static final Duration RUN_FOR = Duration.ofSeconds(6);
	private static final Duration STEP = Duration.ofMillis(100);

	@Test
	public void run() throws Exception {
		Backend backend = new Backend(Paths.get("stubs/test/backend/data.txt")).start(0);
		DataManager.domain = backend.url();
		System.out.println("Backend replacement at " + backend.url());
		try {
			Intent launcher = Intent.makeMainActivity(new ComponentName(RuntimeEnvironment.getApplication(), SplashActivity.class));
			Activity screen = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
			print("Screen " + screen.getClass().getSimpleName(), screen.getWindow().getDecorView());
			Dialog shown = null;
			for (Duration ran = Duration.ZERO; ran.compareTo(RUN_FOR) < 0; ran = ran.plus(STEP)) {
				shadowOf(Looper.getMainLooper()).idleFor(STEP);
				// Each step also sleeps 25 ms of real time, a quarter of STEP, letting other
				// threads progress while the looper clock stands still.
				Thread.sleep(STEP.toMillis() / 4);
				Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				if (started != null && started.getComponent() != null) {
					@SuppressWarnings("unchecked")
					Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
					// The previous screen is never paused or stopped here, unlike on a device,
					// where starting an activity pauses the one below it.
					screen = Robolectric.buildActivity(type, started).setup().get();
					shown = null;
					print("Screen " + type.getSimpleName(), screen.getWindow().getDecorView());
				}
				Dialog dialog = ShadowDialog.getLatestDialog();
				if (dialog != null && dialog != shown && dialog.isShowing()) {
					shown = dialog;
					print("Dialog over " + screen.getClass().getSimpleName(), dialog.getWindow().getDecorView());
				}
			}
			save(screen.getWindow().getDecorView(), shown == null ? null : shown.getWindow().getDecorView(), "target/last-screen.png");
		} finally {
			backend.stop();
		}
	}

	private static void print(String title, View root) {
		List<String> texts = new ArrayList<>();
		collect(root, texts);
		System.out.println(title + ": " + String.join(" | ", texts));
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}

	/** Draws the screen, and the dialog over it in the middle when one shows. */
	private static void save(View screen, View dialog, String file) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		if (dialog != null) {
			canvas.drawColor(0x99000000);
			canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
			dialog.draw(canvas);
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + file);
	}
}
