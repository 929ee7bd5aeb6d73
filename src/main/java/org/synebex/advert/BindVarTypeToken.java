/*
 * TypeToken for the outer bind-var reply, AdvertBindVarModel<String>.
 */
package org.synebex.advert;

import com.zenlavia.AdsPlug.model.AdvertBindVarModel;

class BindVarTypeToken extends TypeToken<AdvertBindVarModel<String>> {
    final BindVarCallback callback;

    BindVarTypeToken(BindVarCallback callback) {
        this.callback = callback;
    }
}
