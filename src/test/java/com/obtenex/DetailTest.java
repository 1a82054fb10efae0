/*
 * Drives DetailActivity, the swipeable article pager, opened from the Markets tab at position 3 of
 * the main screen. The tests cover loading the next or previous page of posts when a swipe hits
 * either end, the share button, how article links are routed (dial, mail, or FacebookActivity for
 * a result), and the reload after FacebookActivity reports a session. Pages are found by the URL
 * their WebView last loaded rather than by child index.
 */
package com.obtenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alvatia.winmoney.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class DetailTest extends AppTestBase {

	/** Opens the given row of the Markets tab, as a reader taps it. */
	private DetailActivity openMarketsPost(int row) {
		MainActivity main = openMain();
		// Rows can be clicked only once the list has its adapter; performItemClick gets the row as
		// both position and id.
		waitUntil(() -> tabList(main, 3).getAdapter() != null);
		tabList(main, 3).performItemClick(null, row, row);
		return next(DetailActivity.class);
	}

	/**
	 * Searches the WebView pages the pager holds now; a page that has not been created fails the
	 * test.
	 */
	private static WebView showing(ViewPager pager, String url) {
		for (int i = 0; i < pager.getChildCount(); i++)
			if (url.equals(shadowOf((WebView) pager.getChildAt(i)).getLastLoadedUrl()))
				return (WebView) pager.getChildAt(i);
		throw new AssertionError("no page shows " + url);
	}

	/** A swipe at either end of the pager: a drag that ends where it began. */
	private static void swipeAtEnd(ViewPager pager) throws Exception {
		// Reads the listener the activity put on the pager from ViewPager's private field, then
		// feeds it a drag followed directly by idle with no page change between, as a swipe at an
		// end produces.
		Field field = ViewPager.class.getDeclaredField("mOnPageChangeListener");
		field.setAccessible(true);
		ViewPager.OnPageChangeListener listener = (ViewPager.OnPageChangeListener) field.get(pager);
		listener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_DRAGGING);
		listener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
	}

	@Test
	public void swipingPastEitherEndLoadsThePreviousPageInFrontAndTheNextBehind() throws Exception {
		MainActivity main = openMain();
		// The tab first shows 15 posts plus one extra row; clicking that row, index 15, loads the
		// next 15.
		waitUntil(() -> tabList(main, 3).getAdapter() != null && tabList(main, 3).getAdapter().getCount() == 15 + 1);
		tabList(main, 3).getAdapter().getView(15, null, tabList(main, 3)).performClick();
		waitUntil(() -> tabList(main, 3).getAdapter().getCount() == 30 + 1);
		// Row 15 is the first post of the second page, post 102, and the pager holds only that
		// page of 15.
		tabList(main, 3).performItemClick(null, 15, 15);
		DetailActivity detail = next(DetailActivity.class);
		ViewPager pager = (ViewPager) detail.findViewById(R.id.viewpager);
		showing(pager, backend.url() + "post.php?id=102");
		assertEquals(15, pager.getAdapter().getCount());
		// A swipe at the start loads the previous page in front: the count becomes 30 and the
		// current index moves from 0 to 15, so the same post stays in view.
		swipeAtEnd(pager);
		waitUntil(() -> pager.getAdapter().getCount() == 30);
		// Page 1 went in front: the post read stays in view, and the first page is page 1's first post.
		assertEquals(15, pager.getCurrentItem());
		pager.setCurrentItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Post 117 is the first post of page 1, the same post that row 0 of the Markets tab opens.
		showing(pager, backend.url() + "post.php?id=117");
		// Page 1 is already first, so nothing more is loaded: the count stays 30 and the progress
		// bar stays hidden.
		swipeAtEnd(pager);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(30, pager.getAdapter().getCount());
		assertEquals(View.GONE, detail.findViewById(R.id.commonProgressBar).getVisibility());
		// From the last index a swipe appends the next page, where the stub has 5 more posts, 35
		// in all.
		pager.setCurrentItem(29);
		shadowOf(Looper.getMainLooper()).idle();
		swipeAtEnd(pager);
		waitUntil(() -> pager.getAdapter().getCount() == 30 + 5);
		detail.onBackPressed();
		next(MainActivity.class);
	}

	@Test
	public void anArticleOpenedWithOnlyItsPostIdPausesAndCloses() {
		// An article link with only isfromintent and postid, as from outside the app; the test
		// passes if the whole lifecycle runs to destroy without throwing.
		Intent link = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
				.putExtra("isfromintent", true).putExtra("postid", "117");
		Robolectric.buildActivity(DetailActivity.class, link).setup().pause().stop().destroy();
	}

	@Test
	public void articleLinksHandOffAndShareCarriesThePostLink() {
		DetailActivity detail = openMarketsPost(0);
		ViewPager pager = (ViewPager) detail.findViewById(R.id.viewpager);
		WebView page = showing(pager, backend.url() + "post.php?id=117");
		WebViewClient client = shadowOf(page).getWebViewClient();
		ShadowActivity shadow = shadowOf(detail);

		// Share sends the post's share.php link, not the post.php URL the page loaded.
		detail.findViewById(R.id.btnShare).performClick();
		Intent chooser = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(backend.url() + "share.php?id=117",
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

		// true means the WebView does not load the URL itself; tel opens the dialer, and mailto
		// opens an email intent with the address taken out of the query.
		assertTrue(client.shouldOverrideUrlLoading(page, "tel:12345678"));
		assertEquals(Intent.ACTION_DIAL, shadow.getNextStartedActivity().getAction());
		assertTrue(client.shouldOverrideUrlLoading(page, "mailto:desk@example.com?subject=Hello"));
		Intent mail = shadow.getNextStartedActivity();
		assertEquals("message/rfc822", mail.getType());
		assertEquals("desk@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// Any other link opens FacebookActivity for a result.
		assertTrue(client.shouldOverrideUrlLoading(page, "http://example.com/markets"));
		assertEquals(FacebookActivity.class.getName(), shadow.peekNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void linkPageReportsAFacebookSessionAndTheArticleReloads() {
		DetailActivity detail = openMarketsPost(0);
		WebView page = showing((ViewPager) detail.findViewById(R.id.viewpager), backend.url() + "post.php?id=117");
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://example.com/markets");
		ShadowActivity.IntentForResult link = shadowOf(detail).getNextStartedActivityForResult();

		// FacebookActivity's content is its WebView, which loaded the link from the intent.
		FacebookActivity signedOut = Robolectric.buildActivity(FacebookActivity.class, link.intent).setup().get();
		assertEquals("http://example.com/markets", shadowOf((WebView) ((ViewGroup) signedOut.findViewById(android.R.id.content))
				.getChildAt(0)).getLastLoadedUrl());
		signedOut.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(signedOut).getResultCode());
		// A default of true shows that the extra was really written as false while there is no
		// facebook.com cookie.
		assertFalse(shadowOf(signedOut).getResultIntent().getBooleanExtra("ISLOGINED", true));

		// A c_user cookie on facebook.com is what counts as signed in.
		CookieManager.getInstance().setCookie("https://facebook.com", "c_user=42");
		FacebookActivity signedIn = Robolectric.buildActivity(FacebookActivity.class, link.intent).setup().get();
		signedIn.onBackPressed();
		Intent result = shadowOf(signedIn).getResultIntent();
		assertTrue(result.getBooleanExtra("ISLOGINED", false));

		WebViewClient before = shadowOf(page).getWebViewClient();
		// Delivering the result and resuming gives the article page a new WebViewClient and
		// reloads its post URL.
		shadowOf(detail).receiveResult(link.intent, Activity.RESULT_OK, result);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(detail);
		assertNotSame(before, shadowOf(page).getWebViewClient());
		assertEquals(backend.url() + "post.php?id=117", shadowOf(page).getLastLoadedUrl());
	}
}
