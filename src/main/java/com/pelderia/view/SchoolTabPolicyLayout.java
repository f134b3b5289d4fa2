/*
 * Lists one category of school policy entries under a header pager, fetching them page by page off
 * the UI thread. Construction inflates the views and starts the first fetch, whose result arrives
 * at the handler as message 1 and supplies the pager's "titlelist" and the adapter's "newslist".
 * Each footer tap runs pagerun for the page in pageNumber, and message 2 appends that page to the
 * list the adapter holds. Failures come back as message 5, which ends in an error toast and a
 * footer that can be tapped again. The pager's restart and stop calls are passed on from this
 * layout's own.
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

public class SchoolTabPolicyLayout extends BaseLinearLayout {
	private ProgressBar loadingBar;
	private ViewPagerFrameLayout viewPager;
	private HeaderListView listView;
	private MyAdapter adapter;
	private View moreView;
	private ProgressBar pb_footview;
	private TextView tv_footview;
	private DisplayImageOptions options;
	
	/**
	 * Default category, which the constructor always replaces with its argument.
	 */
	private String catid = "46";
	private ArrayList<ProjectBean> titlelist = null;
	private ArrayList<ProjectBean> newslist = null;
	/**
	 * Page requested next. It starts at 1, becomes 2 after the first load succeeds, and grows by
	 * one per appended page, while a failure leaves it unchanged.
	 */
	private int pageNumber = 1;
	
	private JsonParser jp = new JsonParser();

	/**
	 * The handler and runnables are built by field initializers before this body runs, so the
	 * thread started in initView always finds them.
	 */
	public SchoolTabPolicyLayout(Context context,String catid) {
		super(context);
		mContext = context;
		this.catid = catid;
		initView();
		initListener();
	}

	@Override
	public void onRestart() {
		// Forwards the lifecycle call to the header pager.
		viewPager.onRestart();
	}

	@Override
	public void onStop() {
		viewPager.onStop();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.home_tab_layout_1, this, true);
		loadingBar = (ProgressBar) findViewById(R.id.loadingBar);
		listView = (HeaderListView) findViewById(R.id.listView);

		viewPager = new ViewPagerFrameLayout(mContext);
		// The pager occupies list position 0, so data row k sits at position k+1.
		listView.addHeaderView(viewPager);

		moreView = LayoutInflater.from(mContext).inflate(R.layout.listview_foot_view, null);
		tv_footview = (TextView) moreView.findViewById(R.id.footview_textview);
		pb_footview = (ProgressBar) moreView.findViewById(R.id.footview_progressbar);
		// The footer follows the last data row, after every row in newslist.
		listView.addFooterView(moreView);

		options = initImageLoader();
		new Thread(run).start();
	}

	private void initListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer comes after the last row and opens nothing.
				if (position > newslist.size()) return;
				Intent i = new Intent();
				i.setClass(mContext, WebViewActivity.class);
				// position 0 is the header pager
				i.putExtra("url", newslist.get(position-1).getUrl());
				i.putExtra("ProjectBean", newslist.get(position-1));
				mContext.startActivity(i);
			}
		});

		moreView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pb_footview.setVisibility(View.VISIBLE);
				tv_footview.setText("载入信息中...");
				// Keeping the footer unclickable until the handler answers stops a second tap from
				// starting another fetch.
				moreView.setClickable(false);
				new Thread(pagerun).start();
			}
		});
	}

	/**
	 * Bound to the thread that constructed the view, so view updates in handleMessage run there
	 * and not on the fetch threads.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					loadingBar.setVisibility(View.GONE);

					@SuppressWarnings("unchecked")
					HashMap<String, ArrayList<ProjectBean>> map = (HashMap<String, ArrayList<ProjectBean>>)msg.obj;
					titlelist = map.get("titlelist");
					// This list object is handed to the adapter below, and later pages are added
					// to it in place.
					newslist = map.get("newslist");

					viewPager.initViewPager(mContext, titlelist, options, true);
					adapter = new MyAdapter(newslist);
					listView.setAdapter(adapter);

					// After the first page, the next tap asks for page 2.
					pageNumber = 2;
					break;
				case 2:
					@SuppressWarnings("unchecked")
					HashMap<String, ArrayList<ProjectBean>> tempMap = (HashMap<String, ArrayList<ProjectBean>>)msg.obj;
					// Example: 15 rows shown plus a 15-row page makes 30 rows, and pageNumber goes
					// from 2 to 3.
					newslist.addAll(tempMap.get("newslist"));
					adapter.notifyDataSetChanged();

					pageNumber++;
					pb_footview.setVisibility(View.GONE);
					tv_footview.setText("点击加载更多");
					moreView.setClickable(true);
					break;
				// Reached on message 5. The footer is ready again after a failed page load, so a tap
				// asks for the same page once more.
				default:
					pb_footview.setVisibility(View.GONE);
					tv_footview.setText("点击加载更多");
					moreView.setClickable(true);
					showErrorToast();
					break;
			}
		};
	};

	/**
	 * Builds the query from catid and pageNumber at run time. An IOException leaves the map null,
	 * which becomes message 5.
	 */
	private Runnable run = new Runnable() {
		@Override
		public void run() {
			HashMap<String, ArrayList<ProjectBean>> returnMap = null;
			try {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("catid", catid);
				params.put("pagenum", pageNumber + "");
				// The reply is parsed with getSchoolPolicyList, not the model-list parser used in
				// SchoolTabModelLayout.
				returnMap = jp.getSchoolPolicyList(HttpUtil.getMsg("http://www.school-portal.example/surper/list.php?"+HttpUtil.getData(params)));
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (returnMap != null) {
				handler.sendMessage(handler.obtainMessage(1, returnMap));
			} else {
				handler.sendEmptyMessage(5);
			}
		}

	};

	/**
	 * Fetches the page in pageNumber. The footer is disabled until the reply re-enables it, which
	 * keeps page numbers from being requested twice.
	 */
	private Runnable pagerun = new Runnable() {
		// Success is posted as message 2, so the handler appends the rows instead of rebuilding
		// the adapter.
		@Override
		public void run() {
			HashMap<String, ArrayList<ProjectBean>> returnMap = null;
			try {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("catid", catid);
				params.put("pagenum", pageNumber + "");
				returnMap = jp.getSchoolPolicyList(HttpUtil.getMsg("http://www.school-portal.example/surper/list.php?"+HttpUtil.getData(params)));
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (returnMap != null) {
				handler.sendMessage(handler.obtainMessage(2, returnMap));
			} else {
				handler.sendEmptyMessage(5);
			}
		}

	};

	/**
	 * Backed only by newslist, so the header and footer are not counted in getCount.
	 */
	private class MyAdapter extends BaseAdapter {

		private ArrayList<ProjectBean> list;
		protected ImageLoader imageLoader = ImageLoader.getInstance();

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

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;

			// A row is inflated only when no view is offered for reuse; reused rows bring their
			// holder back through the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.school_policy_listitem, null);
				viewHolder.item_name = (TextView) convertView.findViewById(R.id.item_name);
				viewHolder.item_remark1 = (TextView) convertView.findViewById(R.id.item_memo1);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ProjectBean tb = list.get(position);

			viewHolder.item_name.setText(tb.getTitle());
			// The content id is written to the second text view, but the view is hidden, so each
			// row shows only its title.
			viewHolder.item_remark1.setText(tb.getContentID());
			viewHolder.item_remark1.setVisibility(View.GONE);
			return convertView;
		}

		class ViewHolder {
			private TextView item_name, item_remark1;
		}
	}

	public String getCatid() {
		return catid;
	}

	/**
	 * Affects only fetches started after the call; rows already loaded keep their category.
	 */
	public void setCatid(String catid) {
		this.catid = catid;
	}
}
