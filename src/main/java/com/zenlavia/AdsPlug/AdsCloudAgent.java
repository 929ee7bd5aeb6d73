package com.zenlavia.AdsPlug;

import com.zenlavia.AdsPlug.Listener.AdViewServiceListener;
import com.zenlavia.AdsPlug.Listener.AdsPlugListener;
import com.zenlavia.AdsPlug.Listener.BannerServiceListener;
import com.zenlavia.AdsPlug.Listener.OfferServiceListener;
import com.zenlavia.AdsPlug.Listener.PointServiceListener;
import com.zenlavia.AdsPlug.Listener.SpotServiceListener;

/**
 * Service published into the bundle framework; ZenlaviaAdsPlugAgent looks it up and forwards calls
 * to it.
 */
public interface AdsCloudAgent {
	public int Version();
    /**
     * Display mode values passed to setAdsShowAuto; they match the constants in
     * ZenlaviaAdsPlugAgent.
     */
    public int top_activity_auto_show = 1;//顶层显示；
    public int bottom_activity_auto_show = 2;//底部显示；
    public int off_auto_show = 0;//关闭开启显示；
    public int top_bottom_activity_auto_show = 3;//顶部、底部同时显示；
    public boolean InitSuccess();

    public boolean checkServiceName(String sreviceName);

    public void getAdViewServiceAuto(AdViewServiceListener mAdViewServiceListener);

    public void getBannerServiceAuto(BannerServiceListener mBannerServiceListener);

    public void getOfferServiceAuto(OfferServiceListener mOfferServiceListener);

    public void getSpotServiceAuto(SpotServiceListener mSpotServiceListener);

    public void getPointServiceAuto(PointServiceListener mPointServiceListener);

    public void setOnAdsPlugListener(AdsPlugListener mAdsPlugListener);

    /**
     * Sets whether ad downloads need Wi-Fi.
     */
    public void setAdsDownloadWifi(boolean falg);
    public void setAdsShowAuto(int flag);
}
