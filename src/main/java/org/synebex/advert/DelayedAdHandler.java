/*
 * Handles the delayed messages from ActivityLifecycleListener on the looper it is given. It acts
 * only if the message's activity is still the owner's currentActivity. The manager's show-auto
 * mode then picks a banner request (top), an ad-view request (bottom) or both; any other mode
 * requests nothing.
 */
package org.synebex.advert;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenlavia.AdsPlug.ZenlaviaAdsPlugAgent;

class DelayedAdHandler extends Handler {
    final ActivityLifecycleListener owner;

    DelayedAdHandler(ActivityLifecycleListener owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // Compares references, so a message for an activity that has since been replaced is
        // ignored.
        if (this.owner.currentActivity == msg.obj) {
            try {
                if (this.owner.manager.getShowAuto() == ZenlaviaAdsPlugAgent.top_activity_auto_show) {
                    this.owner.manager.getBannerServiceAuto(this.owner);
                } else if (this.owner.manager.getShowAuto() == ZenlaviaAdsPlugAgent.bottom_activity_auto_show) {
                    this.owner.manager.getAdViewServiceAuto(this.owner);
                } else if (this.owner.manager.getShowAuto() == ZenlaviaAdsPlugAgent.top_bottom_activity_auto_show) {
                    this.owner.manager.getAdViewServiceAuto(this.owner);
                    this.owner.manager.getBannerServiceAuto(this.owner);
                }
            } catch (Exception e) {
                // Errors from the manager are printed and the message is dropped.
                e.printStackTrace();
            }
        }
    }
}
