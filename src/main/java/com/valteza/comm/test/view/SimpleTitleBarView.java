/*
 * Title bar that fills the TitleBar and Progress view contracts by looking up its children by id
 * on each call, so it works with whatever layout is inflated into it. A missing child, or one of
 * the wrong type, turns the call into a no-op. The plain title and the title menu share one slot,
 * and setTitle and initTitleMenu show whichever has content and hide the other.
 */
package com.valteza.comm.test.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.comm.R;
import com.valteza.comm.test.activity.i.Progress;
import com.valteza.comm.test.activity.i.TitleBar;

import java.util.Collection;

public class SimpleTitleBarView extends RelativeLayout implements TitleBar.TitleBarView<SimpleTitleBarView>, Progress.ProgressView<SimpleTitleBarView> {

    public SimpleTitleBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SimpleTitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleTitleBarView(Context context) {
        super(context);
    }
    
    
    public void ensureHierarchy() {
    }
    
    
    @Override
    public void setTitle(CharSequence title) {
        
        View titleMenu = findViewById(R.id.titleMenu);
        View titleView = findViewById(android.R.id.title);
        // The plain title is hidden while the title menu holds views
        if (titleMenu != null && titleMenu instanceof ViewGroup && ((ViewGroup)titleMenu).getChildCount() > 0) {
            if (titleView != null && titleView instanceof TextView) {
                // The text is still set while the title is hidden, so it shows if initTitleMenu
                // later empties the menu.
                titleView.setVisibility(GONE);
               ((TextView)titleView).setText(title);
            }
        } else {
            if (titleView != null && titleView instanceof TextView) {
                titleView.setVisibility(VISIBLE);
                ((TextView)titleView).setText(title);
            }
        }
    }

    @Override
    public SimpleTitleBarView getView() {
        
        return this;
    }

    @Override
    public void setProgress(int progress) {
        View view = findViewById(android.R.id.progress);
        if (view != null && view instanceof ProgressBar) {
            ProgressBar pgb = (ProgressBar)view;
            pgb.setProgress(progress);
            // The bar is visible only for 0 to 99. For example, 100 fills it and then hides it,
            // and -1 hides it.
            if (progress >= 0 && progress < 100) {
                pgb.setVisibility(VISIBLE);
            } else {
                pgb.setVisibility(INVISIBLE);
            }
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        
        super.setOnClickListener(l);
    }

    @Override
    public void initLeftMenu(Collection<View> list) {
        // Existing children are removed first, so each call replaces the menu. The list must not
        // be null here, unlike in initTitleMenu.
        View menu = findViewById(R.id.leftMenu);
        if (menu != null && menu instanceof ViewGroup) {
            ViewGroup mn = (ViewGroup)menu;
            mn.removeAllViews();
            for (View m : list) {
                mn.addView(m);
            }
        }
    }

    @Override
    public void initRightMenu(Collection<View> list) {
        // Same replacement as initLeftMenu, for R.id.rightMenu.
        View menu = findViewById(R.id.rightMenu);
        if (menu != null && menu instanceof ViewGroup) {
            ViewGroup mn = (ViewGroup)menu;
            mn.removeAllViews();
            for (View m : list) {
                mn.addView(m);
            }
        }
    }

    @Override
    public void initTitleMenu(Collection<View> list) {
        View titleMenu = findViewById(R.id.titleMenu);
        View titleView = findViewById(android.R.id.title);
        if (titleMenu != null && titleMenu instanceof ViewGroup) {
            ViewGroup mn = (ViewGroup)titleMenu;
            mn.removeAllViews();
            
            // A null or empty list hides the menu and shows the plain title, and any other list
            // does the reverse. Without a R.id.titleMenu ViewGroup, neither view changes.
            final int count = list == null ? 0 : list.size();
            if (count <= 0) {
                titleMenu.setVisibility(GONE);
                if (titleView != null) {
                    titleView.setVisibility(VISIBLE);
                }
            } else {
                titleMenu.setVisibility(VISIBLE);
                for (View m : list) {
                    mn.addView(m);
                }
                if (titleView != null) {
                    titleView.setVisibility(GONE);
                }
            }
        }
    }
}
