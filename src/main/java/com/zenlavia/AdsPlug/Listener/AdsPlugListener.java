/*
 * Callbacks reporting whether initialization failed or succeeded, and that a refresh has
 * completed.
 */
package com.zenlavia.AdsPlug.Listener;

public interface AdsPlugListener {
    /**
     * 初始化失败时展示的消息
     */
    void onInitFailed();
    
    /**
     * 初始化成功时展示的消息
     */
    void onInitSuccess();
    
    /**
     * 刷新完成的回调函数
     */
    void onFlushSuccess();
    
}
