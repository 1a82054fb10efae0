package com.obtenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alvatia.winmoney.R;
import com.obtenex.mgr.PersistanceMgs;
import com.obtenex.slider.PagerSlidingTabStrip;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class MainScreenTest extends AppTestBase {

	@Test
	public void tabsShowPaySectionsLatestThenFreeSectionsAndLogTheChoice() {
		MainActivity main = openMain();
		List<String> analytics = ShadowLog.getLogsForTag("FlurryAgent").stream().map(l -> l.msg).collect(Collectors.toList());
		assertTrue(analytics.stream().anyMatch(m -> m.startsWith("onStartSession")));
		assertTrue(analytics.contains("onEvent View Main"));
		LinearLayout strip = (LinearLayout) ((PagerSlidingTabStrip) main.findViewById(R.id.tabs)).getChildAt(0);
		String[] titles = { "Premium Picks", "Insider Report", "Latest", "Markets", "Economy" };
		assertEquals(titles.length, strip.getChildCount());
		for (int i = 0; i < titles.length; i++)
			assertEquals(titles[i], ((TextView) strip.getChildAt(i)).getText().toString());
		assertEquals(2, main.pager.getCurrentItem());
		int pay = ((ColorDrawable) strip.getChildAt(0).getBackground()).getColor();
		int latest = ((ColorDrawable) strip.getChildAt(2).getBackground()).getColor();
		int free = ((ColorDrawable) strip.getChildAt(3).getBackground()).getColor();
		assertTrue(pay != latest && latest != free && pay != free);
		ShadowLog.clear();
		strip.getChildAt(3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, main.pager.getCurrentItem());
		assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream()
				.anyMatch(l -> l.msg.equals("logEvent Section_Selected {Section=Markets}")));
	}

	@Test
	public void latestTabShowsEachSectionAndOpensItsNewestPost() {
		PersistanceMgs.getInstance().setContext(RuntimeEnvironment.getApplication());
		PersistanceMgs.getInstance().saveLatestPostOfSection("2026-12-09 09:26:00", "1");
		MainActivity main = openMain();
		LinearLayout rows = (LinearLayout) tab(main, 2).getView().findViewById(R.id.llSection);
		assertEquals(4, rows.getChildCount());
		View premium = rows.getChildAt(0), insider = rows.getChildAt(1), markets = rows.getChildAt(2), economy = rows.getChildAt(3);
		assertEquals(View.INVISIBLE, premium.findViewById(R.id.btnType).getVisibility());
		assertEquals(View.VISIBLE, insider.findViewById(R.id.btnType).getVisibility());
		// New content shows on sections not opened since their newest post, never on unpaid ones.
		assertEquals(View.VISIBLE, premium.findViewById(R.id.newcontent).getVisibility());
		assertEquals(View.INVISIBLE, insider.findViewById(R.id.newcontent).getVisibility());
		assertEquals(View.INVISIBLE, markets.findViewById(R.id.newcontent).getVisibility());
		assertEquals("Markets close the week higher", ((TextView) markets.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals(View.VISIBLE, economy.findViewById(R.id.llRow2).getVisibility());
		assertEquals("Jobs report beats forecasts", ((TextView) economy.findViewById(R.id.txtTitle2)).getText().toString());
		economy.performClick();
		DetailActivity detail = next(DetailActivity.class);
		assertEquals("2026-12-14 10:00:00", PersistanceMgs.getInstance().getLatestPostOfSection("2"));
		assertTrue(loadedUrls((ViewGroup) detail.findViewById(R.id.viewpager)).contains(backend.url() + "post.php?id=201"));
	}

	@Test
	public void sectionTabLoadsMorePostsAndOpensTheTappedOne() {
		MainActivity main = openMain();
		Supplier<ListView> list = () -> tabList(main, 3);
		waitUntil(() -> list.get().getAdapter() != null && list.get().getAdapter().getCount() == 15 + 1);
		list.get().getAdapter().getView(15, null, list.get()).performClick();
		waitUntil(() -> list.get().getAdapter().getCount() == 30 + 1);
		list.get().performItemClick(null, 1, 1);
		DetailActivity detail = next(DetailActivity.class);
		assertTrue(loadedUrls((ViewGroup) detail.findViewById(R.id.viewpager)).contains(backend.url() + "post.php?id=116"));
	}

	@Test
	public void unpaidPaySectionTabShowsThePaidPanel() {
		MainActivity main = openMain();
		View insider = tab(main, 1).getView();
		assertEquals(View.GONE, insider.findViewById(R.id.list).getVisibility());
		assertEquals(View.VISIBLE, insider.findViewById(R.id.rlPaid).getVisibility());
		insider.findViewById(R.id.btnPaid).performClick();
		next(PaidActivity.class);
	}

	@Test
	public void postListLoadsEachPageUnderOneFooterAndOpensAPostOfTheLastPage() {
		MainActivity main = openMain();
		main.llSection.getChildAt(2).performClick();
		PostListActivity posts = next(PostListActivity.class);
		ListView list = (ListView) posts.findViewById(R.id.list);
		waitUntil(() -> list.getAdapter() != null);
		assertEquals(15 + 1, list.getAdapter().getCount());
		// A menu choice that stays on the screen lets the page on its way still come.
		CountDownLatch busy = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { busy.await(); } catch (InterruptedException e) { } });
		list.getAdapter().getView(15, null, list).performClick();
		((ListView) posts.findViewById(R.id.left_drawer)).performItemClick(null, 4, 4);
		busy.countDown();
		waitUntil(() -> list.getAdapter().getCount() > 15 + 1);
		assertEquals(1, list.getFooterViewsCount());
		assertEquals(30 + 1, list.getAdapter().getCount());
		list.getAdapter().getView(30, null, list).performClick();
		waitUntil(() -> list.getAdapter().getCount() > 30 + 1);
		assertEquals(0, list.getFooterViewsCount());
		assertEquals(35, list.getAdapter().getCount());
		list.performItemClick(null, 30, 30);
		DetailActivity detail = next(DetailActivity.class);
		assertTrue(loadedUrls((ViewGroup) detail.findViewById(R.id.viewpager)).contains(backend.url() + "post.php?id=131"));
		detail.onBackPressed();
		next(MainActivity.class);
	}
}
