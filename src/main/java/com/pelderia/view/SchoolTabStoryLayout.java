/*
 * Shows a list of stories with a banner carousel as its header and a "load more" footer, and loads
 * pages of stories on background threads. The constructor inflates the views and starts the first
 * request. run fetches the page held in pageNumber, and pagerun fetches the next page on a footer
 * click. Both hand the parsed map to the handler, which fills the carousel and list on the first
 * reply and appends on later ones. pageNumber moves forward only on success, and both catid and
 * pageNumber are read by the worker threads when each query is built.
 */
package com.pelderia.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelderia.R;
import com.pelderia.WebViewActivity;
import com.pelderia.bean.ProjectBean;
import com.pelderia.network.HttpUtil;
import com.pelderia.network.JsonParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class SchoolTabStoryLayout extends BaseLinearLayout {
	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类
	private HeaderListView listView;
	private ViewPagerFrameLayout viewPager;
	private MyAdapter adapter;
	private ProgressBar loadingBar;
	
	private String catid = "48";
	private ArrayList<ProjectBean> titlelist = null;
	/**
	 * Rows of the list. MyAdapter holds this same object, so the handler's addAll shows up once
	 * notifyDataSetChanged is called.
	 */
	private ArrayList<ProjectBean> newslist = null;
	
	private int pageNumber = 1; // 当前访问的页数
	private View moreView;
	private TextView tv_footview; // 底部“加载更多”文字提示
	private ProgressBar pb_footview; // 底部是否正在加载图标
	
	private JsonParser jp = new JsonParser();
	
	/**
	 * Runs on the looper of the thread that creates this view, so every widget change from the
	 * worker runnables goes through here; what 1 carries the first page's map and what 2 a further
	 * page's map.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				loadingBar.setVisibility(View.GONE);
				@SuppressWarnings("unchecked")
				HashMap<String, ArrayList<ProjectBean>> map = (HashMap<String, ArrayList<ProjectBean>>) msg.obj;
				titlelist = map.get("titlelist");
				newslist = map.get("newslist");
				
				viewPager.initViewPager(mContext, titlelist, options, true);
				adapter = new MyAdapter(newslist);
				listView.setAdapter(adapter);
				
				// The first request asked for page 1, so the next footer click must ask for page
				// 2.
				pageNumber = 2;
			}
			break;
			case 2: {
				@SuppressWarnings("unchecked")
				HashMap<String, ArrayList<ProjectBean>> map = (HashMap<String, ArrayList<ProjectBean>>) msg.obj;
				
				newslist.addAll(map.get("newslist"));
				adapter.notifyDataSetChanged();
				// Raised only after a page arrives, so a failed request leaves it unchanged and
				// the next click retries the same page; after pages 1 and 2 have loaded, it is 3.
				pageNumber++;
				
				pb_footview.setVisibility(View.GONE);
				tv_footview.setText("点击加载更多");
				moreView.setClickable(true);
			}
			break;
			// Reached by what 5, which both runnables send when the request or parsing returns no
			// map. The footer is made clickable again, so the same page can be asked for again.
			default: {
				pb_footview.setVisibility(View.GONE);
				tv_footview.setText("点击加载更多");
				moreView.setClickable(true);
				showErrorToast();
			}
			}
		}
	};
	
	private Runnable run = new Runnable() {
		@Override
		public void run() {
			// Stays null when the request throws an IOException, which routes the reply to what 5
			// below.
			HashMap<String, ArrayList<ProjectBean>> map = null;
			try {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("catid", catid); // 学生故事的catid
				data.put("pagenum", pageNumber + "");
		    	map = jp.getSchoolStoryList(HttpUtil.getMsg("http://www.news-site.example/surper/list.php?" + HttpUtil.getData(data)), "storylist");
			} catch(IOException e) {
				e.printStackTrace();
			}
			
			if(map != null) {
				handler.sendMessage(handler.obtainMessage(1, map));
			} else {
				handler.sendEmptyMessage(5);
			}
		}
	};
	
	/**
	 * Sends the same request as run, but its reply goes out as what 2, which appends to the list
	 * instead of replacing it.
	 */
	private Runnable pagerun = new Runnable() {
		@Override
		public void run() {
			HashMap<String, ArrayList<ProjectBean>> map = null;
			try {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("catid", catid); // 学生故事的catid
				data.put("pagenum", pageNumber + "");
		    	map = jp.getSchoolStoryList(HttpUtil.getMsg("http://www.news-site.example/surper/list.php?" + HttpUtil.getData(data)), "storylist");
			} catch(IOException e) {
				e.printStackTrace();
			}
			
			if(map != null) {
				handler.sendMessage(handler.obtainMessage(2, map));
			} else {
				handler.sendEmptyMessage(5);
			}
		}
	};
	
	public SchoolTabStoryLayout(Context context, String catid) {
		super(context);
		this.mContext = context;
		// Set before initView starts the first request, so that request uses the given category.
		this.catid = catid;
		initView();
		initListener();
	}
	
	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.home_tab_layout_1, this, true);
		
		loadingBar = (ProgressBar) findViewById(R.id.loadingBar);
		listView = (HeaderListView) findViewById(R.id.listView);
		
		viewPager = new ViewPagerFrameLayout(mContext);
		// The carousel is header row 0, which shifts every story's list position by one.
		listView.addHeaderView(viewPager);
		
		moreView = LayoutInflater.from(mContext).inflate(R.layout.listview_foot_view, null);
		tv_footview = (TextView) moreView.findViewById(R.id.footview_textview); // 底部“加载更多”文字提示
		pb_footview = (ProgressBar) moreView.findViewById(R.id.footview_progressbar); // 底部是否正在加载图标
		listView.addFooterView(moreView);
		
		// options must exist before the first reply arrives, since the handler passes it to the
		// carousel and the adapter uses it for thumbnails.
		options = super.initImageLoader();
		
		new Thread(run).start(); // 子线程耗时操作
	}
	
	private void initListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer comes after the last row and opens nothing.
				if (position > newslist.size()) return;
				Intent i = new Intent();
				i.setClass(mContext, WebViewActivity.class);
				// position - 1 skips the header: with 10 stories, positions 1 to 10 map to indices
				// 0 to 9.
				i.putExtra("ProjectBean", newslist.get(position - 1));
				i.putExtra("url", newslist.get(position - 1).getUrl());
				mContext.startActivity(i);
			}
		});
		moreView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pb_footview.setVisibility(View.VISIBLE);
				tv_footview.setText("载入信息中...");
				// Blocks repeat clicks until the handler's reply makes the footer clickable again.
				moreView.setClickable(false);
				new Thread(pagerun).start(); // 子线程耗时操作
			}
		});
	}
	
	@Override
	public void onRestart() {
		viewPager.onRestart();
	}
	
	@Override
	public void onStop() {
		viewPager.onStop();
	}
	
	public String getCatid() {
		return catid;
	}
	
	/**
	 * Affects only requests started after this call, because the runnables read catid when they
	 * build the query.
	 */
	public void setCatid(String catid) {
		this.catid = catid;
	}
	
	private class MyAdapter extends BaseAdapter {
		
		// 定义Imageloader变量，ImageLoader.getInstance()获取单例对象
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private ArrayList<ProjectBean> list;
		
		public MyAdapter(ArrayList<ProjectBean> list) {
			this.list = list;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}
		
		@Override
		public Object getItem(int position) {
			return position;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A row is inflated and its three child views cached in a ViewHolder only when no
			// recycled view is given; a recycled row reuses the holder from its tag.
			if(convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.home_news_listitem, null);
				viewHolder.item_img = (ImageView) convertView.findViewById(R.id.item_image);
				viewHolder.item_name = (TextView) convertView.findViewById(R.id.item_name);
				viewHolder.item_remark1 = (TextView) convertView.findViewById(R.id.item_memo1);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			ProjectBean tb = list.get(position);
			// imageLoader会根据url为key在ImageView控件中加载图片, options是图片加载时要显示的效果
			imageLoader.displayImage(tb.getThumb(), viewHolder.item_img, options);
			viewHolder.item_name.setText(tb.getTitle());
			viewHolder.item_remark1.setText(tb.getDescription() == null ? "" : tb.getDescription());
			return convertView;
		}
		
		class ViewHolder {
			private ImageView item_img;
			private TextView item_name;
			private TextView item_remark1;
		}
	}
}
