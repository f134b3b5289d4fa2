/*
 * Form for sending a review message about the project passed as the "ProjectBean" extra. Three
 * preset text views copy their text into the review box through this activity's onClick. City and
 * area are picked from popup windows whose callbacks fill the matching text views. Submitting
 * checks the name and review, shows a progress dialog and posts the form on a background thread.
 * The handler then finishes the screen on success or shows the server's message or a generic
 * error.
 */
package com.pelderia;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelderia.bean.AreaBean;
import com.pelderia.bean.ProjectBean;
import com.pelderia.network.HttpUtil;
import com.pelderia.network.JsonParser;
import com.pelderia.tool.EvmenixApplication;
import com.pelderia.view.AreaPopupWindow;
import com.pelderia.view.CityPopupWindow;

import java.io.IOException;
import java.util.HashMap;

public class ProjectDetailReviewActivity extends BaseActivity implements View.OnClickListener, CityPopupWindow.SetCityListener, AreaPopupWindow.SetAreaListener {

	private JsonParser jp = new JsonParser();
	private EditText item_review_et;
	private EditText item_name_et;
	private EditText item_phone_et;
	private EditText item_email_et;
	private TextView city_tv;
	private TextView area_tv;
	private ProjectBean pB;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_detail_review);
		initView();
		initListener();
	}

	private void initListener(){
		final Button update_btn = (Button) this.findViewById(R.id.app_btn);
		update_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Only the name and review are required; phone, email, city and area may be sent
				// empty.
				if(!item_name_et.getText().toString().equals("") && !item_review_et.getText().toString().equals("")) {
					// `progress` is created in initView, which onCreate calls before this listener
					// can fire.
					progress.show();
					new Thread(run).start();
				}else{
					ProjectDetailReviewActivity.this.showErrorToast("请输入完整的信息");
				}
			}
			
		});
		
		LinearLayout area_ll = (LinearLayout) this.findViewById(R.id.area_ll);
		LinearLayout city_ll = (LinearLayout) this.findViewById(R.id.city_ll);
		
		area_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	ProjectDetailReviewActivity.this.showAreaPopupWin();
            }
        });
		
		city_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	ProjectDetailReviewActivity.this.showCityPopupWin();
            }
        });
		
		this.BackButtonListener();
	}
	
	private void initView(){
		pB = (ProjectBean) getIntent().getSerializableExtra("ProjectBean");
		TextView item_review_model_1 = (TextView) findViewById(R.id.item_review_model_1);
		TextView item_review_model_2 = (TextView) findViewById(R.id.item_review_model_2);
		TextView item_review_model_3 = (TextView) findViewById(R.id.item_review_model_3);
		this.item_review_et = (EditText) findViewById(R.id.item_review_et);
		this.item_name_et = (EditText) findViewById(R.id.item_name_et);
		this.item_phone_et = (EditText) findViewById(R.id.item_phone_et);
		this.item_email_et = (EditText) findViewById(R.id.item_email_et);
		
		// The activity itself handles these three clicks; its onClick copies the tapped text.
		item_review_model_1.setOnClickListener(this);
		item_review_model_2.setOnClickListener(this);
		item_review_model_3.setOnClickListener(this);
		this.initProgressDialog();
		
		city_tv = (TextView) findViewById(R.id.city_tv);
		area_tv = (TextView) findViewById(R.id.area_tv);

	}
	
	
	/**
	 * 地区选择框
	 */
	private void showCityPopupWin() {
		// The popup is anchored below title_rl, and onCitySet is called back once a city is
		// chosen.
		LinearLayout mPopView = (LinearLayout)((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pinyin_list_popuwin, null);
		CityPopupWindow mPopupWin = new CityPopupWindow(this, mPopView);
		mPopupWin.showAsDropDown(this.findViewById(R.id.title_rl));
		mPopupWin.setOnSetCityListener(this);
		mPopupWin.update();
	}
	

	/**
	 * 街区popWin
	 */
	private void showAreaPopupWin() {
		// Same pattern as the city popup, but the callback is onAreaSet and it uses the plain list
		// layout.
		LinearLayout mPopView = (LinearLayout)((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_popuwin, null);
		AreaPopupWindow mPopupWin = new AreaPopupWindow(this, mPopView);
	    mPopupWin.showAsDropDown(this.findViewById(R.id.title_rl));
	    mPopupWin.setOnSetAreaListener(this);
	    mPopupWin.update();
	}
	
	/**
	 * Runs on the main thread. Code 1 means success and finishes the screen, 5 means the server
	 * refused and its message is shown, and any other code (the runnable sends 8) gives the
	 * default toast.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			progress.dismiss();
			switch(msg.what) {
			case 1:
				HashMap<String, String> retMap = (HashMap<String, String>) msg.obj;
				// Shows the server's "message" value even on success, before closing the screen.
				ProjectDetailReviewActivity.this.showErrorToast(retMap.get("message"));
				ProjectDetailReviewActivity.this.finish();
				break;
			case 5:
				retMap = (HashMap<String, String>) msg.obj;
				ProjectDetailReviewActivity.this.showErrorToast(retMap.get("message"));
				break;
			default:
				showErrorToast();
			}
		}
	};
	
	private Runnable run = new Runnable() {
		public void run() {
			HashMap<String, String> retMap = null;
			try {
				HashMap<String, String> data = new HashMap<String, String>();
				// Reads the EditText and TextView contents from the background thread at send
				// time.
				data.put("username", item_name_et.getText().toString().trim());
				data.put("phone", item_phone_et.getText().toString().trim());
				data.put("email", item_email_et.getText().toString().trim());
				data.put("city", city_tv.getText().toString());
				// The whole-city label is sent as an empty area so that no specific area is
				// submitted.
				data.put("area", area_tv.getText().toString().equals("全城") ? "": area_tv.getText().toString());
				data.put("contentid", pB.getContentID());
				data.put("content", item_review_et.getText().toString().trim());
				data.put("userid", ProjectDetailReviewActivity.this.getLoginUserId());
				
				retMap = ProjectDetailReviewActivity.this.jp
						.updateReview(HttpUtil.postMsg("https://www.service.example/surper/guestbook/post.php",
								data));
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A "result" of "1" means success; a map with any other result is code 5; a null map,
			// left by an IOException, is code 8.
			if (retMap != null && retMap.get("result").equals("1")) {
				handler.sendMessage(handler
						.obtainMessage(1, retMap));
			} else if(retMap != null){
				handler.sendMessage(handler
						.obtainMessage(5, retMap));
			} else {
				handler.sendEmptyMessage(8);
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		// The cast holds because only the three preset TextViews are registered with this
		// listener.
		TextView modelTV = (TextView)v;
		item_review_et.setText(modelTV.getText());
	}

	@Override
	public void onAreaSet(AreaBean ab) {
		area_tv.setText(ab.getAreaName());
	}

	@Override
	public void onCitySet(AreaBean ab) {
		city_tv.setText(ab.getCityName());
		EvmenixApplication mApplication = (EvmenixApplication) getApplicationContext();
		// The chosen city is also stored on the application object; a chosen area is only
		// displayed.
		mApplication.saveCurrentAreaInfo(ab);
	}

}
