package org.synebex.advert;

import com.zenlavia.AdsPlug.AdView.AdsPlugAdViewService;
import com.zenlavia.AdsPlug.AdView.AdsPlugBannerService;
import com.zenlavia.AdsPlug.Spot.AdsPlugSpotService;
import com.zenlavia.AdsPlug.offers.AdsPlugOffersService;
import com.zenlavia.AdsPlug.offers.AdsPlugPointsService;

public interface AdsServiceCallback {

	public void register(AdsPlugAdViewService adsPlugAdViewService);
	public void register(AdsPlugBannerService adsPlugBannerService);
	public void register(AdsPlugSpotService adsPlugSpotService);
	public void register(AdsPlugOffersService adsPlugOffersService);
	public void register(AdsPlugPointsService adsPlugPointsService);
	
	public void unregister(AdsPlugAdViewService adsPlugAdViewService);
	
	public void unregister(AdsPlugBannerService adsPlugBannerService);

	public void unregister(AdsPlugSpotService adsPlugSpotService);

	public void unregister(AdsPlugOffersService adsPlugOffersService);

	public void unregister(AdsPlugPointsService adsPlugPointsService);

}
