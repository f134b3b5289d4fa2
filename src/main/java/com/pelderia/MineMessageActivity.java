/*
 * Shows the signed-in user's messages in a paged list that can be filtered by keyword. Background
 * runnables fetch one page from the server using the current pageNumber, keyword and user id, then
 * post the parsed list to the main-thread handler. Handler code 1 replaces the list, code 2
 * appends to it, and any other code shows an error. Each received message that is not already
 * stored is saved through DBReq. The worker threads and the UI thread share the pageNumber and
 * keyword fields; a new search resets pageNumber to 1, and each successful load advances it.
 */
package com.pelderia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelderia.bean.MessageBean;
import com.pelderia.data.DBReq;
import com.pelderia.network.HttpUtil;
import com.pelderia.network.JsonParser;
import com.pelderia.tool.EvmenixApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的消息
 *
 */
public class MineMessageActivity extends BaseActivity implements View.OnKeyListener {
	/**
	 * Visible until the first load returns; both the code 1 and the failure branches of the
	 * handler hide it.
	 */
	private ProgressBar loadingBar;
	/**
	 * Stays empty until a search with non-blank text runs, and is sent with every request, so
	 * "load more" keeps paging through the last search's results.
	 */
	private String keyword = "";
	private EditText et_search_keyword;
	private ListView listView;
	private View moreView;
	private TextView tv_footview;
	private ProgressBar pb_footview;
	/**
	 * Set by handler code 1 and then extended in place by code 2; the adapter wraps this same
	 * list, so notifyDataSetChanged is enough to show appended rows.
	 */
	private ArrayList<MessageBean> messageList = null;
	private MyAdapter adapter;
	/**
	 * The page the next request asks for. For example, the first load asks for page 1 and the
	 * handler sets this to 2; a footer tap then asks for page 2 and a successful reply raises it
	 * to 3.
	 */
	private int pageNumber = 1;
	private JsonParser jp = new JsonParser();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_message);
		initView();
		initListener();
	}

	private void initView() {
		((EvmenixApplication) getApplication()).clearMessageNotify(0);
		loadingBar = (ProgressBar) findViewById(R.id.loadingBar);
		listView = (ListView) findViewById(R.id.listView);
		et_search_keyword = (EditText) findViewById(R.id.et_search_keyword);

		// Inflated with no parent and added as a footer here, before the handler sets any adapter,
		// which older Android versions require for footer views.
		moreView = LayoutInflater.from(this).inflate(R.layout.listview_foot_view, null);
		tv_footview = (TextView) moreView.findViewById(R.id.footview_textview);
		pb_footview = (ProgressBar) moreView.findViewById(R.id.footview_progressbar);
		listView.addFooterView(moreView);
		initProgressDialog();
		// The first load runs with pageNumber 1 and an empty keyword, and its result reaches the
		// handler as code 1.
		new Thread(messagerun).start();
	}

	private void initListener() {
		et_search_keyword.setOnKeyListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		moreView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pb_footview.setVisibility(View.VISIBLE);
				tv_footview.setText("载入信息中...");
				// The footer is disabled while a page is loading so that a second tap cannot start
				// another request for the same pageNumber. The handler's code 2 and failure branches
				// enable it again.
				moreView.setClickable(false);
				new Thread(messagepagerun).start();
			}
		});

		ImageView iv_search_icon = (ImageView) findViewById(R.id.iv_search_icon);
		iv_search_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Search();

			}
		});
		BackButtonListener();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean ret = false;
		// Only the key-down of ENTER starts a search; returning true consumes it, and every other
		// key is passed on by returning false.
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			}
			Search();
			ret = true;
		}
		return ret;
	}

	/**
	 * getItem returns the position rather than the bean, so any code that needs a row's data must
	 * index messageList itself.
	 */
	private class MyAdapter extends BaseAdapter {
		private ArrayList<MessageBean> list;

		public MyAdapter(ArrayList<MessageBean> list) {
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
			// A row's views are looked up once when it is inflated and kept in its tag, so
			// recycled rows skip findViewById.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(MineMessageActivity.this).inflate(R.layout.mine_message_listitem,
						null);
				viewHolder.item_time = (TextView) convertView.findViewById(R.id.item_memo1);
				viewHolder.item_name = (TextView) convertView.findViewById(R.id.item_name);
				viewHolder.item_remark1 = (TextView) convertView.findViewById(R.id.item_remark);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			MessageBean tb = list.get(position);
			viewHolder.item_name.setText(tb.getSubject());
			viewHolder.item_remark1.setText(tb.getContent());
			viewHolder.item_time.setText(tb.getMessageTime());
			return convertView;
		}

		class ViewHolder {
			private TextView item_name;
			private TextView item_remark1;
			private TextView item_time;
		}
	}

	private void Search() {// 搜索
		String text = et_search_keyword.getText().toString().trim();
		// Blank or whitespace-only input does nothing, and the previous keyword stays in effect.
		if (!text.equals("")) {
			keyword = text;
			// 新的搜索从第一页开始
			pageNumber = 1;
			// The handler dismisses this dialog whatever the result code is.
			progress.show();
			new Thread(messagerun).start();
		}
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			progress.dismiss();
			switch (msg.what) {
			case 1:
				loadingBar.setVisibility(View.GONE);
				// Replaces the whole list and adapter, so a search discards any pages loaded
				// before it.
				messageList = (ArrayList<MessageBean>) msg.obj;
				for (MessageBean messageBean : messageList) {
					// The lookup by message ID keeps a message from being stored twice when it is
					// fetched again.
					if (!DBReq.getInstance(MineMessageActivity.this).CheckMineMessageBeanExist(messageBean
							.getMessageID())) {
						DBReq.getInstance(MineMessageActivity.this).addMineMessageBean(messageBean);
					}
				}
				// 为listview添加适配器并设置为当前视图
				adapter = new MyAdapter(messageList);
				listView.setAdapter(adapter);
				// Page 1 has just loaded, so the next footer tap asks for page 2.
				pageNumber = 2;
				break;
			case 2:
				// 其它页
				messageList.addAll((ArrayList<MessageBean>) msg.obj);
				for (MessageBean messageBean : (ArrayList<MessageBean>) msg.obj) {
					if (!DBReq.getInstance(MineMessageActivity.this).CheckMineMessageBeanExist(messageBean
							.getMessageID())) {
						DBReq.getInstance(MineMessageActivity.this).addMineMessageBean(messageBean);
					}
				}
				adapter.notifyDataSetChanged();// 通知adapter数据变了，要刷新数据显示
				// Advances only on success, so after a failure the next footer tap asks for the
				// same page again.
				pageNumber++;
				pb_footview.setVisibility(View.GONE);
				tv_footview.setText("点击加载更多");
				moreView.setClickable(true);
				break;
			// Handles code 5, which both runnables send when no list was parsed.
			default:// 加载失败
				loadingBar.setVisibility(View.GONE);
				pb_footview.setVisibility(View.GONE);
				tv_footview.setText("点击加载更多");
				moreView.setClickable(true);
				showErrorToast();
			}

		}
	};
	/**
	 * Reads pageNumber and keyword when it runs, not when it was created. An IOException leaves
	 * list null, which is reported as code 5.
	 */
	private Runnable messagerun = new Runnable() {

		@Override
		public void run() {
			ArrayList<MessageBean> list = null;
			try {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("pagenum", "" + pageNumber);
				data.put("keyword", keyword);
				// The user id comes from BaseActivity, so every request is limited to the
				// signed-in user's messages.
				data.put("userid", getLoginUserId());
				list = jp.getMineMessageList(HttpUtil.getMsg("http://www.server.example/surper/mess_search.php?" + HttpUtil.getData(data)));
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

	/**
	 * Same request as messagerun, but it reports code 2 so the handler appends instead of
	 * replacing.
	 */
	private Runnable messagepagerun = new Runnable() {

		@Override
		public void run() {
			ArrayList<MessageBean> list = null;
			try {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("pagenum", "" + pageNumber);
				data.put("keyword", keyword);
				data.put("userid", getLoginUserId());
				list = jp.getMineMessageList(HttpUtil.getMsg("http://www.server.example/surper/mess_search.php?" + HttpUtil.getData(data)));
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
