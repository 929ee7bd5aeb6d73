/*
 * Callbacks an ad view fires when it receives an ad, fails to receive one, or switches to another.
 */
package com.zenlavia.AdsPlug.AdView;

import android.view.View;

public interface AdsPlugAdViewListener {
    void onSwitchedAd(View adView);
    void onFailedToReceivedAd(View adView);
    void onReceivedAd(View adView);
}
