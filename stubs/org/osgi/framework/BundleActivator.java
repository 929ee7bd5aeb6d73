// Stand-in for org.osgi.framework.BundleActivator: the entry class a plugin file names (Bundle-Activator), started by HostFramework.
package org.osgi.framework;

public interface BundleActivator {
	void start(BundleContext context) throws Exception;
}
