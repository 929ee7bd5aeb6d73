// Stand-in for org.osgi.framework.ServiceReference of the host plugin framework.
package org.osgi.framework;

public interface ServiceReference {
}
