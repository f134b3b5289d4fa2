/*
 * Base for the app's content layouts: holds the hosting context and gives subclasses a loading
 * dialog, short error toasts and image-display options. Subclasses must supply onStop and
 * onRestart.
 */
package com.pelderia.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelderia.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 所有布局基类
 */
abstract public class BaseLinearLayout extends LinearLayout {
	public ProgressDialog progress;
	public Context mContext;

	public BaseLinearLayout(Context context) {
		super(context);
		mContext = context;
	}

	public abstract void onStop();

	public abstract void onRestart();

	public void initProgressDialog() {
		initProgressDialog(true);
	}

	/**
	 * Only builds the dialog and stores it in progress; nothing here shows it, so callers must
	 * call this before using progress and show it themselves. The no-argument version makes it
	 * cancelable.
	 */
	public void initProgressDialog(boolean cancel) {
		progress = new ProgressDialog(mContext);
		progress.setTitle("提示");
		progress.setMessage("正在加载,请等待...");
		progress.setCancelable(cancel);
	}

	public void showErrorToast() {
		Toast.makeText(mContext.getApplicationContext(), "没有查询到信息",
				Toast.LENGTH_SHORT).show();
	}
	
	public void showErrorToast(String err) {
		Toast.makeText(mContext.getApplicationContext(), err,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Each call builds a new options object; the loading, empty-URL and failure cases all use one
	 * placeholder drawable.
	 */
	public DisplayImageOptions initImageLoader() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.white_single_rect)
				.showImageForEmptyUri(R.drawable.white_single_rect)
				.showImageOnFail(R.drawable.white_single_rect)
				.cacheInMemory(true)//设置下载的图片是否缓存在内存中
				.cacheOnDisc(false)//设置下载的图片是否缓存在SD卡中
				.displayer(new RoundedBitmapDisplayer(0))// 圆角半径为0
				.build();
	}
}
