/*
 * Wraps a StickyListHeadersListView in the pull-to-refresh base so it can be pulled vertically at
 * either end. createRefreshableView supplies the list. The two isReadyFor methods tell the base
 * when the list sits at its top or bottom so a pull may begin, and a missing or empty adapter
 * always counts as ready.
 */
package com.valteza.comm.test.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class PullToRefreshStickyListHeadersListView extends
        PullToRefreshBase<StickyListHeadersListView> {

    public PullToRefreshStickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshStickyListHeadersListView(Context context, Mode mode,
            AnimationStyle animStyle) {
        super(context, mode, animStyle);
    }

    public PullToRefreshStickyListHeadersListView(Context context, Mode mode) {
        super(context, mode);
    }

    public PullToRefreshStickyListHeadersListView(Context context) {
        super(context);
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected StickyListHeadersListView createRefreshableView(
            Context context, AttributeSet attrs) {
        StickyListHeadersListView stickyListHeadersListView = new StickyListHeadersListView(context, attrs);
        stickyListHeadersListView.setId(android.R.id.list);
        return stickyListHeadersListView;
    }
    
    /**
     * List向下滑动
     */
    @Override
    protected boolean isReadyForPullEnd() {
        boolean result = false;
        Adapter adapter = getRefreshableView().getAdapter();
        if (null == adapter || adapter.isEmpty()) {
            result = true;
            return result;
        }
        
        // The last visible position may be one short of the last item, so with 10 items both 8 and
        // 9 pass. That child, indexed from the first visible one, must also end at or above the
        // list's bottom.
        int count = getRefreshableView().getCount();
        int lastItemPosition = count-1;
        int lastVisiblePosition = getRefreshableView().getLastVisiblePosition();
        if(lastVisiblePosition >= lastItemPosition-1){
            final int childIndex = lastVisiblePosition - getRefreshableView().getFirstVisiblePosition();
            final View lastVisibleChild = getRefreshableView().getListChildAt(childIndex);
            if (lastVisibleChild != null) {
                result = lastVisibleChild.getBottom() <= getRefreshableView().getBottom();
            }
        }
        return result;
    }
    
    /**
     * List向上滑动
     */
    @Override
    protected boolean isReadyForPullStart() {
        boolean result = false;
        Adapter adapter = getRefreshableView().getAdapter();
        if (null == adapter || adapter.isEmpty()) {
            result = true;
            return result;
        }
        
        // Positions 0 and 1 both pass, and the first attached child must then start at or below
        // the list's top.
        if (getRefreshableView().getFirstVisiblePosition() <= 1) {
            View firstVisibleChild = getRefreshableView().getListChildAt(0);
            if (firstVisibleChild != null) {
                result =  firstVisibleChild.getTop() >= getRefreshableView().getTop();
            }
        }
        
        return result;
    }
}
