package com.zenlavia.AdsPlug.Listener;

import com.zenlavia.AdsPlug.AdView.AdsPlugAdViewService;

/**
 * 获取到广告服务时回调
 */
public interface AdViewServiceListener {
    void AdViewService(AdsPlugAdViewService service);
}
