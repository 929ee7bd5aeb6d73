package com.valteza.comm.test.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.valteza.comm.R;

/**
 * 可左右或上下翻页的ViewPager(android:orientation)，上下翻页时交换触摸坐标并把页面变换到竖直方向
 */
public class DirectionalViewPager extends ViewPager {

	private final boolean vertical;

	public DirectionalViewPager(Context context) {
		this(context, null);
	}

	public DirectionalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DirectionalViewPager);
		vertical = a.getInt(R.styleable.DirectionalViewPager_android_orientation, LinearLayout.HORIZONTAL) == LinearLayout.VERTICAL;
		a.recycle();
		if (vertical) {
			setOverScrollMode(OVER_SCROLL_NEVER);
			setPageTransformer(false, new PageTransformer() {
				@Override
				public void transformPage(View page, float position) {
					page.setTranslationX(page.getWidth() * -position);
					page.setTranslationY(page.getHeight() * position);
				}
			});
		}
	}

	private MotionEvent swap(MotionEvent ev) {
		ev.setLocation(ev.getY() / getHeight() * getWidth(), ev.getX() / getWidth() * getHeight());
		return ev;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!vertical) {
			return super.onInterceptTouchEvent(ev);
		}
		boolean intercepted = super.onInterceptTouchEvent(swap(ev));
		swap(ev);
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(vertical ? swap(ev) : ev);
	}
}
