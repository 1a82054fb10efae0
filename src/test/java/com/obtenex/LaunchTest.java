/*
 * Tests the splash screen's start-up paths: a first run with a news dialog, no network, a news
 * reply that arrives after the splash timer, a backend with no system news, and launches from a
 * shared link or a push message that end on SingleNewsActivity. Each test starts from the fresh
 * state AppTestBase sets up.
 */
package com.obtenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;

import com.alvatia.winmoney.R;
import com.obtenex.mgr.DataManager;
import com.obtenex.mgr.PersistanceMgs;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import backend.Backend;

public class LaunchTest extends AppTestBase {

	@Test
	public void firstLaunchShowsLatestNewsThenOpensLogin() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The image loader, the settings and a token are ready when setup returns, before any
		// reply.
		assertTrue(ImageLoader.getInstance().isInited());
		assertTrue(PersistanceMgs.getInstance().isFirstRun());
		assertNotNull(DataManager.getInstance().getToken());
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The first-run dialog shows the stub's latest news, and the terms text has been loaded by
		// then.
		assertEquals("System news 12: the app has new features this week.", shadowOf(dialog).getMessage().toString());
		assertTrue(DataManager.getInstance().getTNC().contains("Terms and Conditions"));
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		// Confirming stores the shown news id but starts nothing; LoginActivity follows only after
		// the two-second delay.
		assertEquals("12", PersistanceMgs.getInstance().getShowedNewsID());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		next(LoginActivity.class);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void launchWithoutNetworkAlertsAndOkCloses() {
		Context app = RuntimeEnvironment.getApplication();
		// With no active network the splash alerts during setup, before the looper runs; OK closes
		// the splash.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.alert_network_problem), shadowOf(dialog).getTitle().toString());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void returningUserWhoseNewsArrivesAfterTheTimerGoesStraightToMain() throws Exception {
		returningUser();
		// Requests wait here until the test lets each one run, so the news reply can come late.
		List<Runnable> requests = new ArrayList<>();
		// Every AsyncTask is queued in requests instead of running, so the test decides when each
		// one runs.
		ShadowPausedAsyncTask.overrideExecutor(requests::add);
		Robolectric.buildActivity(SplashActivity.class).setup();
		runNext(requests); // terms
		// The timer runs out while the news request is still queued, and the splash waits instead
		// of moving on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		// Releasing the news reply lets the splash go on; that news is already recorded as shown,
		// so no dialog appears.
		runNext(requests); // news, already shown before
		// Later requests, such as the login, run normally again.
		ShadowPausedAsyncTask.overrideExecutor(AsyncTask.SERIAL_EXECUTOR);
		next(LoginActivity.class);
		next(MainActivity.class);
		// Stored credentials take LoginActivity straight on to MainActivity, then the test waits
		// until the backend reports a token for that email.
		waitUntil(() -> backend.tokenOf("reader@example.com") != null);
	}

	@Test
	public void launchWithNoSystemNewsStillOpensLogin() throws Exception {
		backend.stop();
		Path data = Files.createTempFile("data", ".txt");
		// A copy of the stub data without any systemnews line; the new backend must also become
		// DataManager.domain.
		Files.write(data, Files.readAllLines(Paths.get("stubs/test/backend/data.txt")).stream()
				.filter(line -> !line.startsWith("systemnews|")).collect(Collectors.toList()));
		backend = new Backend(data).start(0);
		DataManager.domain = backend.url();
		Robolectric.buildActivity(SplashActivity.class).setup();
		// Only the stored news result is awaited here; no dialog is expected.
		waitUntil(() -> DataManager.getInstance().newsData() != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		next(LoginActivity.class);
	}

	/**
	 * Idles the looper so queued work is posted, then runs the oldest queued request on its own
	 * thread and waits for it, so requests run in the order they were queued.
	 */
	private static void runNext(List<Runnable> requests) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread request = new Thread(requests.remove(0));
		request.start();
		request.join();
	}

	@Test
	public void sharedLinkOpensItsArticleOnTheDomain() {
		returningUser();
		String share = backend.url() + "share.php?id=201";
		// The appshare link carries the post id, a relative url, the share link and the section
		// fields as query parameters.
		Uri link = Uri.parse("winmoney://appshare").buildUpon().appendQueryParameter("postid", "201")
				.appendQueryParameter("url", "post.php?id=201").appendQueryParameter("sharelink", share)
				.appendQueryParameter("sectionid", "2").appendQueryParameter("titleLog", "Jobs report beats forecasts")
				.appendQueryParameter("section", "Economy").build();
		launch(new Intent(Intent.ACTION_VIEW, link));
		SingleNewsActivity article = next(SingleNewsActivity.class);
		// The relative url is resolved against the backend domain.
		assertEquals(backend.url() + "post.php?id=201", shadowOf((WebView) article.findViewById(R.id.wv)).getLastLoadedUrl());
		article.findViewById(R.id.btnShare).performClick();
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Share sends the sharelink parameter unchanged.
		assertEquals(share, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		article.onBackPressed();
		// Back from a linked article goes on to MainActivity.
		next(MainActivity.class);
	}

	@Test
	public void pushMessageOpensItsArticle() {
		returningUser();
		// The push payload is JSON whose u field is itself JSON text holding postid and url.
		Intent push = new Intent().putExtra("PUSH_RECEIVE_EVENT", "{\"u\":\"{\\\"postid\\\":\\\"202\\\",\\\"url\\\":\\\"post.php?id=202\\\"}\"}");
		launch(push);
		SingleNewsActivity article = next(SingleNewsActivity.class);
		assertEquals(backend.url() + "post.php?id=202", shadowOf((WebView) article.findViewById(R.id.wv)).getLastLoadedUrl());
	}
}
