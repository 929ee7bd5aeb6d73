package com.zenlavia.AdsPlug.RegisterService;

import org.osgi.framework.BundleContext;

/**
 * 插件查询自己绑定的广告变量
 */
public interface QueryAdvertBindVar {
    void queryAdvertBindVar(BundleContext context, VarCallBack callback);
}
