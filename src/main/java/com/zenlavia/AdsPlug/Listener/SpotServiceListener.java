package com.zenlavia.AdsPlug.Listener;

import com.zenlavia.AdsPlug.Spot.AdsPlugSpotService;

/**
 * 获取到广告服务时回调
 */
public interface SpotServiceListener {
    void SpotService(AdsPlugSpotService service);
}
