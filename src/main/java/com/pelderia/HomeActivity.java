/*
 * Hosts the home tab: a ViewPager of four content layouts under a fixed tab strip titled from
 * mTopTitles. TabPagerAdapter builds each page, choosing its class and key by position, and
 * records it in tabLayoutList so onRestart and onStop can forward lifecycle calls to the pages.
 * Page changes switch the parent MainActivity's sliding menu between full-screen and margin touch
 * mode, so the menu accepts full-screen drags only on the first page.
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
import com.pelderia.view.HomeTabListLayout;
import com.pelderia.view.HomeTabTableLayout;
import com.pelderia.view.HomeTabVideoLayout;
import com.evmenix.viewpager.FixedTabsView;
import com.evmenix.viewpager.TabsAdapter;
import com.evmenix.viewpager.ViewPagerTabButton;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

public class HomeActivity extends BaseTabActivity implements FixedTabsView.PageSelectedListener {

	private FixedTabsView mFixedTabs;
	private ViewPager mPager;
	private PagerAdapter mPagerAdapter;
	private TabsAdapter mFixedTabsAdapter;
	
	/**
	 * The array length sets the page count and the offscreen limit, and titles are matched to tabs
	 * by index.
	 */
	private String mTopTitles[] = { "焦点资讯", "商机推荐", "项目展示", "创业视频"};
	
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

	private void initViewPager(int pageCount, int backgroundColor, int textColor) {
		mPager = (ViewPager) findViewById(R.id.pager);
		// A limit equal to the page count keeps every page alive once it is created.
		mPager.setOffscreenPageLimit(mTopTitles.length);
		mPagerAdapter = new TabPagerAdapter(HomeActivity.this, pageCount);
		mPager.setAdapter(mPagerAdapter);
		mPager.setCurrentItem(0);
		mPager.setPageMargin(1);

		mFixedTabs = (FixedTabsView) findViewById(R.id.fixed_tabs);
		// This activity receives the tab strip's page selections through onPageSelected below.
		mFixedTabs.setOnPageSelectedListener(this);
		mFixedTabsAdapter = new FixedTabsAdapter(HomeActivity.this);
		mFixedTabs.setAdapter(mFixedTabsAdapter);
		mFixedTabs.setViewPager(mPager);

	}
	
	@Override
	protected void onRestart() {
		// Forwards the call to every page layout created so far, before the activity's own
		// handling.
		for (BaseLinearLayout tab : tabLayoutList) {
			tab.onRestart();
		}
		super.onRestart();
	}

	@Override
	protected void onStop() {
		for (BaseLinearLayout tab : tabLayoutList) {
			tab.onStop();
		}
		super.onStop();
	}



	/**
	 * 加载View的Adapter类
	 * 
	 */
	public class TabPagerAdapter extends PagerAdapter {
		private int mLength = 0;

		public TabPagerAdapter(Activity context, int length) {
			this.mContext = context;
			this.mLength = length;
		}
		
		/** Context of the calling activity */
		protected transient Activity mContext;

		@Override
		public int getCount() {
			return mLength;
		}

		@SuppressWarnings("deprecation")
		@Override
		public Object instantiateItem(View container, int position) {
			
			
			String urlKey = "32";
			// Position picks a fixed key string that is passed to the page layout. Positions
			// outside 0 to 3 keep the default assigned above.
			switch (position) {
			case 0:
				urlKey = "32";
				break;
			case 1:
				urlKey = "44";
				break;
			case 2:
				urlKey = "65";
				break;
			case 3:
				urlKey = "45";
				break;

			default:
				break;
			}
			
			BaseLinearLayout layout;
			
			// Page 1 gets a table layout and page 3 a video layout. Pages 0 and 2 get a list
			// layout whose third argument is true only for page 0.
			if (position == 1) {
				layout = new HomeTabTableLayout(HomeActivity.this, urlKey, true);
				// Each new layout is appended, so the list holds every page instantiated so far.
				tabLayoutList.add(layout);
				((ViewPager) container).addView(layout);
			} else if (position == 3) {
				layout = new HomeTabVideoLayout(HomeActivity.this, urlKey, true);
				tabLayoutList.add(layout);
				((ViewPager) container).addView(layout);
			} else {
				layout = new HomeTabListLayout(HomeActivity.this, urlKey, position == 0 || position == 3);
				tabLayoutList.add(layout);
				((ViewPager) container).addView(layout);
			} 
			
			
			// The layout itself serves as the page key, which isViewFromObject relies on.
			return layout;

		}

		@Override
		public void destroyItem(View container, int position, Object view) {
			((ViewPager) container).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
	/**
	 * 加载顶部标题的Adapter类
	 * 
	 */
	public class FixedTabsAdapter implements TabsAdapter {

		public FixedTabsAdapter(Activity ctx) {
			mContext = ctx;
		}

		private Activity mContext;

		@Override
		public View getView(int position) {
			ViewPagerTabButton tab = (ViewPagerTabButton) mContext
					.getLayoutInflater().inflate(R.layout.tab_fixed, null);
			// A position past the title array gets a tab with the layout's default text.
			if (position < mTopTitles.length) {
				tab.setText(mTopTitles[position]);
			} 

			return tab;
		}
	}

	/**
	 * 重写resume方法：根据当前页设置菜单的滑动模式
	 */
	@Override
	protected void onResume() {
		// On resume, the menu mode follows the page currently shown.
		MenuEnable(mPager.getCurrentItem() == 0);
		super.onResume();
	}


	private void MenuEnable(boolean enable) {
		// This activity must run inside MainActivity's local activity manager, so that getParent
		// returns that group and its menu field is already set.
		MainActivity rootGroup = (MainActivity) getParent();
		if (enable) {
			rootGroup.menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		} else {
			rootGroup.menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		} 
	}

	@Override
	public void onPageSelected(int position) {
		// Called by the fixed tab strip when a page is selected.
		MenuEnable(position == 0);
	}

}
