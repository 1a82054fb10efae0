package com.obtenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alvatia.winmoney.R;
import com.obtenex.mgr.NetworkReceiver;
import com.obtenex.mgr.PersistanceMgs;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class ScreensTest extends AppTestBase {

	/** The side menu of a screen: the drawer beside the screen's own content. */
	private static ListView menu(ObteNexActivity screen) {
		return (ListView) ((ViewGroup) screen.findViewById(R.id.drawer_layout)).getChildAt(1);
	}

	private static <T extends ObteNexActivity> T openFromMenu(ObteNexActivity screen, int item, Class<T> type) {
		menu(screen).performItemClick(null, item, item);
		return next(type);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void systemNewsOpensFromTheMenuHighlightedAndPages() {
		MainActivity main = openMain();
		// The news fetch waits behind other work while the user leaves the screen for a moment.
		CountDownLatch busy = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { busy.await(); } catch (InterruptedException e) { } });
		NewsActivity news = openFromMenu(main, 2, NewsActivity.class);
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(news);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(news);
		busy.countDown();
		ListView menu = menu(news);
		assertEquals(R.drawable.bg_menu_item_highlight, shadowOf(menu.getAdapter().getView(2, null, menu)
				.findViewById(R.id.rlItem).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.bg_menu_item, shadowOf(menu.getAdapter().getView(1, null, menu)
				.findViewById(R.id.rlItem).getBackground()).getCreatedFromResId());
		waitUntil(() -> news.llSection.getChildCount() == 10 + 1);
		assertEquals("System news 12: the app has new features this week.", text(news.llSection.getChildAt(0), R.id.txtTitle));
		// A page that can't be had while the network is down is asked for again on the next tap.
		Context app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		waitUntil(NetworkReceiver::isNetworkDown);
		ShadowAlertDialog.reset();
		news.llSection.getChildAt(10).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(10 + 1, news.llSection.getChildCount());
		assertTrue(news.llSection.getChildAt(10).isEnabled());
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitUntil(() -> !NetworkReceiver.isNetworkDown());
		news.llSection.getChildAt(10).performClick();
		waitUntil(() -> news.llSection.getChildCount() == 12);
		assertEquals("2026-12-01 08:00:00", text(news.llSection.getChildAt(11), R.id.txtDate));
	}

	@Test
	public void notificationsOpenFromTheMenuAndPage() {
		NotificationActivity notices = openFromMenu(openMain(), 3, NotificationActivity.class);
		waitUntil(() -> notices.llSection.getChildCount() == 10 + 1);
		assertEquals("Notification 12: a new post is out.", text(notices.llSection.getChildAt(0), R.id.txtTitle));
		notices.llSection.getChildAt(10).performClick();
		waitUntil(() -> notices.llSection.getChildCount() == 12);
	}

	@Test
	public void aboutUsShowsItsPage() {
		AboutUsActivity about = openFromMenu(openMain(), 5, AboutUsActivity.class);
		WebView page = (WebView) about.llSection.getChildAt(0);
		waitUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h1>About Us</h1>"));
	}

	@Test
	public void termsShowTheirPage() {
		TNCActivity terms = openFromMenu(openMain(), 6, TNCActivity.class);
		WebView page = (WebView) terms.llSection.getChildAt(0);
		waitUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h1>Terms and Conditions</h1>"));
	}

	@Test
	public void paidSectionsShowPurchasesAndPackagesOfAnUnpaidSection() {
		MainActivity main = openMain();
		((LinearLayout) tab(main, 2).getView().findViewById(R.id.llSection)).getChildAt(1).performClick();
		PaidActivity paid = next(PaidActivity.class);
		waitUntil(() -> paid.llSection.getChildCount() == 2);
		assertEquals("Premium Picks", text(paid.llSection.getChildAt(0), R.id.txtTitle));
		assertEquals("2027-06-30 11:00:00", text(paid.llSection.getChildAt(0), R.id.txtDate));
		assertEquals("Insider Report", text(paid.llSection.getChildAt(1), R.id.txtTitle));
		assertEquals("", text(paid.llSection.getChildAt(1), R.id.txtDate));
		ShadowAlertDialog.reset();
		paid.llSection.getChildAt(0).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog dialog = shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(paid.getString(R.string.alert_coming), dialog.getTitle().toString());
		assertEquals("30 days: 4.99 / PayPal 5.49\n365 days: 49.99 / PayPal 54.99\n", dialog.getMessage().toString());
	}

	@Test
	public void menuSettingsTurnPushOffAndOnSharesTheAppAndBackAsksFirst() {
		MainActivity main = openMain();
		Context app = RuntimeEnvironment.getApplication();
		menu(main).performItemClick(null, 7, 7);
		CheckBox push = (CheckBox) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.pushcb);
		assertTrue(push.isChecked());
		push.performClick();
		assertFalse(app.getSharedPreferences("SETTING_PREF", Context.MODE_PRIVATE).getBoolean("getpush", true));
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertTrue(broadcasts.get(broadcasts.size() - 1).hasExtra("UNREGISTER_EVENT"));
		push.performClick();
		assertTrue(PersistanceMgs.getInstance().isGetPush());
		assertTrue(broadcasts.get(broadcasts.size() - 1).hasExtra("REGISTER_EVENT"));

		menu(main).performItemClick(null, 8, 8);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals("https://play.google.com/store/apps/details?id=com.alvatia.winmoney",
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

		// Back with the menu open only closes the menu. The drawer slides as the screen is drawn.
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		Runnable slide = () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			drawer.computeScroll();
			shadowOf(Looper.getMainLooper()).idle();
		};
		main.findViewById(R.id.btnSlide).performClick();
		slide.run();
		assertTrue(drawer.isDrawerOpen(menu(main)));
		ShadowAlertDialog.reset();
		main.onBackPressed();
		slide.run();
		assertFalse(drawer.isDrawerOpen(menu(main)));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		main.onBackPressed();
		AlertDialog quit = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.alert_quit), shadowOf(quit).getTitle().toString());
		assertFalse(main.isFinishing());
		click(quit, DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}

	@Test
	public void menuHeaderChangesEmailWithoutLoggingInAgain() {
		MainActivity main = openMain();
		menu(main).getAdapter().getView(0, null, menu(main)).performClick();
		LoginActivity login = next(LoginActivity.class);
		assertEquals(View.VISIBLE, login.findViewById(R.id.loginpanel).getVisibility());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}
}
