/*
 * Lets the user pick an investment range and a project category, then opens
 * SearchProjectListActivity with their ids. On creation a progress dialog is shown and two threads
 * fetch the range list and the category list. The handler builds one radio button per range and
 * fills up to eight fixed category buttons. The two category groups act as one set. Each selection
 * updates currentClassID or currentMoneyID, and the apply button passes them on as the catid and
 * invest extras. Message 1 carries ranges, 2 categories and 5 a failure.
 */
package com.pelderia;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelderia.bean.ProjectClassBean;
import com.pelderia.bean.TaoMineProjectsMoneyBean;
import com.pelderia.network.HttpUtil;
import com.pelderia.network.JsonParser;

import java.io.IOException;
import java.util.ArrayList;

public class TaoMineProjectActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {

	private RadioGroup fav_radiogroup_1, fav_radiogroup_2, money_rg;
	private JsonParser jp = new JsonParser();
	/**
	 * Its order matches the buttons that reSetRadioGroup adds, which is what lets onCheckedChanged
	 * turn a button position into a range id.
	 */
	private ArrayList<TaoMineProjectsMoneyBean> moneyList;
	/**
	 * Used by getCurrentClassID to map a button's title back to its category id.
	 */
	private ArrayList<ProjectClassBean> classList;

	/**
	 * Both stay empty until the user picks; the apply button sends whatever is current, empty
	 * strings included.
	 */
	private String currentClassID = "", currentMoneyID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tao_mine_project);
		initView();
		initListener();
	}

	private void initView() {
		fav_radiogroup_1 = (RadioGroup) findViewById(R.id.fav_radiogroup_1);
		fav_radiogroup_2 = (RadioGroup) findViewById(R.id.fav_radiogroup_2);
		money_rg = (RadioGroup) findViewById(R.id.money_rg);
		initProgressDialog();
		progress.show();
		new Thread(moneyrun).start();
		// The two fetches run in parallel, and their replies may arrive in either order.
		new Thread(classrun).start();
	}

	private void initListener() {
		Button app_btn = (Button) findViewById(R.id.app_btn);
		app_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(TaoMineProjectActivity.this,
						SearchProjectListActivity.class);
				i.putExtra("catid", currentClassID);
				i.putExtra("invest", currentMoneyID);
				startActivity(i);
			}
		});

		money_rg.setOnCheckedChangeListener(this);
		fav_radiogroup_1.setOnCheckedChangeListener(this);
		fav_radiogroup_2.setOnCheckedChangeListener(this);
		BackButtonListener();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// the two category groups act as one: checking in one clears the other
		if (group.equals(fav_radiogroup_1)) {
			// The category id is found from the button's text, because the fixed buttons carry no
			// server id.
			RadioButton tempButton = (RadioButton) findViewById(checkedId);
			currentClassID = getCurrentClassID(tempButton.getText().toString());
			// Clearing the other group fires its listener with id -1, for which findViewById finds
			// no button. Detaching the listener first keeps that call out of onCheckedChanged.
			fav_radiogroup_2.setOnCheckedChangeListener(null);
			fav_radiogroup_2.check(-1);
			fav_radiogroup_2.setOnCheckedChangeListener(this);
		} else if (group.equals(fav_radiogroup_2)) {
			RadioButton tempButton = (RadioButton) findViewById(checkedId);
			currentClassID = getCurrentClassID(tempButton.getText().toString());
			fav_radiogroup_1.setOnCheckedChangeListener(null);
			fav_radiogroup_1.check(-1);
			fav_radiogroup_1.setOnCheckedChangeListener(this);
		} else {
			// Only the range group reaches this branch. Its buttons were added in moneyList order,
			// so the child index equals the list index: the third button gives index 2 and reads
			// moneyList.get(2).
			RadioButton tempButton = (RadioButton) findViewById(checkedId);
			int selectedIndex = group.indexOfChild(tempButton);
			currentMoneyID = moneyList.get(selectedIndex).getMoneyID();
		}
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Dismissed on every message, so whichever of the two replies arrives first closes the
			// dialog.
			progress.dismiss();
			switch (msg.what) {
			case 1:
				moneyList = (ArrayList<TaoMineProjectsMoneyBean>) msg.obj;
				reSetRadioGroup(moneyList);
				break;
			case 2:
				classList = (ArrayList<ProjectClassBean>) msg.obj;
				reSetClassGrid(classList);
				break;
			default:
				showErrorToast();
				break;
			}
		}

	};

	/**
	 * Fetches the range list. An IOException leaves the result null, which is sent as code 5.
	 */
	private Runnable moneyrun = new Runnable() {
		public void run() {
			ArrayList<TaoMineProjectsMoneyBean> moneyList = null;
			try {
				String url = "http://www.projectportal.example/surper/invest.php";
				String jsonstring = HttpUtil.getMsg(url);
				moneyList = jp.getTaoMineProjectsMoney(jsonstring);
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (moneyList != null) {
				handler.sendMessage(handler.obtainMessage(1, moneyList));
			} else {
				handler.sendEmptyMessage(5);
			}
		}
	};

	/**
	 * Fetches the category list, with the same null-to-code-5 rule as moneyrun.
	 */
	private Runnable classrun = new Runnable() {
		public void run() {
			ArrayList<ProjectClassBean> classList = null;
			try {
				String url = "http://www.projectportal.example/surper/intrigued.php";
				String jsonstring = HttpUtil.getMsg(url);
				classList = jp.getTaoMineProjectsClassList(jsonstring);
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (classList != null) {
				handler.sendMessage(handler.obtainMessage(2, classList));
			} else {
				handler.sendEmptyMessage(5);
			}
		}
	};

	/**
	 * Removes the old buttons first so that a repeated reply does not duplicate them. Each
	 * inflated button gets 15-pixel left and right margins and joins the group in list order.
	 */
	private void reSetRadioGroup(ArrayList<TaoMineProjectsMoneyBean> moneyList) {
		money_rg.removeAllViews();
		RadioButton tempButton;
		for (int i = 0; i < moneyList.size(); i++) {
			tempButton = (RadioButton) LayoutInflater.from(this).inflate(
					R.layout.radiobutton_tao_mine_project, null);
			tempButton.setText(moneyList.get(i).getMoneyTitle());
			RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
					RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
			lp.setMargins(15, 0, 15, 0);
			money_rg.addView(tempButton, lp);
		}
	}

	/**
	 * Fills the eight fixed category buttons from the front of classList. With 5 categories,
	 * buttons 1 to 5 get names and become visible while 6 to 8 keep their layout state; categories
	 * past the eighth are not shown.
	 */
	protected void reSetClassGrid(ArrayList<ProjectClassBean> classList) {
		RadioButton fav_radiobtn_1, fav_radiobtn_2, fav_radiobtn_3, fav_radiobtn_4, fav_radiobtn_5, fav_radiobtn_6, fav_radiobtn_7, fav_radiobtn_8;
		fav_radiobtn_1 = (RadioButton) findViewById(R.id.fav_radiobtn_1);
		fav_radiobtn_2 = (RadioButton) findViewById(R.id.fav_radiobtn_2);
		fav_radiobtn_3 = (RadioButton) findViewById(R.id.fav_radiobtn_3);
		fav_radiobtn_4 = (RadioButton) findViewById(R.id.fav_radiobtn_4);
		fav_radiobtn_5 = (RadioButton) findViewById(R.id.fav_radiobtn_5);
		fav_radiobtn_6 = (RadioButton) findViewById(R.id.fav_radiobtn_6);
		fav_radiobtn_7 = (RadioButton) findViewById(R.id.fav_radiobtn_7);
		fav_radiobtn_8 = (RadioButton) findViewById(R.id.fav_radiobtn_8);

		int length = 8;
		if (classList.size() < 8) {
			length = classList.size();
		}

		for (int i = 0; i < length; i++) {
			switch (i) {
			case 0:
				setRadioButton(fav_radiobtn_1, classList.get(i).getCatname());
				break;
			case 1:
				setRadioButton(fav_radiobtn_2, classList.get(i).getCatname());
				break;
			case 2:
				setRadioButton(fav_radiobtn_3, classList.get(i).getCatname());
				break;
			case 3:
				setRadioButton(fav_radiobtn_4, classList.get(i).getCatname());
				break;
			case 4:
				setRadioButton(fav_radiobtn_5, classList.get(i).getCatname());
				break;
			case 5:
				setRadioButton(fav_radiobtn_6, classList.get(i).getCatname());
				break;
			case 6:
				setRadioButton(fav_radiobtn_7, classList.get(i).getCatname());
				break;
			case 7:
				setRadioButton(fav_radiobtn_8, classList.get(i).getCatname());
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Making the button visible is what reveals a filled slot.
	 */
	private void setRadioButton(RadioButton button, String title) {
		button.setText(title);
		button.setVisibility(View.VISIBLE);
	}

	/**
	 * Searches classList for the name in order, and the first match wins. A title with no match
	 * gives the empty string, and classList must already be loaded.
	 */
	private String getCurrentClassID(String title) {
		String catid = "";
		for (int i = 0; i < classList.size(); i++) {
			if (title.equals(classList.get(i).getCatname())) {
				catid = classList.get(i).getCatid();
				break;
			}
		}
		return catid;
	}
}
