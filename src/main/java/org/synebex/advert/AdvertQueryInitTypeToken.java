/*
 * TypeToken subclass that keeps the generic type AdvertQueryModel<AdvertModel> for parsing the
 * first advert query response, when no cache exists.
 */
package org.synebex.advert;

import com.zenlavia.AdsPlug.model.AdvertModel;
import com.zenlavia.AdsPlug.model.AdvertQueryModel;

class AdvertQueryInitTypeToken extends
        TypeToken<AdvertQueryModel<AdvertModel>> {
    final QueryAdvertBindCallback queryAdvertBindCallback;
    AdvertQueryInitTypeToken(QueryAdvertBindCallback queryAdvertBindCallback) {
        this.queryAdvertBindCallback=queryAdvertBindCallback;
    }
}
