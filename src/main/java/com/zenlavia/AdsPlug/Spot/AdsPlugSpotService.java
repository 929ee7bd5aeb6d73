package com.zenlavia.AdsPlug.Spot;

import android.content.Context;

/**
* @Description: 
* 插图的插件
*/
public interface AdsPlugSpotService {
    /**
     * 判断是否有缓存图片广告，如果有缓存则展示缓存的插图，如果没有缓存，则展示默认图片。
     * @return 是否有默认插图，如果有默认插图那么一定会显示插图广告，如果应用配置了默认广告的开关为否，则一定不显示插图。
     */
    boolean containDefaultSpot();
    
    /**
     * 插图生效的开关。锁屏后再次进行屏幕解锁激活的时候默认会显示插图。
     * @param isSwitch  是否生效的开关
     * @return 是否成功
     */
    boolean SpotCancel(boolean isSwitch);
    
    /**
     * 插图外部的显示调用，必须调用，否则由于插件的弹出限制没有插图显示
     * @param context Android上下文
     */
    void showSpotAds(Context context);
    
    /**
     * 插图的手动加载广告，该方法需要被提前调用，因为缓存图片中间会有一些过度延迟，所以需要手动的提前加载
     * @param context Android上下文
     */
    void loadSpotAds(Context context);
    
    /**
     * 注销屏幕广播接收器
     */
    void unregisterSceenReceiver();
    
    /**
     * 启动插图广告
     * @param context 上下文
     * @param spotListener 后续action回调
     */
    void showSpotAds(Context context, AdsPlugSpotListener spotListener);
}
