/*
 * Shared helpers for activities: a loading dialog kept in the public progress field, short toasts,
 * a back-button binding, read access to the UserBean singleton's user fields, image display
 * options and keyboard hiding. The progress field stays null until initProgressDialog is called,
 * so subclasses must call it before using the dialog.
 */
package com.pelderia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.pelderia.bean.UserBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class BaseActivity extends Activity {
	
	public ProgressDialog progress;

	/**
	 * 初始化加载框，默认可以取消
	 */
	public void initProgressDialog() {
		// Delegates with cancel set to true, so the user can dismiss the dialog.
		initProgressDialog(true);
	}
	
	/**
	 * 初始化加载框，是否可以取消
	 */
	public void initProgressDialog(boolean cancel) {
		// Each call replaces any earlier dialog instance held in progress.
		progress = new ProgressDialog(this);
		progress.setTitle("提示");
		progress.setMessage("正在加载,请等待...");
		progress.setCancelable(cancel);
	}
	/**
	 * 显示提示框
	 */
	public void showErrorToast() {
		// The application context is used, so the toast holds no reference to this activity.
		Toast.makeText(getApplicationContext(), "没有查询到信息", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 显示提示框
	 */
	public void showErrorToast(String err) {
		Toast.makeText(getApplicationContext(), err, Toast.LENGTH_SHORT).show();
	}
	

	/**
	 * 设置返回按钮监听
	 */
	public void BackButtonListener(){
		// The current layout must contain a Button with id back, so call this only after
		// setContentView.
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
	
    /**
     * 获取用户名称
     */
    public String getUserName () {
    	// Reads the process-wide UserBean singleton, so the value reflects whatever login data was
    	// last stored there.
    	return UserBean.getInstance().getUserName();
    }
    
    /**
     * 获取用户联系方式
     */
    public String getUserPhone () {
    	return UserBean.getInstance().getMobilephone();
    }
    
    /**
     * 获取用户ID
     */
    public String getLoginUserId () {
    	return UserBean.getInstance().getUserid();
    }
    
	/**
	 * 初始化异步图片加载loader
	 */
    public DisplayImageOptions initImageLoader() {
		// One placeholder drawable covers loading, an empty URI and failure. Images are cached
		// only in memory, and the rounded displayer's radius of 0 gives square corners.
		return new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.white_single_rect)
		.showImageForEmptyUri(R.drawable.white_single_rect)
		.showImageOnFail(R.drawable.white_single_rect)
		.cacheInMemory(true)
		.cacheOnDisc(false)
		.displayer(new RoundedBitmapDisplayer(0))
		.build();
    }
    
    /**
     * 隐藏输入键盘
     */
    public void hideKeyboard() {
    	((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus()
    			.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);     
    }
	
}
