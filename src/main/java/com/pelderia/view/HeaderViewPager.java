/*
 * dispatchTouchEvent records the press point and decides between a horizontal and a vertical drag
 * before ViewPager's own handling. onTouchEvent then uses the same press point to tell a tap from
 * a drag. Both methods therefore share downX, downY and touchSlop.
 */
package com.pelderia.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 轮播图用的ViewPager：没有拖动的单击(按下到抬起移动不超过touch slop)报告当前页
 */
public class HeaderViewPager extends ViewPager {
	private OnSingleTouchListener onSingleTouchListener;
	private int touchSlop;
	private float downX;
	private float downY;
	private boolean tap;
	private boolean dragDecided;

	public HeaderViewPager(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public HeaderViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 拖动从轮播图开始时，外层的ViewPager、列表和侧滑菜单都不拦截；拖动先是竖向的，就交还给外层
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragDecided = false;
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			float dy = Math.abs(ev.getY() - downY);
			// The choice is made only once per gesture, on the first move past the slop on either
			// axis. With a slop of 8, dx 5 and dy 20 count as vertical, so ancestors may intercept
			// again.
			if (!dragDecided && (dx > touchSlop || dy > touchSlop)) {
				dragDecided = true;
				if (dy > dx) {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 按下的位置已由dispatchTouchEvent记下
			tap = true;
			break;
		case MotionEvent.ACTION_MOVE:
			// Once either axis passes the slop, the tap is lost for this gesture, even if the
			// finger comes back.
			if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
				tap = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (tap && onSingleTouchListener != null) {
				onSingleTouchListener.onSingleTouch(getContext(), getCurrentItem());
			}
			tap = false;
			break;
		}
		return super.onTouchEvent(ev);
	}

	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}

	public interface OnSingleTouchListener {
		void onSingleTouch(Context context, int index);
	}
}
