/*
 * Shows a paged list of projects for one category, fetched from the base URL passed in the
 * "httpurl" extra and titled from the "catname" extra. onCreate reads the extras and then builds
 * the views, and building the views starts projectrun on a worker thread to fetch the first page.
 * A tap on the footer starts projectpagerun, which fetches the next page. Both runnables post
 * their result to handler, which runs on the main thread because it is created while the activity
 * is constructed. Message 1 installs the list, message 2 appends to it, and any other code is
 * treated as a failure. pageNumber is shared between the two sides: the workers read it and
 * handler advances it.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelderia.bean.ProjectBean;
import com.pelderia.network.HttpUtil;
import com.pelderia.network.JsonParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ProjectListActivity extends BaseActivity {
	private ProgressBar loadingBar = null;
	private ListView listView = null;
	private MyAdapter adapter = null;
	private DisplayImageOptions options;
	
	private View moreView = null;
	private ProgressBar pb_footview;
	private TextView tv_footview;
	
	/**
	 * Page number the next request asks for. It is 1 for the first load, handler sets it to 2 once
	 * page 1 arrives, and each appended page adds one, so after two footer loads it is 4.
	 */
	private int pageNumber = 1;
	/**
	 * Stays null until the first page arrives. The adapter keeps this same list object, so pages
	 * appended with addAll appear after notifyDataSetChanged.
	 */
	private ArrayList<ProjectBean> projectList = null;
	private JsonParser jp = new JsonParser();
	/**
	 * Requests append "&" and the pagenum parameter to this value, so the code relies on it
	 * already holding a query string.
	 */
	private String httpurl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_list);
		// Read before initView because initView starts the first download, and that download
		// builds its URL from httpurl.
		httpurl = getIntent().getStringExtra("httpurl");
		initView();
		initListener();
	}
	
	private void initView() {
		TextView titleTV = (TextView) findViewById(R.id.title);
		String catname = getIntent().getStringExtra("catname");
		if(catname == null) {
			catname = "项目列表";
		}
		titleTV.setText(catname);
		loadingBar = (ProgressBar) findViewById(R.id.loadingBar);
		listView = (ListView) findViewById(R.id.listView);
		moreView = LayoutInflater.from(this).inflate(
				R.layout.listview_foot_view, null);
		tv_footview = (TextView) moreView.findViewById(R.id.footview_textview);
		pb_footview = (ProgressBar) moreView
				.findViewById(R.id.footview_progressbar);
		// The footer is added here, before handler calls setAdapter. Older Android releases only
		// accept footer views added before the adapter is set.
		listView.addFooterView(moreView);

		options = initImageLoader();
		
		// The result of this fetch reaches handler as message 1, or as message 5 if the fetch
		// fails.
		new Thread(projectrun).start();
	}
	
	private void initListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent i = new Intent(ProjectListActivity.this,
						ProjectDetailActivity.class);
				// arg2 maps straight to projectList because this list has no header. Tapping the
				// footer gives arg2 equal to projectList.size(), one past the last item: no project.
				if (arg2 >= projectList.size()) return;
				i.putExtra("ProjectBean", projectList.get(arg2));
				startActivity(i);
			}
		});

		moreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pb_footview.setVisibility(View.VISIBLE);
				tv_footview.setText("载入信息中...");
				// Disabling the footer until the reply arrives stops a second tap from starting
				// another request for the same pageNumber.
				moreView.setClickable(false);
				// The runnable reads pageNumber when it runs. Because the footer is disabled until
				// handler has advanced pageNumber, each tap requests the page after the last one
				// loaded.
				new Thread(projectpagerun).start();
			}
		});
		BackButtonListener();
	}

	/**
	 * Message 1 replaces the list and the adapter. Message 2 appends a page to the existing list.
	 * For example, after the first load pageNumber is 2, a footer tap fetches page 2, and case 2
	 * raises pageNumber to 3.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					loadingBar.setVisibility(View.GONE);
					projectList = (ArrayList<ProjectBean>) msg.obj;
					adapter = new MyAdapter(projectList);
					listView.setAdapter(adapter);
					// Set to 2 rather than incremented, because message 1 always carries the page
					// fetched with pagenum 1.
					pageNumber = 2;
					break;
				case 2:
					// Appending to the list the adapter already holds, followed by
					// notifyDataSetChanged, keeps rows already on screen and adds the new ones
					// below them.
					projectList.addAll((ArrayList<ProjectBean>) msg.obj);
					adapter.notifyDataSetChanged();
					pageNumber++;
					pb_footview.setVisibility(View.GONE);
					tv_footview.setText("点击加载更多");
					moreView.setClickable(true);
					break;
				default:
					// On failure the footer is put back as on success, so a tap retries the page.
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
				// For example, pageNumber 1 becomes the parameter value "1". HttpUtil.getData
				// encodes the map, and the result is joined to httpurl with "&".
				data.put("pagenum", pageNumber + "");
				String url = httpurl + "&" + HttpUtil.getData(data);
				String json = HttpUtil.getMsg(url);
				// An IOException leaves list null, just as a null result from the parser does.
				// Both cases end in the failure message.
				list = jp.get8ClassList(json);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (list != null) {
				handler.sendMessage(handler.obtainMessage(1, list));
			} else {
				// Code 5 matches neither case in handler, so it takes the default failure branch.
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
				list = jp.get8ClassList(HttpUtil.getMsg(httpurl
						+ "&" + HttpUtil.getData(data)));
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
		/**
		 * The same object as projectList, so rows added by handler are counted by getCount.
		 */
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
			// Returns the position rather than the bean. The click listener reads projectList
			// directly and does not call this method.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated only when the ListView has no recycled view to offer. The
			// ViewHolder stored in the tag saves repeating the findViewById lookups on reuse.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(ProjectListActivity.this)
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
			// Each bind sets the image URL again, so a recycled row shows this item's thumbnail,
			// loaded by Universal Image Loader with the options from initImageLoader.
			imageLoader.displayImage(tb.getThumb(), viewHolder.item_img, options);
			viewHolder.item_name.setText(tb.getTitle());
			// A null description is shown as empty text, so a recycled row does not keep an
			// earlier item's description.
			viewHolder.item_remark1.setText(tb.getDescription() == null ? "" : tb.getDescription());
			return convertView;
		}

		class ViewHolder {
			private ImageView item_img;
			private TextView item_name, item_remark1;
		}
	}
}
