// Stand-in for org.osgi.framework.Bundle of the host plugin framework (OSGi plus the host's getPackageInfo()); implemented by org.zenlavia.Bundle.HostFramework.
package org.osgi.framework;

import android.content.pm.PackageInfo;

public interface Bundle {
	int INSTALLED = 2;
	int ACTIVE = 32;

	String getSymbolicName();

	int getState();

	void start() throws BundleException;

	PackageInfo getPackageInfo();
}
