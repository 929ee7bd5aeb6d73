package com.zenlavia.AdsPlug.offers;

/**
 * 积分变化通知
 */
public interface AdsPlugPointsChangeNotify {
}
