/*
 * Shows a paged list of projects that match a category id and an invest value, both taken from
 * intent extras. On creation a background thread fetches the first page, and the handler, which
 * runs on the main thread, installs the adapter and sets pageNumber to 2. Each tap on the footer
 * row starts another thread that fetches pageNumber from a second endpoint; the handler then
 * appends those rows and advances the counter. Message code 1 carries the first page, 2 a further
 * page and 5 a failure. Tapping a row opens ProjectDetailActivity with that row's ProjectBean.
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

public class SearchProjectListActivity extends BaseActivity {
	private ListView listView;
	private View moreView;
	private MyAdapter adapter;
	private TextView tv_footview;
	private ProgressBar pb_footview;
	private ProgressBar loadingBar;

	private DisplayImageOptions options;
	/**
	 * onCreate replaces both values with the extras of the same names before initView starts the
	 * first fetch.
	 */
	private String catid = "32", invest = "";
	
	/**
	 * Stays null until the first page arrives. The adapter then wraps this same list, so pages
	 * added to it later appear after notifyDataSetChanged.
	 */
	private ArrayList<ProjectBean> projectList = null;
	
	/**
	 * Holds the page to request next. The first fetch sends 1, the first reply sets 2, and each
	 * further page reply adds one, so the second footer tap asks for page 3. It is written on the
	 * main thread and read by the fetch threads.
	 */
	private int pageNumber = 1;
	
	private JsonParser jp = new JsonParser();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_list);
		catid = getIntent().getStringExtra("catid");
		invest = getIntent().getStringExtra("invest");

		initView();
		initListener();
	}
	
	private void initView(){
		loadingBar = (ProgressBar) findViewById(R.id.loadingBar);
		listView = (ListView) findViewById(R.id.listView);

		// Inflated without a parent and added below the rows, this footer serves as the load-more
		// button.
		moreView = LayoutInflater.from(this).inflate(
				R.layout.listview_foot_view, null);
		tv_footview = (TextView) moreView
				.findViewById(R.id.footview_textview);
		pb_footview = (ProgressBar) moreView
				.findViewById(R.id.footview_progressbar);
		// Added while the list has no adapter yet; the first page's reply is what sets one.
		listView.addFooterView(moreView);
		options = initImageLoader();
		// Starts the first-page fetch, whose result reaches the handler as message 1 or 5.
		new Thread(projectrun).start();
	}
	
	private void initListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent i = new Intent(SearchProjectListActivity.this, ProjectDetailActivity.class);
				// Positions map straight into projectList because no header is added; a tap on the
				// footer row passes its position here too, one past the end of the list: no project.
				if (position >= projectList.size()) return;
				i.putExtra("ProjectBean", projectList.get(position));
				startActivity(i);;
			}
		});
		moreView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						pb_footview.setVisibility(View.VISIBLE);
						tv_footview.setText("载入信息中...");
						// Clicks stay off until a reply comes back, so the same page is not fetched
						// twice.
						moreView.setClickable(false);
						new Thread(projectpagerun).start();
					}
		});
		
		BackButtonListener();
	}
	
	/**
	 * Wraps the list it is given, which is projectList itself, so it shows whatever the activity
	 * appends.
	 */
	private class MyAdapter extends BaseAdapter {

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
			// Returns the position, not the bean; callers read the bean from projectList.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated and its views looked up only once. The ViewHolder kept in the
			// row's tag spares those lookups when the ListView reuses the row.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(SearchProjectListActivity.this).inflate(
						R.layout.home_news_listitem, null);
				viewHolder.item_img = (ImageView) convertView
						.findViewById(R.id.item_image);
				viewHolder.item_name = (TextView) convertView
						.findViewById(R.id.item_name);
				viewHolder.item_remark1  = (TextView) convertView
						.findViewById(R.id.item_memo1);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			ProjectBean tb = list.get(position);
			// The image loader fetches the thumbnail asynchronously with the shared options and
			// rebinds a reused image view to the new URL.
			imageLoader.displayImage(tb.getThumb(), viewHolder.item_img,
					options);
			viewHolder.item_name.setText(tb.getTitle());
			// A null description becomes empty text, so a recycled row does not keep the previous
			// row's text.
			viewHolder.item_remark1.setText((null == tb.getDescription())?"":tb.getDescription());

			return convertView;
		}

		class ViewHolder {
			private ImageView item_img;
			private TextView item_name;
			private TextView item_remark1;
		}
	}

	/**
	 * Built with no Looper argument during the activity's construction on the main thread, so
	 * handleMessage runs there and may touch views. The fetch threads only post messages to it.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Only the first-page reply hides the full-screen loading bar.
				loadingBar.setVisibility(View.GONE);
				projectList = (ArrayList<ProjectBean>) msg.obj;
				adapter = new MyAdapter(projectList);
				listView.setAdapter(adapter);
				// The next footer tap requests page 2.
				pageNumber = 2;
				break;
			// A page that arrives before the first page has loaded finds projectList and adapter
			// still null.
			case 2:
				pageNumber++;
				projectList.addAll((ArrayList<ProjectBean>) msg.obj);
				adapter.notifyDataSetChanged();
				pb_footview.setVisibility(View.GONE);
				tv_footview.setText("点击加载更多");
				moreView.setClickable(true);
				break;
			// Code 5 from either fetch lands here. The footer is reset and made clickable again so
			// the user can retry, and then an error toast is shown.
			default:
				pb_footview.setVisibility(View.GONE);
				tv_footview.setText("点击加载更多");
				moreView.setClickable(true);
				showErrorToast();
				break;
			}
		}
	};
	
	/**
	 * Fetches page pageNumber (1 on this first run). An IOException leaves list null, which is
	 * reported as code 5.
	 */
	private Runnable projectrun = new Runnable() {
		public void run() {
			ArrayList<ProjectBean> list = null;
			try {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("pagenum", "" + pageNumber);
				params.put("invest", "" + invest);
				params.put("catid", "" + catid);
				String urlHttp = "http://www.projectportal.example/surper/search.php?" + HttpUtil.getData(params);
				String jsonstring = HttpUtil.getMsg(urlHttp);
				list = jp.getSearchProjectsList(jsonstring);
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Only the null check decides success, so an empty list still counts as a page.
			if (list != null) {
				handler.sendMessage(handler.obtainMessage(1, list));
			} else {
				handler.sendEmptyMessage(5);
			}
		}
	};
	
	/**
	 * Builds the same parameters as projectrun but calls a different endpoint and replies with
	 * code 2, so its rows are appended instead of replacing the list.
	 */
	private Runnable projectpagerun = new Runnable() {
		public void run() {
			ArrayList<ProjectBean> list = null;
			try {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("invest", "" + invest);
				params.put("catid", "" + catid);
				params.put("pagenum", "" + pageNumber);
				String urlHttp = "http://www.projectportal.example/surper/gsearch.php?" + HttpUtil.getData(params);
				String jsonstring = HttpUtil.getMsg(urlHttp);
				list = jp.getSearchProjectsList(jsonstring);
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
}
