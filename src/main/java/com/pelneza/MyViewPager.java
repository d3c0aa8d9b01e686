package com.pelneza;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that pages only on gestures that start lower than RingSpecialActivity.focus_height.
 */
public class MyViewPager extends ViewPager {
    private final String TAG = "MyViewPager";
    // Whether the current gesture began below the focus area; its later events follow its start.
    private boolean belowFocus;

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        // getY is relative to this view, so focus_height must be in the same pixels. A touch
        // exactly at focus_height counts as above.
        if(ev.getAction()==MotionEvent.ACTION_DOWN){
            belowFocus = ev.getY()>RingSpecialActivity.focus_height;
        }
        return super.dispatchTouchEvent(ev);
    }

    // Gestures that start above the focus area are left to the child views
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(belowFocus){
            return super.onInterceptTouchEvent(ev);
        }
        else{
            return false;
        }
    }

    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false declines the rest of that gesture for this pager.
        if(belowFocus){
            return super.onTouchEvent(ev);
        }
        else{
            return false;
        }
    }
}
