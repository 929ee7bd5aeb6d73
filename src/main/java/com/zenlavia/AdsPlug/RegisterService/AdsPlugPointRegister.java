package com.zenlavia.AdsPlug.RegisterService;

import com.zenlavia.AdsPlug.offers.AdsPlugPointsService;

import org.osgi.framework.BundleContext;

/**
* @Description: 
* 插件管理 注册和去注册积分插件
*/
public interface AdsPlugPointRegister {
    /**
     * 注册积分插件
     * @param context 上下文
     * @param adPointService 插件
     */
    void registerPoint(BundleContext context, AdsPlugPointsService adPointService);

    /**
     * 去注册积分插件
     * @param context 上下文
     * @param adPointService  插件
     */
    void unRegisterPoint(BundleContext context,AdsPlugPointsService adPointService);
}
