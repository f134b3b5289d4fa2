/*
 * Shows a paged project list with a ClassLinearLayout header above it and a "load more" footer
 * below it, fetched from a fixed endpoint. Each request sends only a pagenum parameter, and its
 * reply is parsed with getProjectsLikeList. projectrun loads the first page when the views are
 * built, and projectpagerun loads each further page when the footer is tapped. Both post their
 * result to handler on the main thread, where message 1 installs the list, message 2 appends, and
 * any other code is a failure. pageNumber is read by the worker threads and advanced only by
 * handler.
 */
package com.pelderia;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelderia.bean.ProjectBean;
import com.pelderia.network.HttpUtil;
import com.pelderia.network.JsonParser;
import com.pelderia.view.ClassLinearLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ProjectclassActivity extends BaseTabActivity {
	private ProgressBar loadingBar = null;
	private ListView listView = null;
	private MyAdapter adapter = null;
	private DisplayImageOptions options;
	private LinearLayout headLayout = null;//Header view
	
	private View moreView = null;
	private ProgressBar pb_footview;
	private TextView tv_footview;
	
	/**
	 * The next page to request. It starts at 1, becomes 2 after the first load, and goes up by one
	 * per appended page.
	 */
	private int pageNumber = 1;
	/**
	 * Null until the first page arrives. It is then shared with the adapter, so appended pages
	 * reach the list view.
	 */
	private ArrayList<ProjectBean> projectList = null;
	private JsonParser jp = new JsonParser();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_projectclass);
		initView();
		initListener();
	}
	
	private void initView() {
		// The header is created and added before handler calls setAdapter, as older Android
		// releases require for header and footer views.
		headLayout = new ClassLinearLayout(this);
		
		loadingBar = (ProgressBar) findViewById(R.id.loadingBar);
		listView = (ListView) findViewById(R.id.listView);
		listView.addHeaderView(headLayout);
		moreView = LayoutInflater.from(this).inflate(
				R.layout.listview_foot_view, null);
		tv_footview = (TextView) moreView.findViewById(R.id.footview_textview);
		pb_footview = (ProgressBar) moreView
				.findViewById(R.id.footview_progressbar);
		
		listView.addFooterView(moreView);

		options = initImageLoader();
		
		// The first fetch starts here. Its reply is delivered to handler as message 1, or as
		// message 5 on failure.
		new Thread(projectrun).start();
	}
	
	private void initListener() {
		moreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pb_footview.setVisibility(View.VISIBLE);
				tv_footview.setText("载入信息中...");
				// The footer stays unclickable until a page is appended or the load fails.
				moreView.setClickable(false);
				// The worker sends the current pageNumber, which handler has already advanced past
				// the last page loaded.
				new Thread(projectpagerun).start();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Position 0 is the header and opens nothing. A project at list index k arrives as
				// arg2 = k + 1. A tap on the footer, past the end of projectList, opens nothing too.
				if(arg2 != 0 && arg2 <= projectList.size()) {
					Intent i = new Intent(ProjectclassActivity.this,
							ProjectDetailActivity.class);
					i.putExtra("ProjectBean", projectList.get(arg2 - 1));
					startActivity(i);					
				}
			}
		});
	}

	/**
	 * Runs on the main thread, so it can change the views and the list. For example, after the
	 * first page pageNumber is 2, and a footer load that succeeds makes it 3.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					loadingBar.setVisibility(View.GONE);
					// The adapter wraps this same list, so case 2 only needs addAll and a notify.
					projectList = (ArrayList<ProjectBean>) msg.obj;
					adapter = new MyAdapter(projectList);
					listView.setAdapter(adapter);
					// Set to 2 directly, because message 1 always follows the request for page 1.
					pageNumber = 2;
					break;
				case 2:
					projectList.addAll((ArrayList<ProjectBean>) msg.obj);
					adapter.notifyDataSetChanged();
					pageNumber++;
					pb_footview.setVisibility(View.GONE);
					tv_footview.setText("点击加载更多");
					moreView.setClickable(true);
					break;
				// Message 5 from either worker ends up here. The footer is reset so that a tap
				// asks for the same page again, because pageNumber is not advanced.
				default:
					pb_footview.setVisibility(View.GONE);
					tv_footview.setText("点击加载更多");
					moreView.setClickable(true);
					showErrorToast();
					break;
			}
		}
	};
	
	private Runnable projectrun = new Runnable() {
		@Override
		public void run() {
			ArrayList<ProjectBean> list = null;
			try {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("pagenum", pageNumber + "");
				// The endpoint is fixed in the code. The encoded pagenum map is appended after its
				// "?".
				String json = HttpUtil.getMsg("http://www.projects.example/surper/guess_like.php?" + HttpUtil.getData(data));
				// A null parse result, or an IOException thrown above, leaves list null and leads
				// to the failure message.
				list = jp.getProjectsLikeList(json);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (list != null) {
				handler.sendMessage(handler.obtainMessage(1, list));
			} else {
				handler.sendEmptyMessage(5);
			}
		}
	};

	private Runnable projectpagerun = new Runnable() {
		@Override
		public void run() {
			ArrayList<ProjectBean> list = null;
			try {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("pagenum", pageNumber + "");
				list = jp.getProjectsLikeList(HttpUtil.getMsg("http://www.projects.example/surper/guess_like.php?"
						 + HttpUtil.getData(data)));
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (list != null) {
				handler.sendMessage(handler.obtainMessage(2, list));
			} else {
				handler.sendEmptyMessage(5);
			}
		}
	};

	// listview的适配器
	private class MyAdapter extends BaseAdapter {

		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private ArrayList<ProjectBean> list;

		public MyAdapter(ArrayList<ProjectBean> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// Counts only the projects. The ListView adds the header and footer positions around
			// these, so adapter position k is list position k + 1.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not a bean. The click listener takes beans from projectList
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A row is inflated only when no recycled view is passed in. Its child views are
			// cached in a ViewHolder stored as the row's tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(ProjectclassActivity.this)
						.inflate(R.layout.home_news_listitem, null);

				viewHolder.item_img = (ImageView) convertView
						.findViewById(R.id.item_image);
				viewHolder.item_name = (TextView) convertView
						.findViewById(R.id.item_name);
				viewHolder.item_remark1 = (TextView) convertView
						.findViewById(R.id.item_memo1);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ProjectBean tb = list.get(position);
			// The image URL is set on every bind, so a reused row loads this item's thumbnail with
			// the shared display options.
			imageLoader.displayImage(tb.getThumb(), viewHolder.item_img, options);
			viewHolder.item_name.setText(tb.getTitle());
			// Null becomes empty text, so a reused row does not keep the previous item's
			// description.
			viewHolder.item_remark1.setText(tb.getDescription() == null ? "" : tb.getDescription());
			return convertView;
		}

		class ViewHolder {
			private ImageView item_img;
			private TextView item_name, item_remark1;
		}
	}
}
