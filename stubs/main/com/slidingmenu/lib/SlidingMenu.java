/*
 * Stand-in for the SlidingMenu library (com.slidingmenu.lib), which no registry here serves.
 * A small working side menu written from the app's callers (MainActivity, HomeActivity,
 * SchoolActivity): the activity's content slides right to show the menu behind it.
 */
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stacks a menu layer, a shadow strip and a content layer; opening slides the content right by the
 * view width minus the behind offset, animated over 250 ms or at once, and a horizontal swipe past
 * the touch slop opens or closes it, starting from the left margin unless the menu is open or
 * full-screen mode is set.
 */
public class SlidingMenu extends FrameLayout {
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_CONTENT = 1;

	private static final int MARGIN_DP = 48;
	private static final int DURATION = 250;

	private FrameLayout mBehind;
	private View mShadow;
	private FrameLayout mAbove;
	private int mTouchMode = TOUCHMODE_MARGIN;
	private int mShadowWidth;
	private int mBehindOffset;
	private float mFadeDegree;
	private boolean mShowing;

	private int mTouchSlop;
	private float mDownX, mDownY;
	private boolean mTracking;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mBehind = new FrameLayout(context);
		mBehind.setVisibility(View.GONE);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mShadow = new View(context);
		addView(mShadow, new LayoutParams(0, LayoutParams.MATCH_PARENT));
		mAbove = new FrameLayout(context);
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setTouchModeAbove(int mode) {
		mTouchMode = mode;
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		mShadow.getLayoutParams().width = mShadowWidth;
		mShadow.setTranslationX(mAbove.getTranslationX() - mShadowWidth);
		mShadow.requestLayout();
	}

	public void setShadowDrawable(int resId) {
		mShadow.setBackgroundResource(resId);
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		((LayoutParams) mBehind.getLayoutParams()).rightMargin = mBehindOffset;
		mBehind.requestLayout();
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	/** Moves the activity's content view into the menu's above-container and puts the menu in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		// The slideStyle argument is ignored in this stub, so only the content view is wrapped,
		// unlike the library, which wraps the whole window decor for SLIDING_WINDOW.
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			mAbove.addView(child);
		}
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void toggle() {
		toggle(true);
	}

	public void toggle(boolean animate) {
		slide(!mShowing, animate);
	}

	private void slide(final boolean open, boolean animate) {
		mShowing = open;
		float x = open ? getWidth() - mBehindOffset : 0;
		// The fade here lowers the menu layer's alpha, unlike the library, which draws a darkening
		// overlay over the menu.
		float alpha = open ? 1f : 1f - mFadeDegree;
		mAbove.animate().cancel();
		mShadow.animate().cancel();
		mBehind.animate().cancel();
		if (open)
			mBehind.setVisibility(View.VISIBLE);
		if (!animate) {
			mAbove.setTranslationX(x);
			mShadow.setTranslationX(x - mShadowWidth);
			mBehind.setAlpha(alpha);
			if (!open)
				mBehind.setVisibility(View.GONE);
			return;
		}
		if (open)
			mBehind.setAlpha(1f - mFadeDegree);
		mAbove.animate().translationX(x).setDuration(DURATION);
		mShadow.animate().translationX(x - mShadowWidth).setDuration(DURATION);
		mBehind.animate().alpha(alpha).setDuration(DURATION).withEndAction(new Runnable() {
			public void run() {
				if (!mShowing)
					mBehind.setVisibility(View.GONE);
			}
		});
	}

	/** Follows one gesture; opens on a rightward swipe, closes on a leftward one. Returns true once it acted. */
	private boolean track(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			float margin = MARGIN_DP * getResources().getDisplayMetrics().density;
			mTracking = mShowing || mTouchMode == TOUCHMODE_FULLSCREEN || mDownX <= margin;
			return false;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			if (!mTracking)
				return false;
			float dx = ev.getX() - mDownX;
			if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(ev.getY() - mDownY))
				return false;
			mTracking = false;
			if ((dx > 0) != mShowing) {
				slide(dx > 0, true);
				return true;
			}
			return false;
		default:
			mTracking = false;
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return track(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean down = ev.getActionMasked() == MotionEvent.ACTION_DOWN;
		track(ev);
		return down ? mTracking : true;
	}
}
