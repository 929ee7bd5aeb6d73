package com.zenlavia.AdsPlug.AdView;

import android.content.Context;
import android.view.View;

/**
 * 广告条服务
 */
public interface AdsPlugBannerService {
    View getBanner(Context context, int type);
}
