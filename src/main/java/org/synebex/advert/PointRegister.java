/*
 * Links points services from bundles to two collaborators. Registering binds the service under the
 * calling bundle's symbolic name in the PointsServiceRouter, then registers it with the
 * AdsServiceCallback. Unregistering unbinds and unregisters in the same order.
 */
package org.synebex.advert;

import com.zenlavia.AdsPlug.RegisterService.AdsPlugPointRegister;
import com.zenlavia.AdsPlug.offers.AdsPlugPointsService;

import org.osgi.framework.BundleContext;

public class PointRegister implements AdsPlugPointRegister {

	private PointsServiceRouter pointManager = null;
	private AdsServiceCallback serviceTracker = null;

	public PointRegister(PointsServiceRouter pointM,
			AdsServiceCallback serviceT) {
		this.pointManager = pointM;
		this.serviceTracker = serviceT;
	}

	@Override
	public void registerPoint(BundleContext bundleContext,
			AdsPlugPointsService service) {
		this.pointManager.bindService(bundleContext.getBundle()
				.getSymbolicName(), service);
		this.serviceTracker.register(service);
	}

	@Override
	public void unRegisterPoint(BundleContext bundleContext,
			AdsPlugPointsService service) {
		this.pointManager.unbindService(bundleContext.getBundle()
				.getSymbolicName(), service);
		this.serviceTracker.unregister(service);
	}

}
