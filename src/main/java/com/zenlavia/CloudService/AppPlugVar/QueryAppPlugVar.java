package com.zenlavia.CloudService.AppPlugVar;

import org.osgi.framework.Bundle;

/**
 * 查询应用组的在线参数
 */
public interface QueryAppPlugVar {
    void queryGroupVar(Bundle bundle, AppPlugVarCallBack callBack);

    void queryGroupVar(String appId, AppPlugVarCallBack callBack);
}
