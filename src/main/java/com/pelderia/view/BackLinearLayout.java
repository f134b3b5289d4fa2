/*
 * Inflates the back menu into this layout and funnels taps on its eight menu items into one
 * callback. Each item's click handler passes the tapped view to menuClick, which forwards it to
 * the registered listener, so the receiver tells items apart by the view's id. With no listener
 * set, taps are ignored.
 */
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
	private MenuClickListener onMenuClickListener;

	public BackLinearLayout(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		// Passing this with attachToRoot true puts the menu's views directly under this layout,
		// which is what lets the findViewById calls below find the items.
		LayoutInflater.from(getContext()).inflate(R.layout.back_menu,
				this, true);
		
		// Each item id must exist in the inflated layout; a missing one makes findViewById return
		// null and the setOnClickListener call fail.
		LinearLayout home_ll = (LinearLayout) findViewById(R.id.item_home);
		home_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				menuClick(v);
			}
		});
		LinearLayout project_class_ll = (LinearLayout) findViewById(R.id.item_project_class);
		project_class_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				menuClick(v);
			}
		});
		LinearLayout about_ll = (LinearLayout) findViewById(R.id.item_about);
		about_ll.setOnClickListener(new OnClickListener() {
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
		
		LinearLayout exit_ll = (LinearLayout) findViewById(R.id.item_exit);
		exit_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				menuClick(v);
			}
		});
		
		LinearLayout tao_ll = (LinearLayout) findViewById(R.id.item_tao);
		tao_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				menuClick(v);
			}
		});
		
		LinearLayout school_ll = (LinearLayout) findViewById(R.id.item_school);
		school_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				menuClick(v);
			}
		});
		
		LinearLayout mine_money_ll = (LinearLayout) findViewById(R.id.item_mine_money);
		mine_money_ll.setOnClickListener(new OnClickListener() {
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
		/**
		 * Receives the view of the tapped menu item.
		 */
		public void onMenuClick(View v);
	}

	public MenuClickListener getOnMenuClickListener() {
		return onMenuClickListener;
	}

	public void setOnMenuClickListener(MenuClickListener onMenuClickListener) {
		this.onMenuClickListener = onMenuClickListener;
	}

	/**
	 * The listener is read at click time, so it may be set or replaced after construction.
	 */
	private void menuClick(View v) {
		if (onMenuClickListener != null) {
			onMenuClickListener.onMenuClick(v);
		}
	}
}
