/*
 * Root screen. It hosts sub-activities inside a FrameLayout through LocalActivityManager, switched
 * by a RadioGroup, beneath a SlidingMenu whose items either select a radio tab or open other
 * screens. It also initializes ShareSDK and push and starts PollingService. It registers with the
 * application for unread-count callbacks that toggle two badge icons, and unregisters in
 * onDestroy. HomeActivity reaches back through the public menu field to change the touch mode.
 */
package com.pelderia;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.igexin.sdk.PushManager;
import com.pelderia.bean.UserBean;
import com.pelderia.tool.EvmenixApplication;
import com.pelderia.view.BackLinearLayout;
import com.pelderia.view.UserPopupWindow;
import com.slidingmenu.lib.SlidingMenu;

public class MainActivity extends ActivityGroup implements UserPopupWindow.UserClickListener,
		BackLinearLayout.MenuClickListener, EvmenixApplication.MineMessageRunFinishListener,
		EvmenixApplication.ReviewRunFinishListener {
	private RadioGroup rgOperator;
	public SlidingMenu menu;
	private ImageView unread_iv_review,unread_iv;
	private long exitTime = 0; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ShareSDK.initSDK(this);
		// Push is initialized with the application context, not with this activity instance.
		PushManager.getInstance().initialize(getApplicationContext());
		findView();
		initMenu();
		initListener();

		// Runs after findView, so this activity is already registered as a listener when the
		// message fetch is requested.
		getMineMessages();
		startService(new Intent(this, PollingService.class));
	}
	
	/**
	 * 获取个人消息
	 */
	private void getMineMessages() {
		EvmenixApplication app = (EvmenixApplication) getApplication();
		// A null user id means no one is logged in, so no fetch is made.
		if (UserBean.getInstance().getUserid() != null) {
			app.getMineMessages();
		}
	}
	
	private void initListener() {
		Button title_left = (Button) findViewById(R.id.title_left);
		title_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Opens or closes the side menu depending on its current state.
				menu.toggle();
			}
		});
		
		Button title_right = (Button) findViewById(R.id.title_right);
		title_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				initmPopupWindowView(view);
			}
			

		});
	
	}
	
	private void initMenu() {
		menu = new SlidingMenu(this);
		// Full-screen mode matches the home tab shown at startup. HomeActivity and tab selection
		// change it later.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

		BackLinearLayout menuLinearLayout = new BackLinearLayout(this);
		// Clicks on menu items are routed to onMenuClick.
		menuLinearLayout.setOnMenuClickListener(this);
		menu.setMenu(menuLinearLayout);
	}

	private void findView() {
        EvmenixApplication app = (EvmenixApplication) getApplication();
        app.setOnMineMessageRunFinishListener(this);
        app.setOnReviewRunFinishListener(this);
        unread_iv_review = (ImageView) findViewById(R.id.unread_iv_review);
		unread_iv = (ImageView) findViewById(R.id.unread_iv);
		final FrameLayout container = (FrameLayout) findViewById(R.id.container);
		rgOperator = (RadioGroup) findViewById(R.id.rgOperator);
		
		final TextView title = (TextView) findViewById(R.id.title);
		
		rgOperator.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// The ids rdo1 to rdo5 name each sub-activity to the manager.
				LocalActivityManager manager = getLocalActivityManager();
				Window subActivity = null;
				// The container is cleared first, so only the selected tab's window is shown.
				container.removeAllViews();
				Intent intent = null;
				switch (checkedId) {
				case R.id.rdo1:
					title.setText("" + getResources().getString(R.string.app_name));
					intent = new Intent(MainActivity.this, HomeActivity.class);
					subActivity = manager.startActivity("rdo1", intent);
					break;
				case R.id.rdo2:
					// Tabs 2, 3 and 5 force full-screen menu mode. Tab 1 leaves the mode to
					// HomeActivity, and tab 4 keeps whatever mode was set last.
					MenuEnable(true);
					title.setText("项目分类");
					intent = new Intent(MainActivity.this, ProjectclassActivity.class);
					subActivity = manager.startActivity("rdo2", intent);
					break;
					
					
				case R.id.rdo3:
					MenuEnable(true);
					title.setText("淘项目");
					intent = new Intent(MainActivity.this, TaoProjectActivity.class);
					subActivity = manager.startActivity("rdo3", intent);
					break;
				case R.id.rdo4:
					title.setText("创富学堂");
					intent = new Intent(MainActivity.this, SchoolActivity.class);
					subActivity = manager.startActivity("rdo4", intent);
					break;
				case R.id.rdo5:
					MenuEnable(true);
					title.setText("我的财富");
					intent = new Intent(MainActivity.this, MineActivity.class);
					subActivity = manager.startActivity("rdo5", intent);
					break;

				default:
					break;
				}
				container.addView(subActivity.getDecorView());

			}
		});

		// Shows the home tab at startup under the same rdo1 id that the listener uses.
		container.addView(getLocalActivityManager()
				.startActivity("rdo1", new Intent(this, HomeActivity.class))
				.getDecorView());

	}
	
	private void MenuEnable(boolean enable) {
		if (enable) {
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		} else {
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		} 
	}


	/**
	 * 初始化mPopupWindow对象
	 */
	private void initmPopupWindowView(View anchor) {
		// 获取自定义布局文件的视图
		LinearLayout customView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.popup_window_user, null, false);
		// 创建PopupWindow实例,宽度和高度取测量值
		customView.measure(0, 0);
		// The measure call above with unspecified specs (0, 0) gives the layout's natural size,
		// which becomes the popup size.
		UserPopupWindow mPopupWindow = new UserPopupWindow(this, customView,
				customView.getMeasuredWidth(), customView.getMeasuredHeight());
		mPopupWindow.setOnUserClickListener(this);
		View v = findViewById(R.id.title_rl);
		// The popup is anchored below the title bar and shifted right by the bar's full measured
		// width.
		mPopupWindow.showAsDropDown(v, v.getMeasuredWidth(), 0);
	}

	@Override
	public void onUserClick(int position) {
		// Options 0 and 1 send a logged-out user to the login screen instead. Option 3 only calls
		// the application's clean method.
		Intent i = new Intent();
		switch (position) {

		case 0:
			i.setClass(this, UserBean.getInstance().getUserid() == null  ?
					UserLoginActivity.class : UserEditActivity.class);
			startActivity(i);
			break;

		case 1:
			i.setClass(this, UserBean.getInstance().getUserid() == null ?
					UserLoginActivity.class : MineMessageActivity.class);
			startActivity(i);
			break;
		case 2:
			i.setClass(this, MinePushActivity.class);
			startActivity(i);
			break;
		case 3:
			EvmenixApplication mApp = (EvmenixApplication) getApplication();
			mApp.clean();
			break;
		}
	}

	@Override
	public void onMenuClick(View v) {
		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.item_home:
			menu.toggle(true);
			// Checking a radio button fires the RadioGroup listener, so menu items for the five
			// tabs reuse the same content-switching path.
			rgOperator.check(R.id.rdo1);
			break;

		case R.id.item_project_class:
			menu.toggle(true);
			rgOperator.check(R.id.rdo2);
			break;

		case R.id.item_tao:
			menu.toggle(true);
			rgOperator.check(R.id.rdo3);
			break;

		case R.id.item_school:
			menu.toggle(true);
			rgOperator.check(R.id.rdo4);
			break;

		case R.id.item_mine_money:
			menu.toggle(true);
			rgOperator.check(R.id.rdo5);
			break;

		case R.id.item_opinion:
			i.setClass(this, MineOpinionActivity.class);
			startActivity(i);
			break;

		case R.id.item_exit:
			// Exit finishes this group activity.
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * A second Back within 2000 ms of the toast falls through to the normal back action.
	 */
	@Override
	public void onBackPressed() {
		// 判断用户是否是两秒内连续点击了两次Back事件
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			// 大于2000ms则认为是误操作，使用Toast进行提示
			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
			// 并记录下本次点击Back事件时的系统时间
			exitTime = System.currentTimeMillis();
	    } else {
		    // 小于2000ms则认为是用户确实希望退出程序-调用父类方法finish()
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Both listeners are removed so the application no longer calls back into this destroyed
		// activity.
		ShareSDK.stopSDK(this);
		EvmenixApplication app = (EvmenixApplication) getApplication();
        app.removeOnMineMessageRunFinishListener(this);
        app.removeOnReviewRunFinishListener(this);
		super.onDestroy();
	}
	
	@Override
	public void onMineMessageRunFinished(int unReadCount) {
		// The badge is hidden only for a count of exactly 0, so any other value, including a
		// negative one, shows it.
		unread_iv.setVisibility(unReadCount == 0 ? View.GONE : View.VISIBLE);
	}
	
    @Override
	public void onReviewRunFinished(int unReadCount) {
		unread_iv_review.setVisibility(unReadCount == 0 ? View.GONE : View.VISIBLE);
    }

}
