/*
 * Search tab where the user types a keyword or taps a suggested one, which opens
 * ProjectListActivity with a search URL built from it. A background thread loads the suggested
 * keywords on creation, and the handler shows them in a grid. The search icon, the Enter key and a
 * grid tap all go through Search, which drops empty input and URL-encodes the rest. The button
 * opens TaoMineProjectActivity to search by category and range instead.
 */
package com.pelderia;

import android.content.Context;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelderia.bean.TaoMineProjectsKeyWordBean;
import com.pelderia.network.HttpUtil;
import com.pelderia.network.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class TaoProjectActivity extends BaseTabActivity implements
		View.OnKeyListener {

	private ArrayList<TaoMineProjectsKeyWordBean> keywordList;

	private EditText et_search_keyword;
	private GridView keywordGV;
	private JsonParser jp = new JsonParser();
	private ProgressBar loadingBar;
	/**
	 * Holds the last searched keyword, which Search URL-encodes.
	 */
	private String keyword = "";
	/**
	 * Search appends the encoded keyword directly to this prefix.
	 */
	private String httpurl = "http://www.projectportal.example/surper/search.php?keyword=";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tao_project);
		initView();
		initListener();
	}

	private void initView() {
		et_search_keyword = (EditText) findViewById(R.id.et_search_keyword);
		et_search_keyword.setOnKeyListener(this);
		loadingBar = (ProgressBar) findViewById(R.id.loadingBar);
		keywordGV = (GridView) findViewById(R.id.app_gv);
		new Thread(keywordrun).start();
	}

	private void initListener() {
		Button app_btn = (Button) findViewById(R.id.app_btn);
		app_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(TaoProjectActivity.this,
						TaoMineProjectActivity.class);
				i.putExtra("search", "");
				startActivity(i);
			}
		});
		// keywordList is the same list the grid adapter shows, so position indexes it directly.
		// The grid only has items once the handler has set both.
		keywordGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Search(keywordList.get(position).getTitle());
			}
		});

		ImageView iv_search_icon = (ImageView) findViewById(R.id.iv_search_icon);
		iv_search_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming makes input of only spaces count as empty, so it starts no search.
				Search(et_search_keyword.getText().toString().trim());
			}
		});
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the key-down half of Enter searches, and returning true consumes it. The key-up and
		// every other key return false and reach the EditText's normal handling.
		if ((keyCode == KeyEvent.KEYCODE_ENTER)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			InputMethodManager imm = (InputMethodManager) v.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the soft keyboard before leaving the screen.
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			}
			Search(et_search_keyword.getText().toString().trim());
			return true;
		}
		return false;
	}

	private void Search(String tmpWord) {
		keyword = tmpWord;
		// Empty input opens nothing.
		if (!keyword.equals("")) {
			try {
				// Form-encodes the text as UTF-8: spaces become plus signs and other reserved or
				// non-ASCII characters become percent escapes, so "a b" becomes "a+b". Every Java
				// platform supports UTF-8; if the catch ran anyway, the raw text would be sent.
				keyword = URLEncoder.encode(keyword, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			Intent i = new Intent(this, ProjectListActivity.class);
			i.putExtra("catname", "搜索结果");
			i.putExtra("httpurl", httpurl + keyword);
			startActivity(i);
		}
	}

	/**
	 * Grid adapter that shows one keyword title per cell from the list it is given.
	 */
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<TaoMineProjectsKeyWordBean> keywordList;
		protected ImageLoader imageLoader = ImageLoader.getInstance();

		public GridAdapter(Context context,
				ArrayList<TaoMineProjectsKeyWordBean> keywordList) {
			mInflater = LayoutInflater.from(context);
			this.keywordList = keywordList;
		}

		@Override
		public int getCount() {
			return keywordList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the bean; click handling reads from keywordList.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				// Inflated against the grid without being attached to it, so the item layout's own
				// size attributes apply.
				convertView = mInflater.inflate(R.layout.tao_keyword_griditem,
						parent, false);
				viewHolder.keyword_tv = (TextView) convertView
						.findViewById(R.id.class_tv_1);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.keyword_tv.setText(keywordList.get(position).getTitle());

			return convertView;
		}

		public class ViewHolder {
			private TextView keyword_tv;
		}
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// The loading bar is hidden for any reply, success or failure.
			loadingBar.setVisibility(View.GONE);
			switch (msg.what) {
			case 1:
				keywordList = (ArrayList<TaoMineProjectsKeyWordBean>) msg.obj;
				GridAdapter adapter = new GridAdapter(TaoProjectActivity.this,
						keywordList);
				keywordGV.setAdapter(adapter);
				break;
			default:
				showErrorToast();
				break;
			}
		}

	};

	/**
	 * Fetches the suggested keyword list. An IOException leaves list null, which is reported as
	 * code 5.
	 */
	private Runnable keywordrun = new Runnable() {
		public void run() {
			ArrayList<TaoMineProjectsKeyWordBean> list = null;
			try {
				list = jp
						.getTaoMineKeyWordList(HttpUtil
								.getMsg("http://www.projectportal.example/surper/keyword.php"));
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
