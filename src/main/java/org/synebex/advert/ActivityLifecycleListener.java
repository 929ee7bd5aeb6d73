/*
 * Adds ad and banner overlays to activities as they are created, unless the activity's canonical
 * class name is on a filter list. onActivityCreated records the activity in currentActivity and
 * posts a delayed message to a DelayedAdHandler. That handler then asks the manager for services,
 * passing this object as the listener. The manager answers through AdViewService or BannerService,
 * which place the returned view in a FrameLayout overlay on currentActivity. The filter list is
 * shared by the register callbacks and the display path, and every access locks on the list
 * itself.
 */
package org.synebex.advert;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenlavia.AdsPlug.AdView.AdsPlugAdViewService;
import com.zenlavia.AdsPlug.AdView.AdsPlugBannerService;
import com.zenlavia.AdsPlug.Listener.AdViewServiceListener;
import com.zenlavia.AdsPlug.Listener.BannerServiceListener;
import com.zenlavia.AdsPlug.RegisterService.AdsPlugFilterActivityRegister;
import com.zenlavia.AdsPlug.ZenlaviaAdsPlugAgent;

import java.util.ArrayList;
import java.util.List;

import org.zenlavia.Bundle.Activity.BundleActivityLifecycleCallbacks;
import org.osgi.framework.BundleContext;

public class ActivityLifecycleListener implements AdViewServiceListener,
        BannerServiceListener, AdsPlugFilterActivityRegister, BundleActivityLifecycleCallbacks {

    /**
     * Gives the looper for the handler, the auto-show mode and the service lookups;
     * DelayedAdHandler reads it through package access.
     */
    AdsPluginManager manager = null;

    /**
     * Latest non-filtered activity created while auto-show was not off; package-visible so
     * DelayedAdHandler can compare it with the activity carried by a message.
     */
    Activity currentActivity = null;
    /**
     * Canonical class names of activities that get no overlays; addFilterActivity keeps a name
     * from being added twice.
     */
    private List<String> filterActivities = null;
    private Handler handler = null;

    public ActivityLifecycleListener(AdsPluginManager manager) {

        this.manager = manager;
        this.filterActivities = new ArrayList<String>();
        // Bound to the main looper of the manager's init activity, so handleMessage, and the view
        // changes it leads to, run on the UI thread.
        this.handler = new DelayedAdHandler(this, manager.getInitActivity().getMainLooper());
    }

    /**
     * Linear scan under the list lock, with false for an empty list; a null name, as
     * getCanonicalName gives for anonymous classes, matches no entry and so is never filtered.
     */
    private boolean isFilteredActivity(String activityName) {
        boolean result = false;
        synchronized (filterActivities) {
            for (int i = 0; i < filterActivities.size(); i++) {
                if (filterActivities.get(i).equals(activityName)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Puts the ad-view service's view at the bottom of currentActivity and adds a small close
     * label at the top-left that hands the frame to ClearFrameClickListener.
     */
    @Override
    public void AdViewService(final AdsPlugAdViewService service) {
        if (currentActivity != null) {
            if (isFilteredActivity(currentActivity.getClass().getCanonicalName()) == false) {
                try {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.FILL_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.RIGHT | Gravity.BOTTOM;

                    // Looking the frame up by id 30000 lets repeated calls reuse one overlay
                    // instead of stacking new ones; an app view with that id that is not a
                    // FrameLayout fails the cast, and the catch below handles it.
                    FrameLayout homeView = (FrameLayout) currentActivity
                            .findViewById(30000);
                    if (homeView == null) {
                        homeView = new FrameLayout(currentActivity);
                        homeView.setId(30000);
                        currentActivity.addContentView(homeView, params);
                    }
                    View view = service.getAdsView(homeView.getContext(), 0);
                    if (view != null) {
                        // The frame is cleared only once a new view has arrived, so a null result
                        // leaves the previous ad showing.
                        homeView.removeAllViews();

                        TextView textView = new TextView(currentActivity);
                        textView.setText("\u24e7");
                        textView.setTextColor(Color.GREEN);
                        // Alpha 0 makes the label background fully transparent, so only the green
                        // glyph is drawn.
                        textView.setBackgroundColor(Color.argb(0, 0, 255, 0));
                        textView
                                .setOnClickListener(new ClearFrameClickListener(this, homeView));

                        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT);
                        params1.gravity = Gravity.LEFT | Gravity.TOP;

                        // The ad reuses the frame's params: full width, content height, gravity
                        // bottom-right.
                        homeView.addView(view, params);
                        homeView.addView(textView, params1);
                    }
                } catch (Exception e) {
                    // Any failure is printed and the activity keeps whatever it already had.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same steps as AdViewService, but with frame id 40000, gravity top, the view from getBanner
     * built with the activity itself, and ClearLayoutClickListener for the label. The separate ids
     * let the top and bottom overlays exist side by side.
     */
    @Override
    public void BannerService(final AdsPlugBannerService service) {
        if (currentActivity != null) {
            if (isFilteredActivity(currentActivity.getClass().getCanonicalName()) == false) {
                try {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.FILL_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.RIGHT | Gravity.TOP;

                    FrameLayout homeView = (FrameLayout) currentActivity
                            .findViewById(40000);
                    if (homeView == null) {
                        homeView = new FrameLayout(currentActivity);
                        homeView.setId(40000);
                        currentActivity.addContentView(homeView, params);
                    }
                    View view = service.getBanner(this.currentActivity, 0);
                    if (view != null) {
                        homeView.removeAllViews();

                        TextView textView = new TextView(currentActivity);
                        textView.setText("\u24e7");
                        textView.setTextColor(Color.GREEN);
                        textView.setBackgroundColor(Color.argb(0, 0, 255, 0));
                        textView
                                .setOnClickListener(new ClearLayoutClickListener(this, homeView));

                        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT);
                        params1.gravity = Gravity.LEFT | Gravity.TOP;

                        homeView.addView(view, params);
                        homeView.addView(textView, params1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds a name only if it is not already present; context is not used.
     */
    @Override
    public void addFilterActivity(BundleContext context, String activityName) {
        if (isFilteredActivity(activityName) == false) {
            synchronized (filterActivities) {
                filterActivities.add(activityName);
            }
        }
    }

    /**
     * Removes the first equal entry, which is the only one because adds skip duplicates; an
     * unknown name changes nothing.
     */
    @Override
    public void removeFilterActivity(BundleContext context, String activityName) {
        synchronized (filterActivities) {
            for (int i = 0; i < filterActivities.size(); i++) {
                if (filterActivities.get(i).equals(activityName)) {
                    filterActivities.remove(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onActivityCreated(final Activity activity,
                                  Bundle savedInstanceState) {
        // Example: with auto-show off, or for a filtered activity, nothing is recorded and no
        // message is sent.
        if (isFilteredActivity(activity.getClass().getCanonicalName()) == false) {

            if (manager.getShowAuto() != ZenlaviaAdsPlugAgent.off_auto_show) {
                this.currentActivity = activity;
                Message msg = new Message();
                msg.arg1 = 0;
                msg.obj = this.currentActivity;
                // The handler drops the message after the 100 ms delay if another activity has
                // replaced currentActivity by then, because msg.obj no longer matches.
                this.handler.sendMessageDelayed(msg, 100);
            }
        }
    }

    /**
     * The remaining lifecycle callbacks do nothing.
     */
    @Override
    public void onActivityDestroyed(Activity arg0) {

    }

    @Override
    public void onActivityPaused(Activity arg0) {
    }

    @Override
    public void onActivityResumed(Activity arg0) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity arg0, Bundle arg1) {

    }

    @Override
    public void onActivityStarted(Activity arg0) {

    }

    @Override
    public void onActivityStopped(Activity arg0) {

    }

    @Override
    public void onActivityStarting(org.osgi.framework.Bundle arg0, String arg1) {

    }
}
