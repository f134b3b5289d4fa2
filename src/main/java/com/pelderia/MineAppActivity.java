package com.pelderia;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelderia.bean.AppBean;
import com.pelderia.bean.ProjectBean;
import com.pelderia.network.HttpUtil;
import com.pelderia.network.JsonParser;
import com.pelderia.view.ViewPagerFrameLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class MineAppActivity extends BaseActivity {
	private ViewPagerFrameLayout viewPager;
	private JsonParser jp = new JsonParser();
	private ArrayList<ProjectBean> ADList;
	private GridView appGV;
	private ArrayList<AppBean> appList;
	private ProgressBar loadingBar;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_app);
		initView();
		initListener();
	}

	private void initView() {
		options = initImageLoader();
		loadingBar = (ProgressBar) findViewById(R.id.loadingBar);
		viewPager = (ViewPagerFrameLayout) findViewById(R.id.view_pager_frame);
		appGV = (GridView) findViewById(R.id.app_gv);
		
		// Both requests run at once and each posts exactly one message to the handler. Whichever
		// finishes first decides when loading ends.
		new Thread(apprun).start();
		new Thread(adrun).start();
	}

	private void initListener() {
		BackButtonListener();
	}

	public class GridAdapter extends BaseAdapter {

		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private LayoutInflater mInflater;
		/**
		 * The adapter holds the list it was given. A later list needs a new adapter, as the
		 * handler creates.
		 */
		private ArrayList<AppBean> appList;

		public GridAdapter(Context context, ArrayList<AppBean> appList) {
			mInflater = LayoutInflater.from(context);
			this.appList = appList;
		}

		@Override
		public int getCount() {
			return appList.size();
		}

		@Override
		public Object getItem(int position) {
			// This returns the position, not the AppBean, so callers must index appList
			// themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Recycled rows keep their ViewHolder in the tag, so lookups happen only when a row is
			// first inflated.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.mine_app_griditem,
						parent, false);
				viewHolder.app_tv = (TextView) convertView
						.findViewById(R.id.class_tv2);
				viewHolder.app_iv = (ImageView) convertView
						.findViewById(R.id.class_iv2);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			imageLoader.displayImage(appList.get(position).getThumb(),
					viewHolder.app_iv, options);
			viewHolder.app_tv.setText(appList.get(position).getTitle());
			return convertView;
		}

		public class ViewHolder {
			private TextView app_tv;
			private ImageView app_iv;
		}

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Hidden on any message, failure included, so the first finished request removes the
			// bar.
			loadingBar.setVisibility(View.GONE);
			// 1 carries the ad list and 2 the app list. Any other code, such as 5, is a failure,
			// and two failed requests show two toasts.
			switch (msg.what) {
			case 1:
				ADList = (ArrayList<ProjectBean>) msg.obj;
				viewPager.initViewPager(MineAppActivity.this, ADList, options,
						true);
				break;
			case 2:
				appList = (ArrayList<AppBean>) msg.obj;
				GridAdapter adapter = new GridAdapter(MineAppActivity.this,
						appList);
				appGV.setAdapter(adapter);
				break;
			default:
				showErrorToast();
				break;
			}
		};
	};

	private Runnable apprun = new Runnable() {

		@Override
		public void run() {
			ArrayList<AppBean> list = null;
			String json = null;
			try {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("userid", getLoginUserId());
				json = HttpUtil.getMsg("http://www.portal.example/surper/apply.php?" + HttpUtil.getData(data));
				list = jp.getMineAppList(json);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// list stays null when the request throws or the parser yields nothing, and both cases
			// become message 5.
			if (list != null) {
				handler.sendMessage(handler.obtainMessage(2, list));
			} else {
				handler.sendEmptyMessage(5);
			}
		}
	};

	private Runnable adrun = new Runnable() {

		@Override
		public void run() {
			ArrayList<ProjectBean> list = null;
			String json = null;
			try {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("userid", getLoginUserId());
				json = HttpUtil.getMsg("http://www.portal.example/surper/ad_apply.php?" + HttpUtil.getData(data));
				list = jp.getMineAppADList(json);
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
}
