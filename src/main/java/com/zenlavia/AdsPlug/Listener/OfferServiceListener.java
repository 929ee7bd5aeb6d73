package com.zenlavia.AdsPlug.Listener;

import com.zenlavia.AdsPlug.offers.AdsPlugOffersService;

/**
 * 获取到广告服务时回调
 */
public interface OfferServiceListener {
    void OfferService(AdsPlugOffersService service);
}
