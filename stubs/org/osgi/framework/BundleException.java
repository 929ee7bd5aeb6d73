// Stand-in for org.osgi.framework.BundleException of the host plugin framework.
package org.osgi.framework;

public class BundleException extends Exception {
	public BundleException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
