package com.zenlavia.AdsPlug.Listener;

import com.zenlavia.AdsPlug.AdView.AdsPlugBannerService;

/**
 * 获取到广告服务时回调
 */
public interface BannerServiceListener {
    void BannerService(AdsPlugBannerService service);
}
