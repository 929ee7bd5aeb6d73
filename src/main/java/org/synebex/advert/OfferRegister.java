package org.synebex.advert;

import com.zenlavia.AdsPlug.offers.AdsPlugOffersService;
import com.zenlavia.AdsPlug.RegisterService.AdsPlugOfferRegister;

import org.osgi.framework.BundleContext;

/**
 * Binds each service under its bundle's symbolic name and registers it with the tracker.
 */
public class OfferRegister implements AdsPlugOfferRegister {

	private OffersServiceCache holder = null;
	private AdsServiceCallback serviceTracker = null;

	public OfferRegister(OffersServiceCache holder, AdsServiceCallback serviceT) {
		this.holder = holder;
		this.serviceTracker = serviceT;
	}

	@Override
	public void registerOffer(BundleContext bundleContext, AdsPlugOffersService service) {
		this.holder.bindService(bundleContext.getBundle()
				.getSymbolicName(), service);
		this.serviceTracker.register(service);
	}

	@Override
	public void unRegisterOffer(BundleContext bundleContext, AdsPlugOffersService service) {
		this.holder.unbindService(bundleContext.getBundle()
				.getSymbolicName(), service);
		this.serviceTracker.unregister(service);
	}

}
