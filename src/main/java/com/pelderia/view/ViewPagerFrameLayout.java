/*
 * Banner carousel: initViewPager turns a list of projects into one image page each, with a title
 * line and a row of dots, and starts auto-scrolling. A single-thread scheduled executor runs
 * ScrollTask, which advances currentItem and posts what 2 to the handler, and the handler's thread
 * moves the pager. PageChangeListener then updates the title, the dots and currentItem, including
 * after manual swipes. A tap on a page opens WebViewActivity with the bean and its URL, or
 * ProjectDetailActivity with the bean, depending on toWebView. onStop shuts the executor down and
 * onRestart starts a new one.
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

public class ViewPagerFrameLayout extends FrameLayout implements HeaderViewPager.OnSingleTouchListener {
	private final int DELAYTIME = 4; // viewpager自动切换时间
	private HeaderViewPager viewPager; // 滑动图片
	private List<ImageView> imageViews; // 滑动的图片集合
	private List<String> titles; // 图片标题
	private List<View> dots; // 图片标题正文的那些点
	private ArrayList<ProjectBean> projectList;
	private TextView tv_title;
	private ScheduledExecutorService scheduledExecutorService;
	
	/**
	 * Written under the viewPager lock by both ScrollTask on the executor thread and
	 * onPageSelected.
	 */
	private int currentItem = 0; // 当前图片的索引号
	private boolean toWebView;
	
	public ViewPagerFrameLayout(Context context) {
		super(context);
		initView(context);
	}
	
	public ViewPagerFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public void onRestart() {
		// A new executor is made because a shut-down one takes no tasks. ScrollTask locks on
		// viewPager and divides by imageViews.size(), so initViewPager must already have run with
		// a non-empty list.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, DELAYTIME, TimeUnit.SECONDS);
	}
	
	public void onStop() {
		// shutdown stops further runs, but a scroll already posted to the handler may still move
		// the pager once.
		if(scheduledExecutorService != null) scheduledExecutorService.shutdown();
	}
	
	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.viewpager_framelayout, this, true);
	}
	
	public void initViewPager(final Context context, final ArrayList<ProjectBean> projectList, final DisplayImageOptions options, boolean toWebView) {
		this.toWebView = toWebView;
		this.projectList = projectList;
		// 定义imageload变量，ImageLoader.getInstance()获取单例对象
		ImageLoader imageLoader = ImageLoader.getInstance();
		
		imageViews = new ArrayList<>(); // 初始化滑动的图片集合
		dots = new ArrayList<View>(); // 初始化图片标题正文的那些点
		titles = new ArrayList<String>(); // 初始化图片标题
		viewPager = (HeaderViewPager) findViewById(R.id.vp);
		LinearLayout dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
		LinearLayout tran_ll = (LinearLayout) findViewById(R.id.tran_ll);
		tv_title = (TextView) findViewById(R.id.tv_title);
		
		// 动态加载viewpager滑动图片
		int adSize = projectList.size();
		// With no projects the method stops here: no pages, dots or adapter are set and no
		// executor is started, although the lists and view references above were already reset.
		if(adSize == 0) return;
		for(int i=0; i<projectList.size(); i++) {
			ImageView ad = new ImageView(context);
			ad.setScaleType(ImageView.ScaleType.FIT_XY);
			imageLoader.displayImage(projectList.get(i).getThumb(), ad, options);
			titles.add(projectList.get(i).getTitle());
			// Each listener captures its own index in pos, since the changing loop variable can't
			// be captured.
			final int pos = i;
			ad.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					if(toWebView) {
						i.setClass(context, WebViewActivity.class);
						i.putExtra("ProjectBean", projectList.get(pos));
						i.putExtra("url", projectList.get(pos).getUrl());
					} else {
						i.setClass(context, ProjectDetailActivity.class);
						i.putExtra("ProjectBean", projectList.get(pos));
					}
					context.startActivity(i);
				}
			});
			imageViews.add(ad);
		}
		// Each dot is 8 by 8 pixels, with 5 pixels on each side.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(8, 8);
		lp.setMargins(5, 0, 5, 0);
		// 添加图片对应的那些点
		for(int i=0; i<imageViews.size(); i++) {
			View dot = new ImageView(context);
			dot.setBackgroundResource(R.drawable.dot_normal);
			dotLayout.addView(dot, lp);
			dots.add(dot);
		}
		
		// 如果只有一张轮播图,就不显示那些点
		if(projectList.size() == 1) {
			tran_ll.setVisibility(View.INVISIBLE);
		}
		viewPager.setAdapter(new ViewAdapter());
		viewPager.setOnPageChangeListener(new PageChangeListener());
		viewPager.setOnSingleTouchListener(this);
		// Page 0 is shown first, so its title and dot are set by hand; onPageSelected handles
		// every later page, starting from oldPosition 0.
		tv_title.setText(titles.get(0));
		dots.get(0).setBackgroundResource(R.drawable.dot_focused);
		
		// 设置开启定时任务
		this.scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, DELAYTIME, TimeUnit.SECONDS);
	}
	
	@Override
	public void onSingleTouch(final Context context, int index) {
		Intent i = new Intent();
		if(toWebView) {
			i.setClass(context, WebViewActivity.class);
			i.putExtra("ProjectBean", projectList.get(index));
			i.putExtra("url", projectList.get(index).getUrl());
		} else {
			i.setClass(context, ProjectDetailActivity.class);
			i.putExtra("ProjectBean", projectList.get(index));
		}
		context.startActivity(i);
	}
	
	private class ScrollTask implements Runnable {
		public void run() {
			synchronized (viewPager) {
				// Wraps to the first page after the last: with 3 images, currentItem 2 becomes 0.
				currentItem = (currentItem + 1) % imageViews.size();
				// ScrollTask runs on the executor's thread, so the pager is moved by the handler
				// rather than here.
				handler.sendEmptyMessage(2); // 通过Handler切换图片
			}
		}
	}
	
	// 当Viewpager中的页面改变时，调用该方法（用于设置当前图片所配文字）
	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		private int oldPosition = 0;
		
		public void onPageSelected(int position) {
			// Keeps currentItem in step with manual swipes, so auto-scroll continues from the page
			// the user left; under the lock ScrollTask takes, so neither write is lost.
			synchronized (viewPager) {
				currentItem = position;
			}
			tv_title.setText(titles.get(position));
			// 点亮当前图片对应的点
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = position;
		}
		
		public void onPageScrollStateChanged(int arg0) {
		}
		
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		
	}
	
	/**
	 * Created with no looper argument, so it handles messages on the thread that built this view.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2: // 切换到currentItem对应的图片
				viewPager.setCurrentItem(currentItem);
				break;
			}
		}
	};
	
	// 给viewpager控件添加的适配器
	private class ViewAdapter extends PagerAdapter {
		/**
		 * Each page is the ImageView instance held in imageViews, added by instantiateItem and
		 * removed here.
		 */
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object); // 删除页卡
		}
		
		public Object instantiateItem(View container, int position) { // 这个方法用来实例化页卡
			((ViewPager) container).addView(imageViews.get(position));// 添加页卡
			// The view itself is returned as the page key, which isViewFromObject matches by
			// identity.
			return imageViews.get(position);
		}
		
		public int getCount() {
			return imageViews.size(); // 返回页卡的数量
		}
		
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}
		
		public Parcelable saveState() {
			return null;
		}
		
		public void startUpdate(View arg0) {
		}
		
		public void finishUpdate(View arg0) {
		}
	}
}
