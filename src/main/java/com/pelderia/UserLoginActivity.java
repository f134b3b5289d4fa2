/*
 * Signs a user in either with name and password or through a QZone account via ShareSDK. Both
 * paths run a Runnable on a worker thread that calls the member server and parses the reply with
 * JsonParser. The Runnable posts code 1, 5 or 8 to the shared Handler, which closes the progress
 * dialog and then either finishes with result 1 or shows a toast. On the QZone path, otherID and
 * otherName are filled before runFromOtherApp is started, either from a still-valid stored
 * authorization or in onComplete. Registration is opened for a result so that a successful sign-up
 * also closes this screen.
 */
package com.pelderia;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qzone.QZone;

import com.pelderia.network.HttpUtil;
import com.pelderia.network.JsonParser;

import java.io.IOException;
import java.util.HashMap;

// 登陆界面
public class UserLoginActivity extends BaseActivity implements PlatformActionListener{
	private EditText user_name_et;
	private EditText user_pw_et;
	private JsonParser jp = new JsonParser(this);
	/**
	 * Written by authorize or onComplete immediately before runFromOtherApp is started; that
	 * Runnable reads them to build its query.
	 */
	private String otherID;
	private String otherName = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login);
		initView();
		initListener();
	}

	private void initView(){
		user_name_et = (EditText)findViewById(R.id.user_name_et);
		user_pw_et = (EditText)findViewById(R.id.user_pw_et);
		TextView lost_password = (TextView)findViewById(R.id.lost_password);
		lost_password.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		initProgressDialog(false);
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// UserRegActivity sets result 1 on success; forwarding it and finishing gives the caller
		// the same outcome as a normal login.
		if(resultCode == 1){
			setResult(1, null);
			finish();
		}
	}
	
	private void initListener() {
		Button login_btn = (Button)findViewById(R.id.login_btn);
		login_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// No local check for empty fields here; whatever the server returns decides
				// between message 1 and 5.
				progress.show();
				new Thread(run).start();
			}
		});
		Button free_sign = (Button)findViewById(R.id.reg_btn);
		free_sign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(UserLoginActivity.this,UserRegActivity.class);
				startActivityForResult(i, 1);
			}
		});
		LinearLayout share_login = (LinearLayout)findViewById(R.id.share_login);
		share_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				progress.show();
				// The dialog is closed by the Handler, by onCancel or onError, or by onComplete
				// when no user id is available.
				authorize();
			}
		});
		BackButtonListener();
	}
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			progress.dismiss();
			switch (msg.what) {
			case 1:
				HashMap<String, String> retMap = (HashMap<String, String>) msg.obj;
				showErrorToast(retMap.get("message"));
				setResult(1);
				finish();
				break;
			case 5:
				retMap = (HashMap<String, String>) msg.obj;
				showErrorToast(retMap.get("message"));
				break;
			default:
				showErrorToast();
				break;
			}
		}
	};

	private Runnable run = new Runnable() {

		public void run() {
			HashMap<String, String> retMap = null;
			try {
				HashMap<String,String> data = new HashMap<String,String>();
				data.put("loginname", user_name_et.getText().toString().trim());
				data.put("loginpwd", user_pw_et.getText().toString().trim());
				// Name and password are trimmed both in the posted form and in the values handed
				// to the parser.
				retMap = jp.userLogin(HttpUtil.postMsg("https://www.shop-site.example/surper/member/login.php", data),user_name_et.getText().toString().trim(),user_pw_et.getText().toString().trim());
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (retMap!= null && retMap.get("result").equals("1")) {
				handler.sendMessage(handler.obtainMessage(
						1, retMap));
			}
			else if(retMap != null){
				handler.sendMessage(handler.obtainMessage(
						5, retMap));
			}
			else {
				handler.sendEmptyMessage(8);
			}
		}
	};
	
	private Runnable runFromOtherApp = new Runnable() {

		public void run() {
			HashMap<String, String> retMap = null;

			try {
				HashMap<String,String> data = new HashMap<String,String>();
				data.put("nickname", otherName);
				data.put("id", otherID);
				// Unlike the password login, the fields are encoded into the query string by
				// HttpUtil.getData and sent with a GET request.
				retMap = jp.userLoginFromOtherApp(HttpUtil.getMsg("http://www.shop-site.example/surper/member/loginw.php?"+HttpUtil.getData(data)));
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			if (retMap != null && retMap.get("result").equals("1")) {
				handler.sendMessage(handler.obtainMessage(
						1, retMap));
			}
			else if(retMap != null){
				handler.sendMessage(handler.obtainMessage(
						5, retMap));
			}
			else {
				handler.sendEmptyMessage(8);
			}
		}
	};
	
	private Runnable runFromOtherAppOnUIThread = new Runnable() {

		public void run() {
			
		}
	};
	
	private void authorize() {
		Platform plat = ShareSDK.getPlatform(UserLoginActivity.this, QZone.NAME);
		if (plat != null) {
			// A valid stored authorization that has a user id skips the platform's authorization
			// step and signs in with the cached identity and name.
			if (plat.isValid()) {
				String userId = plat.getDb().getUserId();
				if (userId != null) {
					otherID = userId;
					otherName = plat.getDb().getUserName();
					progress.show();
					new Thread(runFromOtherApp).start();
					return;
				}
			}
			// Otherwise this activity becomes the listener, so the result of showUser arrives in
			// onComplete, onError or onCancel.
			plat.setPlatformActionListener(this);
			plat.SSOSetting(true);
			plat.showUser(null);
		}
	}
	
	public void onCancel(Platform platform, int action) {
		progress.dismiss();
	}
	
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> userInfo) {
		String userId = platform.getDb().getUserId();
		if (userId != null) {
			otherID = userId;
			// The nickname comes from the returned user-info map under "nickname", not from the
			// platform's stored name.
			otherName = userInfo.get("nickname").toString();
			new Thread(runFromOtherApp).start();
		} else {
			// Without a user id no server request is made, so the dialog must be dismissed here.
			showErrorToast("账号获取失败");
			progress.dismiss();
		}
	}

	public void onError(Platform platform, int action, Throwable throwable) {
		showErrorToast("账号获取失败");
		progress.dismiss();
	}

}
