/*
 * A horizontally scrolling row of TextView tabs built from a ViewPager's adapter. setViewPager
 * must come first: it takes over the pager's page-change listener, builds the tabs and styles
 * them, and every later restyle reads the pager's current item. Page events pass through
 * PageListener, which restyles the tabs and then forwards each event to the listener given to
 * setOnPageChangeListener, so other code registers there rather than on the pager.
 */
package com.obtenex.slider;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab per page of a ViewPager, titled with the adapter's page titles. A tap selects the tab's
 * page; the selected tab is bold, underlined and scrolled into view.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	// Background and text colour per section type: 0 pay section, 1 latest, 2 free section.
	private static final int[] TAB_BACKGROUNDS = { 0xFFFFB300, 0xFF1565C0, 0xFF2E7D32 };
	private static final int[] TAB_TEXTS = { Color.BLACK, Color.WHITE, Color.WHITE };

	private final LinearLayout tabsContainer;
	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegatePageListener;
	/**
	 * Section type per tab position, used as an index into the colour arrays; a null or short
	 * array falls back to type 1.
	 */
	private int[] sectionType;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// Replaces any listener already on the pager; other code gets page events only through
		// delegatePageListener.
		pager.setOnPageChangeListener(new PageListener());
		tabsContainer.removeAllViews();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			// Copied to a final local so each click listener keeps its own page index.
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(32, 0, 32, 0);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PagerSlidingTabStrip.this.pager.setCurrentItem(position);
				}
			});
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
		updateTabStyles();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		delegatePageListener = listener;
	}

	/**
	 * Restyles at once, so this must be called after setViewPager, because updateTabStyles reads
	 * the pager.
	 */
	public void setSectionType(int[] sectionType) {
		this.sectionType = sectionType;
		updateTabStyles();
	}

	private void updateTabStyles() {
		int selected = pager.getCurrentItem();
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			// Types must be 0, 1 or 2 to index the arrays; sectionType {0, 2} with four tabs gives
			// types 0, 2, 1, 1.
			int type = (sectionType != null && i < sectionType.length) ? sectionType[i] : 1;
			tab.setBackgroundColor(TAB_BACKGROUNDS[type]);
			tab.setTextColor(TAB_TEXTS[type]);
			tab.setTypeface(null, i == selected ? Typeface.BOLD : Typeface.NORMAL);
			// Only the underline bit is toggled; the tab's other paint flags stay as they are.
			tab.setPaintFlags(i == selected ? tab.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG
					: tab.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
		}
		// With no pages getChildAt gives null, and nothing is scrolled.
		final View selectedTab = tabsContainer.getChildAt(selected);
		if (selectedTab != null) {
			// Posted so it runs after layout, when getLeft and getWidth hold real values. It
			// centres the tab: left 400, strip width 720 and tab width 120 scroll to 400 - 300 =
			// 100.
			post(new Runnable() {
				@Override
				public void run() {
					smoothScrollTo(selectedTab.getLeft() - (getWidth() - selectedTab.getWidth()) / 2, 0);
				}
			});
		}
	}

	private class PageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (delegatePageListener != null)
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}

		@Override
		public void onPageSelected(int position) {
			updateTabStyles();
			if (delegatePageListener != null)
				delegatePageListener.onPageSelected(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (delegatePageListener != null)
				delegatePageListener.onPageScrollStateChanged(state);
		}
	}
}
