package com.zenlavia.AdsPlug.Listener;

import com.zenlavia.AdsPlug.offers.AdsPlugPointsService;

/**
 * 获取到广告服务时回调
 */
public interface PointServiceListener {
    void PointService(AdsPlugPointsService service);
}
