package org.synebex.advert;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenlavia.AdsPlug.model.AdvertModel;

class AdvertMessageHandler extends Handler {
    final AdsPluginManager owner;
    private final AdvertModel advertModel;

    AdvertMessageHandler(final AdsPluginManager owner, final Looper looper, final AdvertModel advertModel){
        super(looper);
        this.owner = owner;
        this.advertModel = advertModel;
    }

    @Override
    public void handleMessage(Message msg) {
        this.owner.startOrInstallBundle(this.advertModel);
        super.handleMessage(msg);
    }

}
