// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu): a view that moves the activity's content aside to show a
// menu layout behind it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int TOUCHMODE_MARGIN = 0, TOUCHMODE_FULLSCREEN = 1;

	public interface CanvasTransformer { void transformCanvas(Canvas canvas, float percentOpen); }
	public interface OnOpenListener { void onOpen(); }
	public interface OnCloseListener { void onClose(); }

	private final FrameLayout behind, above;
	private int behindOffset;
	private boolean open;
	private CanvasTransformer transformer;
	private OnOpenListener onOpen;
	private OnCloseListener onClose;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		behind.setVisibility(GONE);
		addView(behind);
		addView(above);
	}

	/** Moves the activity's content into this view, which takes its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			above.addView(child);
		}
		content.addView(this);
	}

	public void setMenu(int layoutId) {
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutId, behind, true);
	}

	public void setBehindOffsetRes(int resId) { behindOffset = getResources().getDimensionPixelSize(resId); }
	/** Swipes are not simulated: the menu opens and closes through toggle/showMenu/showContent. */
	public void setTouchModeAbove(int mode) {}
	public void setFadeEnabled(boolean enabled) {}
	public void setBehindCanvasTransformer(CanvasTransformer t) { transformer = t; }
	public void setOnOpenListener(OnOpenListener l) { onOpen = l; }
	public void setOnCloseListener(OnCloseListener l) { onClose = l; }
	public boolean isMenuShowing() { return open; }
	public void toggle(boolean animate) { if (open) showContent(animate); else showMenu(animate); }

	public void showMenu(boolean animate) { setOpen(true); }
	public void showContent(boolean animate) { setOpen(false); }

	private void setOpen(boolean show) {
		if (open == show) return;
		open = show;
		behind.setVisibility(show ? VISIBLE : GONE);
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		above.setTranslationX(show ? width - behindOffset : 0);
		if (transformer != null) transformer.transformCanvas(new Canvas(), show ? 1f : 0f);
		if (show && onOpen != null) onOpen.onOpen();
		if (!show && onClose != null) onClose.onClose();
	}
}
