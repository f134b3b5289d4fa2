/*
 * Hosts four content pages in a ViewPager, with a FixedTabsView strip above them labelled from
 * mTopTitles. TabPagerAdapter builds each page as a BaseLinearLayout subclass when the pager asks
 * for it, and records it in tabLayoutList. onRestart and onStop are forwarded to every recorded
 * page. Page changes and onResume switch the touch mode of the sliding menu owned by the parent
 * MainActivity, so the activity must be hosted inside MainActivity.
 */
package com.pelderia;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelderia.view.BaseLinearLayout;
import com.pelderia.view.SchoolTabChatLayout;
import com.pelderia.view.SchoolTabModelLayout;
import com.pelderia.view.SchoolTabPolicyLayout;
import com.pelderia.view.SchoolTabStoryLayout;
import com.evmenix.viewpager.FixedTabsView;
import com.evmenix.viewpager.TabsAdapter;
import com.evmenix.viewpager.ViewPagerTabButton;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

public class SchoolActivity extends BaseTabActivity implements FixedTabsView.PageSelectedListener{
	private PagerAdapter mPagerAdapter;
	private ViewPager mPager;

	private FixedTabsView mFixedTabs;
	private TabsAdapter mFixedTabsAdapter;

	/**
	 * The length of this array sets the page count and the offscreen limit, and each title is
	 * indexed by page position.
	 */
	private String mTopTitles[] = new String[] {"创业政策", "榜样力量", "创业故事", "创业杂谈"};
	
	/**
	 * Each layout built by instantiateItem is appended here, and destroyItem does not remove it.
	 */
	private ArrayList<BaseLinearLayout> tabLayoutList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		initView();
		initListener();
	}
	
	private void initView() {
		tabLayoutList = new ArrayList<BaseLinearLayout>();
		initViewPager(mTopTitles.length, Color.WHITE, Color.BLACK);
	}
	
	private void initListener() {
		
	}
	
	private void initViewPager(int pageCount, int backgroundColor, int textColor)
	{
		mPager = (ViewPager)findViewById(R.id.pager);
		// An offscreen limit equal to the page count lets the pager keep all four pages alive, so
		// each is normally built only once.
		mPager.setOffscreenPageLimit(mTopTitles.length);
		mPagerAdapter = new TabPagerAdapter(this, pageCount);
		mPager.setAdapter(mPagerAdapter);
		mPager.setCurrentItem(0);
		mPager.setPageMargin(1);

		mFixedTabs = (FixedTabsView)findViewById(R.id.fixed_tabs);
		// The listener is set before setViewPager, so page changes reported by the tab strip reach
		// onPageSelected from the start.
		mFixedTabs.setOnPageSelectedListener(this);
		mFixedTabsAdapter = new FixedTabsAdapter(this);
		mFixedTabs.setAdapter(mFixedTabsAdapter);
		mFixedTabs.setViewPager(mPager);
	}

	@Override
	protected void onRestart() {
		// Pages are told about the restart before super.onRestart runs.
		for(BaseLinearLayout tab:tabLayoutList){
			tab.onRestart();
		}
		super.onRestart();
	}

	@Override
	protected void onStop() {
		for(BaseLinearLayout tab:tabLayoutList){
			tab.onStop();
		}
		super.onStop();
	}

	@Override
	protected void onResume() {
		// onPageSelected only fires when the page changes, so on resume the menu mode is applied
		// again for the page that is showing.
		MenuEnable(mPager.getCurrentItem() == 0);
		super.onResume();
	}
	
	// Side menu swipes from anywhere on the first tab, only from the edge elsewhere
	private void MenuEnable(boolean enable){
		// getParent is cast to MainActivity, so this activity only works when MainActivity hosts
		// it. Any other parent makes the cast throw a ClassCastException.
		MainActivity rootGroup = (MainActivity)getParent();
		if(enable)
			rootGroup.menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		else
			rootGroup.menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
	}
	
	@Override
	public void onPageSelected(int position) {
		MenuEnable(position == 0);
	}
	
	public class TabPagerAdapter extends PagerAdapter
	{

		protected transient Activity mContext;
		private int mLength = 0;

		public TabPagerAdapter(Activity context, int length)
		{
			mContext = context;
			mLength = length;
		}

		@Override
		public int getCount()
		{
			return mLength;
		}
		
		@Override
		public void startUpdate(View container) {
		}

		@Override
		public Object instantiateItem (View container, int position) {
			BaseLinearLayout baseTabLayout = null;
			switch (position) {
				case 0:
					//创业政策
					// The string passed to each layout is a category id, not a full url.
					baseTabLayout = new SchoolTabPolicyLayout(SchoolActivity.this, "46");
					break;
				case 1:
					//榜样
					baseTabLayout = new SchoolTabModelLayout(SchoolActivity.this, "47");
					break;
				case 2:
					//创业故事
					baseTabLayout = new SchoolTabStoryLayout(SchoolActivity.this, "48");
					break;
				case 3:
					//创业杂谈
					baseTabLayout = new SchoolTabChatLayout(SchoolActivity.this, "50");
					break;
			}
			tabLayoutList.add(baseTabLayout);
			((ViewPager) container).addView(baseTabLayout, 0);
			return(baseTabLayout);
		}
		
		@Override
		public void destroyItem (View container, int position, Object view) {
			((ViewPager) container).removeView((View) view);
		}
		
		@Override
		public boolean isViewFromObject (View view, Object object) {
			// Pages are themselves the keys the pager tracks, so a view matches only the object
			// returned for it.
			return(view == ((View) object));
		}
		
		@Override
		public void finishUpdate (View container) {
		}
		
		@Override
		public Parcelable saveState () {
			// No state is saved, so restoring the activity rebuilds the pages through
			// instantiateItem.
			return null;
		}
		
		@Override
		public void restoreState (Parcelable state, ClassLoader loader) {
		}
	}

	public class FixedTabsAdapter implements TabsAdapter
	{
		private Activity mContext;

		public FixedTabsAdapter(Activity ctx)
		{
			mContext = ctx;
		}

		@Override
		public View getView(int position)
		{
			ViewPagerTabButton tab = (ViewPagerTabButton)mContext.getLayoutInflater().inflate(R.layout.tab_fixed, null);
			// The guard keeps a position past the end of mTopTitles from throwing. Such a tab
			// keeps the layout's default text.
			if (position < mTopTitles.length)
				tab.setText(mTopTitles[position]);
			return tab;
		}
	}

}
