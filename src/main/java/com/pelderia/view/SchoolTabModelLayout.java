/*
 * Shows one category of school items as a list under a header pager, loading pages from a web
 * endpoint on background threads. The constructor inflates the views and starts the first fetch,
 * whose parsed map reaches the handler as message 1: the "titlelist" entries fill the pager and
 * "newslist" becomes the list rows. Each footer tap fetches the page held in pageNumber, and
 * message 2 appends it to the list the adapter already holds. A failed fetch from either path
 * sends message 5, which shows an error toast and makes the footer tappable again.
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

public class SchoolTabModelLayout extends BaseLinearLayout {
	private ProgressBar loadingBar;
	private ViewPagerFrameLayout viewPager;
	private HeaderListView listView;
	private MyAdapter adapter;
	private View moreView;
	private ProgressBar pb_footview;
	private TextView tv_footview;
	private DisplayImageOptions options;
	
	/**
	 * Default category, which the constructor always overwrites with its argument.
	 */
	private String catid = "47";
	private ArrayList<ProjectBean> titlelist = null;
	private ArrayList<ProjectBean> newslist = null;
	/**
	 * Page the next request asks for. The first load uses 1, success sets it to 2, and each
	 * appended page raises it by one, so a failed request leaves it unchanged.
	 */
	private int pageNumber = 1;
	
	private JsonParser jp = new JsonParser();

	/**
	 * The handler and both runnables are field initializers, so they exist before initView starts
	 * the first fetch thread from this constructor.
	 */
	public SchoolTabModelLayout(Context context,String catid) {
		super(context);
		mContext = context;
		this.catid = catid;
		initView();
		initListener();
	}

	@Override
	public void onRestart() {

	}

	@Override
	public void onStop() {

	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.home_tab_layout_1, this, true);
		loadingBar = (ProgressBar) findViewById(R.id.loadingBar);
		listView = (HeaderListView) findViewById(R.id.listView);

		// As a header, the pager takes list position 0, which is why the click listener subtracts
		// one from the position.
		viewPager = new ViewPagerFrameLayout(mContext);
		listView.addHeaderView(viewPager);

		// Inflated with no parent because addFooterView attaches it; it sits after the last data
		// row.
		moreView = LayoutInflater.from(mContext).inflate(R.layout.listview_foot_view, null);
		tv_footview = (TextView) moreView.findViewById(R.id.footview_textview);
		pb_footview = (ProgressBar) moreView.findViewById(R.id.footview_progressbar);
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
				i.putExtra("ProjectBean", newslist.get(position-1));

				i.putExtra("url", newslist.get(position-1).getUrl());
				mContext.startActivity(i);
			}
		});

		moreView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pb_footview.setVisibility(View.VISIBLE);
				tv_footview.setText("载入信息中...");
				// The footer is disabled here and enabled again only in the handler, so a second
				// tap cannot start another fetch while one is still running.
				moreView.setClickable(false);
				new Thread(pagerun).start();
			}
		});
	}

	/**
	 * Created on the thread that builds this view, so its messages run there and may touch the
	 * views; the fetch threads only post messages to it.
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
					newslist = map.get("newslist");

					// The pager is filled only on the first load; the title lists in later pages'
					// replies are not used.
					viewPager.initViewPager(mContext, titlelist, options, true);
					// The adapter keeps a reference to this same newslist object, so the addAll in
					// case 2 appears once notifyDataSetChanged is called.
					adapter = new MyAdapter(newslist);
					listView.setAdapter(adapter);

					pageNumber = 2;
					break;
				case 2:
					@SuppressWarnings("unchecked")
					HashMap<String, ArrayList<ProjectBean>> tempMap = (HashMap<String, ArrayList<ProjectBean>>)msg.obj;
					// Example: 10 rows from page 1 plus 10 from page 2 give 20 rows, and
					// pageNumber moves from 2 to 3.
					newslist.addAll(tempMap.get("newslist"));
					adapter.notifyDataSetChanged();

					pageNumber++;
					pb_footview.setVisibility(View.GONE);
					tv_footview.setText("点击加载更多");
					moreView.setClickable(true);
					break;
				// Message 5 from either loader lands here. The footer is reset as on success, so
				// after a failed page load a tap asks for the same page again.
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
	 * Reads catid and pageNumber when the thread runs, so setCatid affects only later fetches. An
	 * IOException leaves the map null, and the handler receives message 5.
	 */
	private Runnable run = new Runnable() {
		@Override
		public void run() {
			HashMap<String, ArrayList<ProjectBean>> returnMap = null;
			try {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("catid", catid);
				params.put("pagenum", pageNumber + "");
				returnMap = jp.getSchoolModelList(HttpUtil.getMsg("http://www.school-portal.example/surper/list.php?"+HttpUtil.getData(params)), "policylist");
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
	 * Sends the same request as run, but success is posted as message 2, so the handler appends
	 * the rows instead of replacing the list.
	 */
	private Runnable pagerun = new Runnable() {
		@Override
		public void run() {
			HashMap<String, ArrayList<ProjectBean>> returnMap = null;
			try {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("catid", catid);
				params.put("pagenum", pageNumber + "");
				returnMap = jp.getSchoolModelList(HttpUtil.getMsg("http://www.school-portal.example/surper/list.php?"+HttpUtil.getData(params)), "policylist");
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
	 * Counts only the rows in newslist; the list view itself adds the header and footer around
	 * them.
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

			// A row is inflated only when there is no view to reuse. A reused row carries its
			// holder as its tag, which skips the findViewById lookups.
			if (convertView == null) {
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

			imageLoader.displayImage(tb.getThumb(), viewHolder.item_img, options);
			viewHolder.item_name.setText(tb.getTitle());
			// A missing description is shown as empty text, so a reused row does not keep the
			// previous row's description.
			viewHolder.item_remark1.setText(tb.getDescription()==null ? "" : tb.getDescription());
			return convertView;
		}

		class ViewHolder {
			private ImageView item_img;
			private TextView item_name, item_remark1;
		}
	}

	public String getCatid() {
		return catid;
	}

	/**
	 * Changes the category only for later fetches; rows already shown stay as they are.
	 */
	public void setCatid(String catid) {
		this.catid = catid;
	}
}
