package com.zenlavia.AdsPlug.offers;

import android.content.Context;

/**
* @Description: 
* 积分墙服务
*/
public interface AdsPlugOffersService {
    /**
     * 外部调用显示回调墙
     * @param actContext Android上下文
     */
    void showOffersWall(Context actContext);
    
    /**
     * 清理安装回调插件的的对话框
     */
    void clearOfferWall();
}
