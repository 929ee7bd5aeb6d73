// Stand-in for the host plugin framework's org.zenlavia.Bundle.Activity.RegActivityLifecycleCallbacks service; HostFramework provides it.
package org.zenlavia.Bundle.Activity;

public interface RegActivityLifecycleCallbacks {
	void registerActivityLifecycleCallbacks(BundleActivityLifecycleCallbacks callbacks);

	void unregisterActivityLifecycleCallbacks(BundleActivityLifecycleCallbacks callbacks);
}
