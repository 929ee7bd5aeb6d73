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
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (vertical && v == this && !checkV) {
			// 拦截时坐标已交换：换回来再找触点下的子视图
			return super.canScroll(v, false, dx, y * getWidth() / getHeight(), x * getHeight() / getWidth());
		}
		if (vertical && checkV) {
			// dx是竖直位移：子视图按能否上下滚动判断
			return v.canScrollVertically(-dx) || super.canScroll(v, false, dx, x, y);
		}
		return super.canScroll(v, checkV, dx, x, y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(vertical ? swap(ev) : ev);
	}
}
