/*
 * Click listener that clears the FrameLayout given at construction by removing all of its child
 * views; the clicked view itself is not used.
 */
package org.synebex.advert;

import android.view.View;
import android.widget.FrameLayout;

class ClearFrameClickListener implements View.OnClickListener {
    final ActivityLifecycleListener holder;
    private final FrameLayout container;

    ClearFrameClickListener(final ActivityLifecycleListener holder, final FrameLayout container) {

        this.holder = holder;
        this.container = container;
    }

    @Override
    public void onClick(final View v) {
        container.removeAllViews();
    }
}
