// Stand-in for the host plugin framework's org.zenlavia.Bundle.OSGIServiceAgent: looks a service up by its class name on each call.
package org.zenlavia.Bundle;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class OSGIServiceAgent<T> {
	private final BundleContext context;
	private final Class<T> clazz;

	public OSGIServiceAgent(BundleContext context, Class<T> clazz) {
		this.context = context;
		this.clazz = clazz;
	}

	public T getService() throws Exception {
		ServiceReference ref = context.getServiceReference(clazz.getName());
		return ref == null ? null : clazz.cast(context.getService(ref));
	}
}
