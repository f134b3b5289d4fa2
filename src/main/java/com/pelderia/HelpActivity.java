/*
 * Shows a three-page swipeable guide: two image pages inflated from one layout, then a final page
 * whose start button opens MainActivity and closes this screen. onCreate builds the page list and
 * adds one indicator dot per page. It then attaches the page listener and sets the adapter. The
 * adapter serves views from imageViews, and the listener moves the highlight between dots.
 */
package com.pelderia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：帮助页面 实现步骤：1.建立ViewPager的子视图，即imageViews 2.建立适配器adapter
 * 3.为ViewPager设置监听器
 */
public class HelpActivity extends Activity {
	/** 页卡内容 */
	private ViewPager viewPager;
	// Tab页面列表
	private List<View> imageViews;

	// 底部小点图片
	private List<View> dots;

	// 记录当前选中位置
	private int currentItem = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_activity);

		viewPager = (ViewPager) this.findViewById(R.id.vp);

		imageViews = new ArrayList<View>();

		// Inflated with a null parent, so the view gets its layout params only when the ViewPager
		// adds it.
		View view1 = LayoutInflater.from(this).inflate(R.layout.help_image_layout, null);
		((ImageView) view1.findViewById(R.id.row_icon)).setBackgroundResource(R.drawable.help_1);
		imageViews.add(view1);
		View view2 = LayoutInflater.from(this).inflate(R.layout.help_image_layout, null);
		((ImageView) view2.findViewById(R.id.row_icon)).setBackgroundResource(R.drawable.help_2);
		imageViews.add(view2);

		// The last page uses its own layout, which must contain the start_btn looked up below.
		View view3 = LayoutInflater.from(this).inflate(R.layout.help_layout_5, null);
		imageViews.add(view3);

		dots = new ArrayList<View>();

		LinearLayout dotLayout = (LinearLayout) findViewById(R.id.dotLayout);

		// Size and margins are raw pixels: each dot is 16 by 16 px with a 5 px gap on each side.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(16, 16);
		lp.setMargins(5, 0, 5, 0);

		// One dot per page keeps dots and imageViews aligned by index. Dot 0 starts focused to
		// match the first page shown.
		for (int i = 0; i < imageViews.size(); i++) {
			ImageView dot = new ImageView(this);
			if (i == 0) {
				dot.setBackgroundResource(R.drawable.dot_larger_focused);
			} else {
				dot.setBackgroundResource(R.drawable.dot_larger_normal);
			}

			dotLayout.addView(dot, lp);

			dots.add(dot);
		}

		viewPager.setOnPageChangeListener(new PageChangeListener());

		Button btn = (Button) view3.findViewById(R.id.start_btn);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(HelpActivity.this, MainActivity.class);
				startActivity(intent);
				// Finishing removes the guide from the back stack, so Back from MainActivity does
				// not return here.
				finish();
			}
		});

		viewPager.setAdapter(new MyAdapter());
	}

	/**
	 * 填充ViewPager页面的适配器
	 * 
	 */
	private class MyAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page view is returned as its own key, so an identity check is enough.
			return arg0 == arg1;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(imageViews.get(arg1 % imageViews.size()));
			return imageViews.get(arg1 % imageViews.size());
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(imageViews.get(arg1 % imageViews.size()));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public Parcelable saveState() {
			// The adapter saves no state, so nothing is restored through it.
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

	}

	/**
	 * 当ViewPager中页面的状态发生改变时调用
	 * 
	 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Remembers the last focused dot so only that dot is reset. It starts at 0 to match the
		 * initial highlight.
		 */
		private int oldPosition = 0;

		@Override
		public void onPageSelected(int position) {
			currentItem = position;
			// The old dot is cleared before the new one is set. If the same position is selected
			// again, the second call reapplies the focused image.
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_larger_normal);
			dots.get(position).setBackgroundResource(R.drawable.dot_larger_focused);

			oldPosition = position;

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
	}
}
