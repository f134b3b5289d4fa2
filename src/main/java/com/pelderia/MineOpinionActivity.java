/*
 * Sends the feedback text typed by the user to the server and reports the reply. A button tap with
 * non-blank text shows the progress dialog and starts the request on a background thread. The
 * handler then shows the server's message and closes the screen on success, shows the message and
 * stays open on rejection, or shows a generic error when no reply arrived.
 */
package com.pelderia;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelderia.network.HttpUtil;
import com.pelderia.network.JsonParser;

import java.io.IOException;
import java.util.HashMap;

/**
 * 意见反馈
 * 
 */
public class MineOpinionActivity extends BaseActivity {
	private EditText review_et;
	/**
	 * Built with this activity as its argument, unlike the parsers on the other screens here.
	 */
	private JsonParser jp = new JsonParser(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_opinion);
		initView();
		initListener();
	}

	private void initView() {

		initProgressDialog();
		review_et = (EditText) findViewById(R.id.review_et);
	}

	private void initListener() {
		Button update_btn = (Button) findViewById(R.id.update_btn);
		update_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 判断输入是否为空
				if (!review_et.getText().toString().trim().equals("")) {
					progress.show();
					new Thread(run).start();
				}
			}

		});
		BackButtonListener();
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Dismissed first, so the dialog closes for every result code.
			progress.dismiss();
			switch (msg.what) {
			case 1:
				// 提交成功，显示返回信息
				HashMap<String, String> retMap = (HashMap<String, String>) msg.obj;
				showErrorToast(retMap.get("message"));
				// Only success closes the screen; after a rejection the text stays so it can be
				// edited and sent again.
				finish();
				break;
			case 5:
				retMap = (HashMap<String, String>) msg.obj;
				showErrorToast(retMap.get("message"));
				break;
			// Reached by code 8, which run sends when no reply map was produced.
			default:
				showErrorToast();
				break;
			}
		}
	};

	private Runnable run = new Runnable() {

		@Override
		public void run() {
			HashMap<String, String> retMap = null;
			try {
				HashMap<String, String> data = new HashMap<String, String>();
				// Read on the worker thread when the request is built, and trimmed, so leading and
				// trailing spaces are never sent.
				data.put("content", review_et.getText().toString().trim());

				retMap = jp.updateReview(HttpUtil.getMsg("http://www.server.example/surper/opinion.php?" + HttpUtil.getData(data)));
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Only a result value of "1" counts as success. Code 5 means the server replied but
			// rejected the feedback (or its reply could not be read), and its message is shown.
			// Code 8 means there was no reply.
			if (retMap != null && retMap.get("result").equals("1")) {
				handler.sendMessage(handler.obtainMessage(1, retMap));
			} else if (retMap != null) {
				handler.sendMessage(handler.obtainMessage(5, retMap));
			} else {
				handler.sendEmptyMessage(8);
			}
		}
	};
}
