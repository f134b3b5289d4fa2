/*
 * A ListView that remembers its header view and, on a touch-down inside the header's visible part,
 * declines to intercept the gesture, so the header's own views receive it. Other events, and
 * touches below the header, fall through to ListView's intercept logic.
 */
package com.pelderia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * 带有HeaderView的ListViews
 *
 */
public class HeaderListView extends ListView {
    public HeaderListView(Context context) { 
        super(context); 
    } 
     
    public HeaderListView(Context context, AttributeSet attrs, int defStyle) { 
        super(context, attrs, defStyle); 
    } 
     
    public HeaderListView(Context context, AttributeSet attrs) { 
        super(context, attrs); 
    } 
    View mHeaderView; 
    @Override 
    public void addHeaderView(View v) { 
        // Only the last header added is remembered; earlier ones are not checked.
        mHeaderView = v; 
        super.addHeaderView(v); 
    } 
    
    /**
     * onInterceptTouchEvent控制:当手指按下的位置在HeaderView的范围内时，不拦截该事件。
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mHeaderView == null) { 
            return super.onInterceptTouchEvent(ev);//如果没有HeaderView，那么返回系统提供的处理
        } 
        else { 
            final int action = ev.getAction(); 
            // getHeight is 0 before layout, in which case the check below never returns false.
            final int mHeaderHeight = mHeaderView.getHeight();//获取头部View的高度
            switch (action) { 
                case MotionEvent.ACTION_DOWN:
                    View firstVisibleView = getChildAt(getFirstVisiblePosition());//获得在屏幕中第一个显示的View
                    if(firstVisibleView == mHeaderView && Math.abs(firstVisibleView.getTop()) < mHeaderHeight){//如果屏幕中有HeaderView那么就执行下面的操作
                        // Worked example: a header 300 high scrolled to top -100 leaves 200 pixels
                        // visible; a press at y 150 is not intercepted, and one at y 250 falls
                        // through.
                        float firstVisibleViewLeftY = mHeaderHeight - Math.abs(firstVisibleView.getTop());//获得剩下的HeaderView的高度
                        if (mHeaderHeight != 0){//高度不为0的时候
                            float downY = ev.getY();//获取y轴的坐标
                            if (firstVisibleViewLeftY > downY){//如果剩下的HeaderView的高度大于按下屏幕的高度，那么就判定为点击的是HeaderView
                                return false;
                            }
                        }
                    }
            }
        }
         
        return super.onInterceptTouchEvent(ev); 
    } 

}
