/*
 * Lists recommended projects fetched once from the server when the screen opens, and opens a
 * tapped project in WebViewActivity. projectrun sends a request with no parameters on a background
 * thread and posts the parsed list to the handler. The handler builds the adapter for code 1 and
 * shows an error for any other code. Each row shows a thumbnail loaded through Universal Image
 * Loader with the options from initImageLoader, together with the project's title and description.
 */
package com.pelderia;

import android.annotation.SuppressLint;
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

/**
 * 推荐项目
 * 
 */
public class MinePushActivity extends BaseActivity {
	private ProgressBar loadingBar;

	private ListView listView;

	/**
	 * Stays null until handler code 1 runs; rows, and therefore clicks, only exist after that
	 * point.
	 */
	private ArrayList<ProjectBean> projectList = null;
	private MyAdapter adapter;
	/**
	 * Display options shared by every thumbnail request the adapter makes.
	 */
	private DisplayImageOptions options;

	private JsonParser jp = new JsonParser();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_push);
		initView();
		initListener();
	}

	private void initView() {
		loadingBar = (ProgressBar) findViewById(R.id.loadingBar);
		listView = (ListView) findViewById(R.id.listView);
		// Set before the load thread starts, so the options exist by the time rows are drawn.
		options = initImageLoader();
		new Thread(projectrun).start();
	}

	private void initListener() {

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				Intent i=new Intent(MinePushActivity.this,WebViewActivity.class);
				// Passes the whole bean and its URL separately. The position matches projectList
				// because the adapter wraps that same list.
				i.putExtra("ProjectBean", projectList.get(position));
				i.putExtra("url", projectList.get(position).getUrl());
				startActivity(i);
			
			}
		});

		BackButtonListener();
	}

	private class MyAdapter extends BaseAdapter {
		/**
		 * Shared ImageLoader instance used by every row to load its thumbnail.
		 */
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private ArrayList<ProjectBean> list;

		public MyAdapter(ArrayList<ProjectBean> list) {
			super();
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

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(MinePushActivity.this).inflate(R.layout.home_news_listitem, null);
				viewHolder.item_img = (ImageView) convertView.findViewById(R.id.item_image);
				viewHolder.item_name = (TextView) convertView.findViewById(R.id.item_name);
				viewHolder.item_remark1 = (TextView) convertView.findViewById(R.id.item_memo1);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ProjectBean tb = list.get(position);
			// Loads asynchronously into this row's ImageView, so a recycled row is given the
			// thumbnail URL of its new position.
			imageLoader.displayImage(tb.getThumb(), viewHolder.item_img, options);

			viewHolder.item_name.setText(tb.getTitle());
			// A null description is shown as empty text, so a recycled row does not keep the
			// previous row's description.
			viewHolder.item_remark1.setText(tb.getDescription() == null ? "" : tb.getDescription());
			return convertView;
		}

		class ViewHolder {
			private ImageView item_img;
			private TextView item_name;
			private TextView item_remark1;
		}
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// There is no progress dialog on this screen; only the loading bar is hidden, in both
			// branches.
			switch (msg.what) {
			case 1:
				loadingBar.setVisibility(View.GONE);
				projectList = (ArrayList<ProjectBean>) msg.obj;
				// 为listview添加适配器并设置为当前视图
				adapter = new MyAdapter(projectList);
				listView.setAdapter(adapter);

				break;
			default:
				loadingBar.setVisibility(View.GONE);
				showErrorToast();
			}

		}
	};
	private Runnable projectrun = new Runnable() {

		@Override
		public void run() {
			ArrayList<ProjectBean> list = null;
			try {
				HashMap<String, String> data = new HashMap<String, String>();
				// The map is empty, so the query string carries no parameters.
				list = jp.getMinePushList(HttpUtil.getMsg("http://www.server.example/surper/recommend.php?"
						+ HttpUtil.getData(data)));
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (list != null) {
				handler.sendMessage(handler.obtainMessage(1, list));
			} else {
				// Reached when an IOException occurred or the parser returned null; the handler's
				// default branch shows the error.
				handler.sendEmptyMessage(5);
			}
		}
	};
}
