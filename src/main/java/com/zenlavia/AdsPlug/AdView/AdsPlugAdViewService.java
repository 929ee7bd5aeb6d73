package com.zenlavia.AdsPlug.AdView;

import android.content.Context;
import android.view.View;

/**
 * 小图标和UI广告服务
 */
public interface AdsPlugAdViewService {
    View getAdsView(Context context, int type);
}
