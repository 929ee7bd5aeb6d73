/*
 * Links spot services from bundles to two collaborators. Registering binds the service under the
 * calling bundle's symbolic name in the SpotServiceCache, then registers it with the
 * AdsServiceCallback. Unregistering unbinds and unregisters in the same order.
 */
package org.synebex.advert;

import com.zenlavia.AdsPlug.RegisterService.AdsPlugSpotRegister;
import com.zenlavia.AdsPlug.Spot.AdsPlugSpotService;

import org.osgi.framework.BundleContext;

public class SpotRegister implements AdsPlugSpotRegister {

	private SpotServiceCache spotManager = null;
	private AdsServiceCallback serviceTracker = null;

	public SpotRegister(SpotServiceCache spotM, AdsServiceCallback serviceT) {
		this.spotManager = spotM;
		this.serviceTracker = serviceT;
	}

	@Override
	public void registerSpot(BundleContext bundleContext, AdsPlugSpotService service) {
		this.spotManager.bindService(bundleContext.getBundle()
				.getSymbolicName(), service);
		this.serviceTracker.register(service);
	}

	@Override
	public void unRegisterSpot(BundleContext bundleContext, AdsPlugSpotService service) {
		this.spotManager.unbindService(bundleContext.getBundle()
				.getSymbolicName(), service);
		this.serviceTracker.unregister(service);
	}

}
