/*
 * Callbacks telling whoever showed a spot ad whether the show succeeded or failed.
 */
package com.zenlavia.AdsPlug.Spot;

public interface AdsPlugSpotListener {
    /**
     * 如果调用spot show的时候返回这个说明spot设置的listener
     */
    void onShowSuccess();
    
    /**
     * 如果调用spot show的时候返回这个说明spot设置的listener
     */
    void onShowFailed();
}
