package org.synebex.advert;

import com.zenlavia.AdsPlug.AdView.AdsPlugAdViewService;
import com.zenlavia.AdsPlug.RegisterService.AdsPlugAdViewRegister;

import org.osgi.framework.BundleContext;

/**
 * Binds each service under its bundle's symbolic name and registers it with the tracker.
 */
public class AdViewRegister implements AdsPlugAdViewRegister {

	private AdViewHolder holder = null;
	private AdsServiceCallback serviceTracker = null;

	public AdViewRegister(AdViewHolder holder, AdsServiceCallback serviceT) {
		this.holder = holder;
		this.serviceTracker = serviceT;
	}

	@Override
	public void registerAdView(BundleContext bundleContext, AdsPlugAdViewService service) {
		this.holder.bindService(bundleContext.getBundle()
				.getSymbolicName(), service);
		this.serviceTracker.register(service);
	}

	@Override
	public void unRegisterAdView(BundleContext bundleContext, AdsPlugAdViewService service) {
		this.holder.unbindService(bundleContext.getBundle()
				.getSymbolicName(), service);
		this.serviceTracker.unregister(service);
	}

}
