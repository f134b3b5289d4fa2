/*
 * Shows a looping banner of project thumbnails with a title line and a row of dot indicators, and
 * opens a project screen when a page is tapped. initViewPager must run first: it finds the
 * inflated child views, builds one ImageView, title and dot per ProjectBean, attaches the adapter
 * and listeners, and starts auto-scrolling. A background scheduled task advances currentItem and
 * posts a message to the handler, which moves the pager on the handler's thread. onPageSelected
 * writes currentItem back, so the timer continues from whatever page the user chose. onStop halts
 * the timer and onRestart starts a new one.
 */
package com.pelderia.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelderia.ProjectDetailActivity;
import com.pelderia.R;
import com.pelderia.WebViewActivity;
import com.pelderia.bean.ProjectBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ViewPagerVideoFrameLayout extends FrameLayout implements HeaderViewPager.OnSingleTouchListener{
	private HeaderViewPager viewPager;
	/**
	 * Seconds between automatic page advances, used as the period of the fixed-rate schedule.
	 */
	private final int DELAYTIME=4;
	private ScheduledExecutorService scheduledExecutorService;
	private List<String> titles;
	private List<ImageView> imageViews;
	private List<View> dots;
	/**
	 * Index the timer advances from; ScrollTask and onPageSelected both write it while holding the
	 * viewPager lock.
	 */
	private int currentItem = 0;
	private TextView tv_title;
	private ArrayList<ProjectBean> projectList;
	private boolean toWebView;

	public ViewPagerVideoFrameLayout(Context context) {
		super(context);
		initView(context);
	}

	public ViewPagerVideoFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public void onRestart() {
		//  当Activity显示出来后，每四秒钟切换一次图片显示
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// The first advance comes after one second, then one every DELAYTIME seconds.
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, DELAYTIME, TimeUnit.SECONDS);
	}

	public void onStop() {
		if (scheduledExecutorService != null) {
			// shutdown cancels further periodic runs, and a shut-down executor cannot be reused,
			// which is why onRestart creates a new one.
			scheduledExecutorService.shutdown();
		}
	}
	private void initView(Context context){
		// Attaching the layout to this FrameLayout lets the later findViewById calls here find vp,
		// dotLayout and tv_title.
		LayoutInflater.from(context).inflate(R.layout.viewpager_video_framelayout, this, true);
	}
	public void initViewPager(final Context context, final ArrayList<ProjectBean> projectList, DisplayImageOptions options, final boolean toWebView ) {
		this.toWebView = toWebView;
		this.projectList = projectList;
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageViews = new ArrayList<ImageView>();
		dots = new ArrayList<View>();
		titles = new ArrayList<String>();
		viewPager  =(HeaderViewPager) findViewById(R.id.vp);
		LinearLayout dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
		tv_title = (TextView) findViewById(R.id.tv_title);
		int adSize = projectList.size(); 
		// With no projects, no adapter is set and no timer starts, so ScrollTask never takes a
		// modulo of zero.
		if(adSize == 0){
			return;
		}
		for (int i = 0; i < projectList.size(); i++) {
			ImageView ad = new ImageView(context);
			ad.setScaleType(ImageView.ScaleType.FIT_XY);
			imageLoader.displayImage(projectList.get(i).getThumb(), ad, options);
			titles.add(projectList.get(i).getTitle());
			// Copies the loop index into a final local so that each listener opens its own
			// project.
			final int pos = i;
			ad.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					if(toWebView){
						i.setClass(context, WebViewActivity.class);
						i.putExtra("ProjectBean", projectList.get(pos));
						i.putExtra("url",projectList.get(pos).getUrl());
					}
					else{
						i.setClass(context, ProjectDetailActivity.class);
						i.putExtra("ProjectBean", projectList.get(pos));
					}
					context.startActivity(i);
				}
			});
			imageViews.add(ad);
		}
		
		//添加轮播显示的小图标
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(8, 8);
		lp.setMargins(5, 0, 5, 0);//组件之间的间隔
		for (int i = 0; i < imageViews.size(); i++) {
			ImageView dot = new ImageView(context);
			dot.setBackgroundResource(R.drawable.dot_normal);
			dotLayout.addView(dot, lp);
			dots.add(dot);
		}
		viewPager.setAdapter(new ViewAdapter());
		viewPager.setOnPageChangeListener(new PageChangeListener());
		viewPager.setOnSingleTouchListener(this);
		// Page 0 shows first, so its title and focused dot are set here;
		// PageChangeListener.oldPosition starts at 0 to match.
		tv_title.setText(titles.get(0));
		dots.get(0).setBackgroundResource(R.drawable.dot_focused);
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, DELAYTIME, TimeUnit.SECONDS);
	}
	@Override
	public void onSingleTouch(Context context, int index) {
		Intent i = new Intent();
		if(toWebView){
			i.setClass(context, WebViewActivity.class);
			i.putExtra("ProjectBean", projectList.get(index));
			i.putExtra("url",projectList.get(index).getUrl());
		}
		else{
			i.setClass(context, ProjectDetailActivity.class);
			i.putExtra("ProjectBean", projectList.get(index));
		}
		context.startActivity(i);
	}
	/**
	 * Bound to the thread that constructs this view, so setCurrentItem runs there rather than on
	 * the timer thread.
	 */
	private Handler handler = new Handler() {
		//当有消息发送出来的时候就执行的方法
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				//设置当前应该显示哪一个界面
				viewPager.setCurrentItem(currentItem);
				break;
			}
		};
	};
	//包含切换图片的方法
	private class ScrollTask implements Runnable {
		public void run() {
			synchronized (viewPager) {
				// Wraps from the last page to the first: with 3 images, currentItem 2 becomes (2 +
				// 1) % 3 = 0.
				currentItem = (currentItem + 1) % imageViews.size();
				//发送消息去更换图片（通知handler更换图片）
				handler.sendEmptyMessage(2);
			}
		}
	}
	private class ViewAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// The count equals the number of images, so wrapping from the last page is a direct
			// jump back to page 0.
			return imageViews.size();
		}
		/**
		 * Adds the prebuilt ImageView for the position and returns it as the page key, which
		 * isViewFromObject matches by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageViews.get(position));		
			return imageViews.get(position);
		}
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {	
		}
		@Override
		public Parcelable saveState() {
			return null;
		}
		@Override
		public void startUpdate(View arg0) {
		}
		@Override
		public void finishUpdate(View arg0) {
		}
	}
	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		// 当前页面被滑动时调用
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {		
		}
		// 当新的页面被选中时调用
		@Override
		public void onPageSelected(int position) {	
			// Under the lock ScrollTask takes, so neither write of currentItem is lost.
			synchronized (viewPager) {
				currentItem = position;
			}
			tv_title.setText(titles.get(position));
			// Unfocuses the previously selected dot before focusing the new one; oldPosition then
			// keeps the new position for the next change.
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = position;
		}
		int oldPosition = 0;
		//当页面滑动状态改变的时候，调用。 arg0 ==1的时辰默示正在滑动， arg0==2的时辰默示滑动完毕了，arg0==0的时辰默示什么都没做。
		@Override
		public void onPageScrollStateChanged(int arg0) {	
		}
	} 
}
