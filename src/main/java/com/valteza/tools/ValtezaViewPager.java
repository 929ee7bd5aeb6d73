/*
 * A ViewPager whose paging can be switched off with setSlide; while off it neither intercepts nor
 * handles touches, so they go to its children.
 */
package com.valteza.tools;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ValtezaViewPager extends ViewPager{
	

    private boolean isSlide = true;
    
	public ValtezaViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Called on every intercept check, sliding or not, so parent views never take the gesture
		// from the pager.
		getParent().requestDisallowInterceptTouchEvent(true);
		if (!isSlide){
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }


    @Override
    public boolean onTouchEvent(MotionEvent arg0) {
        if (isSlide)
        return super.onTouchEvent(arg0);            
        return false;
    }


	/**
	 * @return the isSlide
	 */
	public boolean isSlide() {
		return isSlide;
	}


	/**
	 * @param isSlide the isSlide to set
	 */
	public void setSlide(boolean isSlide) {
		this.isSlide = isSlide;
	}
   
    
}
