package org.synebex.advert;

import com.zenlavia.AdsPlug.AdView.AdsPlugBannerService;
import com.zenlavia.AdsPlug.RegisterService.AdsPlugBannerRegister;

import org.osgi.framework.BundleContext;

/**
 * Binds each service under its bundle's symbolic name and registers it with the tracker.
 */
public class BannerRegister implements AdsPlugBannerRegister {

	private BannerHolder holder = null;
	private AdsServiceCallback serviceTracker = null;

	public BannerRegister(BannerHolder holder, AdsServiceCallback serviceT) {
		this.holder = holder;
		this.serviceTracker = serviceT;
	}

	@Override
	public void registerBanner(BundleContext bundleContext, AdsPlugBannerService service) {
		this.holder.bindService(bundleContext.getBundle()
				.getSymbolicName(), service);
		this.serviceTracker.register(service);
	}

	@Override
	public void unRegisterBanner(BundleContext bundleContext, AdsPlugBannerService service) {
		this.holder.unbindService(bundleContext.getBundle()
				.getSymbolicName(), service);
		this.serviceTracker.unregister(service);
	}

}
