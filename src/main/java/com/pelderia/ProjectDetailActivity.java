/*
 * Shows the details of one project received as the serialized "ProjectBean" extra. initView shows
 * a progress dialog and starts projectrun on a new thread. That runnable fetches and parses the
 * details, then posts them to the main-thread handler, which fills the fields or shows an error
 * toast. The star button saves the project to local favourites through DBReq. The call button
 * dials the loaded phone numbers, and the apply button opens either the login screen or the review
 * form. initView must run before initListener because the listeners read `pB`.
 */
package com.pelderia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelderia.bean.ProjectBean;
import com.pelderia.bean.ProjectDetailBean;
import com.pelderia.data.DBReq;
import com.pelderia.network.HttpUtil;
import com.pelderia.network.JsonParser;

import java.io.IOException;
import java.util.HashMap;

public class ProjectDetailActivity extends BaseActivity {

	private TextView project_phone_tv;
	private TextView project_feature_tv;
	private TextView project_detail_tv;
	private TextView item_tv_6;
	private TextView item_tv_5;
	private TextView item_tv_4;
	private TextView item_tv_3;
	private TextView item_tv_2;
	private TextView item_tv_1;
	private JsonParser jp = new JsonParser();
	private ProjectBean pB;
	/**
	 * Stays null until the handler receives message 1, so the call button does nothing before the
	 * details load.
	 */
	private ProjectDetailBean projectDetailBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_detail);

		initView();
		initListener();
	}

	private void initView() {
		// The extra must be present; the title, the favourite check and the request all read `pB`
		// without a null check.
		pB = (ProjectBean) getIntent().getSerializableExtra("ProjectBean");
		this.project_phone_tv = (TextView) this.findViewById(R.id.project_phone_tv);
		this.project_feature_tv = (TextView) this.findViewById(R.id.project_feature_tv);
		this.project_detail_tv = (TextView) this.findViewById(R.id.project_detail_tv);
		this.item_tv_6 = (TextView) this.findViewById(R.id.item_tv_6);
		this.item_tv_5 = (TextView) this.findViewById(R.id.item_tv_5);
		this.item_tv_4 = (TextView) this.findViewById(R.id.item_tv_4);
		this.item_tv_3 = (TextView) this.findViewById(R.id.item_tv_3);
		this.item_tv_2 = (TextView) this.findViewById(R.id.item_tv_2);
		this.item_tv_1 = (TextView) this.findViewById(R.id.item_tv_1);

		this.item_tv_1.setText(pB.getTitle());
		
		// The dialog is created and shown before the thread starts; the handler dismisses it on
		// either outcome.
		this.initProgressDialog();
		progress.show();
		new Thread(projectrun).start();
	}

	private void initListener() {
		final Button title_right = (Button) this.findViewById(R.id.title_right);
		// The star icon shows whether this contentID was already saved when the screen opened.
		title_right.setBackgroundResource(DBReq.getInstance(ProjectDetailActivity.this).CheckJobExist(pB.getContentID()) ? R.drawable.tab_star_2 : R.drawable.tab_star_1);
		title_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Checks again on each click so the same project is never added twice; a repeat
				// click only shows a toast.
				if(DBReq.getInstance(ProjectDetailActivity.this).CheckJobExist(pB.getContentID())){
					showErrorToast("已经收藏过了");
				} else {
					DBReq.getInstance(ProjectDetailActivity.this).addJob(pB);
					showErrorToast("收藏成功");
					title_right.setBackgroundResource(R.drawable.tab_star_2);
				}
			}
			
		});
		
		final TextView project_call_tv = (TextView) this.findViewById(R.id.project_call_tv);
		project_call_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(projectDetailBean != null) {
					// The phone field is comma-separated; "123,456" yields two entries and a
					// chooser dialog, while a value with no comma yields one entry and a direct
					// call.
					final String[] phones = projectDetailBean.getPhone().split("\\,");
					ProjectDetailActivity.this.call(phones);
				}
			}
		});
		
		final Button app_btn = (Button) this.findViewById(R.id.app_btn);
		app_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i;
				// A null user id means nobody is logged in, so the login screen opens without the
				// bean extra.
				if (ProjectDetailActivity.this.getLoginUserId() == null) {
					i = new Intent(ProjectDetailActivity.this,
							UserLoginActivity.class);
				} else {
					i = new Intent(ProjectDetailActivity.this,
							ProjectDetailReviewActivity.class);
					i.putExtra("ProjectBean", pB);
				}
				ProjectDetailActivity.this.startActivity(i);
			}
		});

		// 返回
		this.BackButtonListener();
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread where
	 * views may be updated.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			progress.dismiss();
			// Code 1 carries the parsed bean; any other code, including the 5 sent by projectrun,
			// shows the default error toast.
			switch (msg.what) {
			case 1:
				projectDetailBean = (ProjectDetailBean) msg.obj;
				project_phone_tv.setText(projectDetailBean.getPhone());
				project_detail_tv.setText(projectDetailBean.getDescription());
				project_feature_tv.setText(projectDetailBean.getAdvantage());
				item_tv_6.setText(projectDetailBean.getWebsite());
				item_tv_5.setText(projectDetailBean.getJoinement());
				item_tv_4.setText(projectDetailBean.getInvest());
				item_tv_3.setText(projectDetailBean.getArea());
				item_tv_2.setText(projectDetailBean.getTrand());
				
				break;
			default:
				showErrorToast();
			}
		}
	};

	private Runnable projectrun = new Runnable() {
		public void run() {
			// This local variable shadows the field, so the background thread never writes the
			// shared field; only the handler does.
			ProjectDetailBean projectDetailBean = null;
			try {
				HashMap<String, String> data = new HashMap<String, String>();
				// contentid and model are encoded by HttpUtil.getData and appended as the query
				// string.
				data.put("contentid", pB.getContentID()+"");
				data.put("model", "project");
				projectDetailBean = ProjectDetailActivity.this.jp.getProjectsDetail(HttpUtil
						.getMsg("http://www.service.example/surper/show.php?"
								+ HttpUtil.getData(data)));
			} catch (IOException e) {
				// An IOException leaves the bean null, which leads to message 5 below.
				e.printStackTrace();
			}
			if (projectDetailBean != null) {
				handler.sendMessage(handler
						.obtainMessage(1, projectDetailBean));
			} else {
				handler.sendEmptyMessage(5);
			}
		}
	};

	
	private void call(final String[] phones) {
		// With one number it dials directly with ACTION_CALL; otherwise the dialog's selected
		// index chooses the number.
		if(phones.length == 1) {
			Uri uri = Uri.parse("tel:"+phones[0]);
			Intent intent = new Intent(Intent.ACTION_CALL, uri);
			startActivity(intent);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(ProjectDetailActivity.this);
			Dialog dialog = builder.setCancelable(true)
					.setTitle("选择呼入号码")
					.setItems(phones, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Uri uri = Uri.parse("tel:"+phones[which]);
							Intent intent = new Intent(Intent.ACTION_CALL, uri);
							startActivity(intent);
							dialog.dismiss();
						}
						
					}).create();
			
			dialog.show();
		}
	}

	

}
