package com.zenlavia.AdsPlug.RegisterService;

import com.zenlavia.AdsPlug.AdView.AdsPlugBannerService;

import org.osgi.framework.BundleContext;

/**
* @Description: 
* 插件注册和去注册 横幅插件
*/
public interface AdsPlugBannerRegister {
    /**
     * 注册横幅插件
     * @param context 上下文
     * @param adBannerService 插件
     */
    void registerBanner(BundleContext context, AdsPlugBannerService adBannerService);

    /**
     * 去注册横幅
     * @param context 上下文
     * @param adBannerService 插件
     */
    void unRegisterBanner(BundleContext context,AdsPlugBannerService adBannerService);
}
