package com.zenlavia.AdsPlug.RegisterService;

import com.zenlavia.AdsPlug.offers.AdsPlugOffersService;

import org.osgi.framework.BundleContext;

/**
* @Description: 
* 插件管理 注册和去注册积分墙插件
*/
public interface AdsPlugOfferRegister {
    /**
     * 注册积分墙插件
     * @param context 上下文
     * @param adOfferService 插件
     */
    void registerOffer(BundleContext context, AdsPlugOffersService adOfferService);

    /**
     * 去注册积分墙插件
     * @param context 上下文
     * @param adOfferService 插件
     */
    void unRegisterOffer(BundleContext context,AdsPlugOffersService adOfferService);
}
