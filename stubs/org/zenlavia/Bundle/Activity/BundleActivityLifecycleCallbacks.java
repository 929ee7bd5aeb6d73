// Stand-in for the host plugin framework's org.zenlavia.Bundle.Activity.BundleActivityLifecycleCallbacks.
package org.zenlavia.Bundle.Activity;

import android.app.Application;

import org.osgi.framework.Bundle;

public interface BundleActivityLifecycleCallbacks extends Application.ActivityLifecycleCallbacks {
	void onActivityStarting(Bundle bundle, String activityName);
}
