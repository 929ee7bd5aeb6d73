package com.zenlavia.AdsPlug.RegisterService;

import org.osgi.framework.BundleContext;

/**
 * 不自动显示广告的Activity（按类的canonicalName）
 */
public interface AdsPlugFilterActivityRegister {
    void addFilterActivity(BundleContext context, String activity);

    void removeFilterActivity(BundleContext context, String activity);
}
