// Stand-in for the host plugin framework's org.zenlavia.Bundle.BundleControl service (installs a plugin file as a bundle); HostFramework provides it.
package org.zenlavia.Bundle;

import org.osgi.framework.BundleContext;

public interface BundleControl {
	/** callback: 5 = installed, 7 = replaced an older bundle of the same name; other values are failures */
	void install(BundleContext context, String path, installCallback callback, int startLevel, boolean replace) throws Exception;
}
