/*
 * Tab button that switches its text between black and a fixed highlight colour, depending on the
 * highlight percentage it receives.
 */
package com.evmenix.viewpager;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 页签按钮：高亮程度超过一半时文字变为高亮色
 */
public class ViewPagerTabButton extends Button implements SwipeyTab {
	private static final int TEXT_COLOR = Color.BLACK;
	private static final int HIGHLIGHT_COLOR = 0xFFE04B1B;

	public ViewPagerTabButton(Context context) {
		super(context);
	}

	public ViewPagerTabButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setHighlightPercentage(int percentage) {
		// The test is strictly above 50, so a value of exactly 50 keeps black.
		setTextColor(percentage > 50 ? HIGHLIGHT_COLOR : TEXT_COLOR);
	}
}
