package com.obtenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.obtenex.mgr.DataManager;
import com.obtenex.mgr.PersistanceMgs;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class LaunchTest extends AppTestBase {

	@Test
	public void firstLaunchShowsLatestNewsThenOpensLogin() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertTrue(ImageLoader.getInstance().isInited());
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("System news 12: the app has new features this week.", shadowOf(dialog).getMessage().toString());
		assertTrue(DataManager.getInstance().getTNC().contains("Terms and Conditions"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("12", PersistanceMgs.getInstance().getShowedNewsID());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		LoginActivity login = next(LoginActivity.class);
		assertTrue(splash.isFinishing());
	}
}
