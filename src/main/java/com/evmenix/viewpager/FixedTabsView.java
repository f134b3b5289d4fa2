/*
 * Builds one equal-width tab view per ViewPager page, taking each view from TabsAdapter.getView,
 * and links tabs and pager both ways. A tab click sets the pager's current item. The pager's
 * page-selected callback highlights the matching tab and passes the position on to an optional
 * listener. Tabs are built only once both setAdapter and setViewPager have run, in either order,
 * and each later call rebuilds them.
 */
package com.evmenix.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 固定宽度的页签条：每页一个页签(由TabsAdapter提供)，点页签切页，切页时高亮对应页签
 */
public class FixedTabsView extends LinearLayout implements ViewPager.OnPageChangeListener {
	private ViewPager mPager;
	private TabsAdapter mAdapter;
	private PageSelectedListener onPageSelectedListener;

	public FixedTabsView(Context context) {
		super(context);
	}

	public FixedTabsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(TabsAdapter adapter) {
		mAdapter = adapter;
		initTabs();
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		// ViewPager keeps a single listener through this setter, so this replaces any listener set
		// earlier; the other two callbacks here do nothing.
		mPager.setOnPageChangeListener(this);
		initTabs();
	}

	public void setOnPageSelectedListener(PageSelectedListener onPageSelectedListener) {
		this.onPageSelectedListener = onPageSelectedListener;
	}

	private void initTabs() {
		if (mPager == null || mAdapter == null) return;
		removeAllViews();
		// The count comes from the pager's own adapter, not from TabsAdapter, so TabsAdapter must
		// supply a view for every index below it.
		for (int i = 0; i < mPager.getAdapter().getCount(); i++) {
			final int position = i;
			View tab = mAdapter.getView(i);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
		}
		// Marks the page already showing, since no onPageSelected call arrives for it.
		highlightTab(mPager.getCurrentItem());
	}

	private void highlightTab(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof SwipeyTab) {
				((SwipeyTab) getChildAt(i)).setHighlightPercentage(i == position ? 100 : 0);
			}
		}
	}

	@Override
	public void onPageSelected(int position) {
		highlightTab(position);
		if (onPageSelectedListener != null) {
			onPageSelectedListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	public interface PageSelectedListener {
		void onPageSelected(int position);
	}
}
