/*
 * Lets a logged-in user change their password and nickname. The click listener checks the form on
 * the UI thread, then the `run` Runnable posts the user id, old password, new password and
 * nickname from a worker thread. It passes the parsed reply map to the Handler as message code 1
 * (result "1"), 5 (any other result) or 8 (no map). The Handler always dismisses the progress
 * dialog first, then either finishes with result code 1 or shows a toast.
 */
package com.pelderia;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelderia.bean.UserBean;
import com.pelderia.network.HttpUtil;
import com.pelderia.network.JsonParser;

import java.io.IOException;
import java.util.HashMap;

public class UserEditActivity extends BaseActivity {

	private EditText old_pw;
	private EditText pw_et_1;
	private EditText pw_et_2;
	private EditText nickname_et;
	private JsonParser jp = new JsonParser(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_edit);
		initView();
		initListener();
	}

	private void initView() {
		TextView username_tv = (TextView)findViewById(R.id.username_tv);
		username_tv.setText(getUserName());
		pw_et_1 = (EditText)findViewById(R.id.pw_et_1);
		old_pw = (EditText)findViewById(R.id.old_pw);
		pw_et_2 = (EditText)findViewById(R.id.pw_et_2);
		nickname_et = (EditText)findViewById(R.id.nickname_et);
		
		UserBean ub = UserBean.getInstance();
		// The nickname field starts with the value held in the shared UserBean, so leaving it
		// untouched sends the current nickname back unchanged.
		nickname_et.setText(ub.getNickName());
		
		initProgressDialog(false);
	}
	
	private void initListener(){
		Button reg_btn = (Button)findViewById(R.id.reg_btn);
		reg_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only the three password fields are required; the nickname may be empty. The
				// match test compares untrimmed text while the thread sends trimmed values, so
				// "abc " and "abc" are treated as different here.
				if(old_pw.getText().toString().equals("") || 
					pw_et_1.getText().toString().equals("") || 
						pw_et_2.getText().toString().equals("")){
					showErrorToast("请输入完整的信息");
				} else if(!(pw_et_1.getText().toString().equals(pw_et_2.getText().toString()))){
					showErrorToast("两次密码输入不同");
				} else {
					progress.show();
					// The request runs off the UI thread; the dialog shown just before stays up
					// until the Handler receives one of the three message codes.
					new Thread(run).start();
				}
					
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
				// Result code 1 tells the calling activity that the edit was accepted.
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
				data.put("userid", getLoginUserId());
				data.put("oldpwd", old_pw.getText().toString().trim());
				data.put("newpwd", pw_et_1.getText().toString().trim());
				data.put("nick", nickname_et.getText().toString().trim());
				// The parser receives the raw response together with the stored user name, the new
				// password, the user id and the nickname, the last two trimmed exactly as they
				// were posted.
				retMap = jp.EditUserInfo(HttpUtil.postMsg("https://www.shop-site.example/surper/member/userinfo.php", data), getUserName(),pw_et_1.getText().toString().trim(),getLoginUserId(),nickname_et.getText().toString().trim());
			} catch (IOException e) {
				e.printStackTrace();
			}

			// retMap stays null when postMsg throws IOException, which leads to message 8 and the
			// Handler's generic error toast.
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
}
