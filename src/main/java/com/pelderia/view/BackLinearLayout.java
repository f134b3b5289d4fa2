package com.pelderia.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.pelderia.R;

/**
 * 返回菜单布局
 */
public class BackLinearLayout extends LinearLayout {
	/**
	 * Menu view that forwards taps on any of its eight items to one listener; the listener tells
	 * them apart by the clicked view's id.
	 */
	private MenuClickListener onMenuClickListener;

	public BackLinearLayout(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		// Attaching to this view is needed before findViewById can see the items below.
		LayoutInflater.from(getContext()).inflate(R.layout.back_menu,
				this, true);
		
		// Every id below must exist in back_menu, or the cast result is null and
		// setOnClickListener throws.
		LinearLayout item_ll1 = (LinearLayout) findViewById(R.id.item_home);
		item_ll1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				menuClick(v);
			}
		});
		LinearLayout item_ll4 = (LinearLayout) findViewById(R.id.item_project_class);
		item_ll4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				menuClick(v);
			}
		});
		LinearLayout item_ll_voice = (LinearLayout) findViewById(R.id.item_about);
		item_ll_voice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				menuClick(v);
			}
		});
		
		LinearLayout opinion_ll = (LinearLayout) findViewById(R.id.item_opinion);
		opinion_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				menuClick(v);
			}
		});
		
		LinearLayout item_ll5 = (LinearLayout) findViewById(R.id.item_exit);
		item_ll5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				menuClick(v);
			}
		});
		
		LinearLayout item_ll10 = (LinearLayout) findViewById(R.id.item_tao);
		item_ll10.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				menuClick(v);
			}
		});
		
		LinearLayout item_ll8 = (LinearLayout) findViewById(R.id.item_school);
		item_ll8.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				menuClick(v);
			}
		});
		
		LinearLayout item_search_ll = (LinearLayout) findViewById(R.id.item_mine_money);
		item_search_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				menuClick(v);
			}
		});
		
	}

	/**
	 * 菜单按钮点击接口
	 */
	public static interface MenuClickListener {
		public void onMenuClick(View v);
	}

	public MenuClickListener getOnMenuClickListener() {
		return onMenuClickListener;
	}

	public void setOnMenuClickListener(MenuClickListener onMenuClickListener) {
		this.onMenuClickListener = onMenuClickListener;
	}

	/**
	 * Taps with no listener set are silently dropped.
	 */
	private void menuClick(View v) {
		if (onMenuClickListener != null) {
			onMenuClickListener.onMenuClick(v);
		}
	}
}
