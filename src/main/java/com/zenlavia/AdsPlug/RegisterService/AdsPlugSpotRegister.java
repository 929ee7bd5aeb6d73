package com.zenlavia.AdsPlug.RegisterService;

import com.zenlavia.AdsPlug.Spot.AdsPlugSpotService;

import org.osgi.framework.BundleContext;

/**
* @Description: 
* 插件注册和去注册Spot service
*/
public interface AdsPlugSpotRegister {
    /**
     * 注册AdsPlugSpot
     * @param context 上下文
     * @param adSpotService 插件
     */
    void registerSpot(BundleContext context, AdsPlugSpotService adSpotService);
    /**
     * 去注册AdsPlugSpot
     * @param context 上下文
     * @param adSpotService 插件
     */
    void unRegisterSpot(BundleContext context, AdsPlugSpotService adSpotService);
}
