package com.zenlavia.AdsPlug.RegisterService;

import com.zenlavia.AdsPlug.AdView.AdsPlugAdViewService;

import org.osgi.framework.BundleContext;

/**
 * Registers ad view plugins in the given BundleContext; unregister with the same context and
 * service.
 */
public interface AdsPlugAdViewRegister {
    /**
     * 注册广告视图插件
     * @param context 上下文
     * @param adBannerService 插件
     */
    void registerAdView(BundleContext context, AdsPlugAdViewService adBannerService);

    /**
     * 去注册广告视图插件
     * @param context 上下文
     * @param adBannerService 插件
     */
    void unRegisterAdView(BundleContext context,AdsPlugAdViewService adBannerService);
}
