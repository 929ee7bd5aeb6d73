// Stand-in for org.osgi.framework.BundleContext of the host plugin framework (OSGi plus the host's getAndroidContext()); implemented by org.zenlavia.Bundle.HostFramework.
package org.osgi.framework;

import android.content.Context;

import java.util.Dictionary;

public interface BundleContext {
	Context getAndroidContext();

	ServiceRegistration registerService(String clazz, Object service, Dictionary properties);

	ServiceReference getServiceReference(String clazz);

	Object getService(ServiceReference reference);

	boolean ungetService(ServiceReference reference);

	Bundle getBundle();

	Bundle[] getBundles();
}
