package org.synebex.advert;

import org.osgi.framework.Bundle;

/**
 * 应用程安装接口<br>
 * 用于外部调用安装应用，以接收安装结果回调
 */
public interface AppInstallListener {

    /**
     * 安装成功
     *
     * @param status 状态码
     * @param bundle 安装的插件
     */
    void onInstalled(final int status, final Bundle bundle);

    /**
     * 安装失败
     *
     * @param errorId 错误id
     * @param errorMsg 错误信息
     */
    void onFailure(final int errorId, final String errorMsg);
}
