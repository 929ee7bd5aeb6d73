package org.zenlavia.mxdstream.streamip;

import org.osgi.framework.BundleContext;

public interface RegStreamIP {
	public int registerMXDStreamCallbacks(long product, String MyDeviceCode);
	public int registerMXDStreamCallbacks(BundleContext context,String product,StreamIPRever rever);
	public void unregisterMXDStreamCallbacks(BundleContext context,String product);
	public void unregisterMXDStreamCallbacks(StreamIPRever rever);
}
