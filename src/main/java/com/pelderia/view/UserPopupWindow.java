/*
 * Popup menu over a given layout that holds four text entries. Clicks on all four are routed to
 * onClick, turned into indices 0 to 3 and passed to a UserClickListener, after which the popup
 * closes. The first entry shows the current user's name from the UserBean singleton, or 未登录 when
 * no user id is set.
 */
package com.pelderia.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelderia.R;
import com.pelderia.bean.UserBean;

public class UserPopupWindow extends PopupWindow implements View.OnClickListener {
	private Context mContext;
	private UserClickListener onUserClickListener;
	
	public UserPopupWindow(Context mContext, LinearLayout mPopView) {
		// 宽度充满父布局, 高度为wrap_content
		super(mPopView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		this.mContext = mContext;
		
		// 设置PopupWindow背景
		this.setBackgroundDrawable(new BitmapDrawable());
		this.initView(mPopView);
	}
	
	/**
	 * Same setup as the other constructor, with an explicit width and height.
	 */
	public UserPopupWindow(Context mContext, LinearLayout mPopView, int width, int height) {
		super(mPopView, width, height, true);
		this.mContext = mContext;
		
		// 设置PopupWindow背景
		this.setBackgroundDrawable(new BitmapDrawable());
		this.initView(mPopView);
	}
	
	private void initView(LinearLayout mPopView) {
		TextView name_tv = (TextView) mPopView.findViewById(R.id.name_tv);
		TextView money_tv = (TextView) mPopView.findViewById(R.id.money_tv);
		TextView message_tv = (TextView) mPopView.findViewById(R.id.message_tv);
		TextView exit_tv = (TextView) mPopView.findViewById(R.id.exit_tv);
		
		name_tv.setOnClickListener(this);
		money_tv.setOnClickListener(this);
		message_tv.setOnClickListener(this);
		exit_tv.setOnClickListener(this);
		
		UserBean ub = UserBean.getInstance();
		if(ub.getUserid() == null) {
			name_tv.setText("未登录");
		} else {
			// An empty nickname falls back to the user name; getNickName must not return null for
			// a logged-in user, or equals throws.
			name_tv.setText(ub.getNickName().equals("") ? ub.getUserName() : ub.getNickName());
		}
	}
	
	public UserClickListener getOnUserClickListener() {
		return onUserClickListener;
	}
	
	public void setOnUserClickListener(UserClickListener onUserClickListener) {
		this.onUserClickListener = onUserClickListener;
	}
	
	@Override
	public void onClick(View v) {
		// With no listener set, clicks do nothing and the popup stays open; with one set, the
		// popup closes after a click on any of these entries.
		if(onUserClickListener != null) {
			switch (v.getId()) {
			case R.id.name_tv:
				onUserClickListener.onUserClick(0);
				break;
			case R.id.money_tv:
				onUserClickListener.onUserClick(1);
				break;
			case R.id.message_tv:
				onUserClickListener.onUserClick(2);
				break;
			case R.id.exit_tv:
				onUserClickListener.onUserClick(3);
				break;
			}
			this.dismiss();
		}
	}
	
	/**
	 * Receives 0 for the name entry, 1 for money, 2 for message and 3 for exit.
	 */
	public interface UserClickListener {
		void onUserClick(int position);
	}
}
