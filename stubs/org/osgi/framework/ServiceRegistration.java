// Stand-in for org.osgi.framework.ServiceRegistration of the host plugin framework.
package org.osgi.framework;

public interface ServiceRegistration {
	void unregister();
}
