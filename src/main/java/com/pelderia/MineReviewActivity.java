/*
 * Shows the signed-in user's submitted comments, each with its add time, the reply and the reply
 * time. The list is fetched once on a background thread using the user id from UserBean when the
 * screen opens. On code 1 the handler stores the list in a field and attaches a new adapter; any
 * other code shows an error toast.
 */
package com.pelderia;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelderia.bean.ReviewBean;
import com.pelderia.bean.UserBean;
import com.pelderia.network.HttpUtil;
import com.pelderia.network.JsonParser;
import com.pelderia.tool.EvmenixApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的回复
 * 
 */
public class MineReviewActivity extends BaseActivity {
	private ListView listView;
	private ProgressBar loadingBar;
	private JsonParser jp = new JsonParser();
	/**
	 * MyAdapter reads this field directly instead of keeping its own copy, so it must be set
	 * before the adapter is created, as the handler does.
	 */
	private ArrayList<ReviewBean> list;
	private MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_review);
		initView();
		initListener();
	}

	private void initView() {
		((EvmenixApplication) getApplication()).clearReviewNotify(0);
		loadingBar = (ProgressBar) findViewById(R.id.loadingBar);
		listView = (ListView) findViewById(R.id.listView);
		new Thread(run).start();
	}

	private void initListener() {
		BackButtonListener();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}

	/**
	 * Has no constructor and no list of its own; getCount and getView both go through the
	 * activity's list field.
	 */
	private class MyAdapter extends BaseAdapter {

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
				convertView = LayoutInflater.from(MineReviewActivity.this).inflate(
						R.layout.listitem_threeline_noimg, null);
				// Each row shows four fields: the comment text, its add time, the reply and the
				// reply time.
				viewHolder.item_name = (TextView) convertView.findViewById(R.id.item_name);
				viewHolder.item_time1 = (TextView) convertView.findViewById(R.id.item_time1);
				viewHolder.item_review = (TextView) convertView.findViewById(R.id.item_review);
				viewHolder.item_time2 = (TextView) convertView.findViewById(R.id.item_time2);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			ReviewBean tb = list.get(position);
			viewHolder.item_name.setText(tb.getContent());
			viewHolder.item_time1.setText(tb.getAddtime());
			viewHolder.item_review.setText(tb.getReply());
			viewHolder.item_time2.setText(tb.getReplytime());
			return convertView;
		}

		class ViewHolder {
			private TextView item_name;
			private TextView item_time1;
			private TextView item_review;
			private TextView item_time2;
		}
	}

	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				loadingBar.setVisibility(View.GONE);
				// Assigned before the adapter is built, because the adapter's getCount reads this
				// field.
				list = (ArrayList<ReviewBean>) msg.obj;
				adapter = new MyAdapter();
				listView.setAdapter(adapter);
				break;
			// Covers code 5 from run.
			default:
				showErrorToast();
				break;
			}
		}
	};

	private Runnable run = new Runnable() {

		@Override
		public void run() {
			// This local shadows the activity's field; the field is only written by the handler on
			// the main thread.
			ArrayList<ReviewBean> list = null;
			try {
				HashMap<String, String> data = new HashMap<String, String>();
				// The user id comes from the UserBean singleton here, while the message screen
				// gets it from getLoginUserId.
				data.put("userid", UserBean.getInstance().getUserid());

				list = jp.getReviewBeanList(HttpUtil.getMsg("http://www.server.example/surper/liuyan.php?" + HttpUtil.getData(data)));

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
