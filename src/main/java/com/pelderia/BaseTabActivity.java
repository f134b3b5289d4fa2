/*
 * Adds a double-press exit guard. The first Back press shows a toast and records the time, and a
 * second press within 2000 ms performs the normal back action.
 */
package com.pelderia;

import android.widget.Toast;

public class BaseTabActivity extends BaseActivity {
	
	/**
	 * With a starting value of 0, the first press always falls in the toast branch.
	 */
	private long exitTime = 0; 

	
	/**
	 * 重写（覆盖）onBackPressed：截获Back事件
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
}
