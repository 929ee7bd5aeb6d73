package com.zenlavia.AdsPlug.RegisterService;

import android.app.Activity;

/**
 * 初始化广告时传入的Activity
 */
public interface AdsPlugInitActivity {
    Activity getInitActivity();
}
