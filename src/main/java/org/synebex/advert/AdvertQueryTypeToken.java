/*
 * TypeToken that keeps AdvertQueryModel<AdvertModel> for parsing a query response that differs
 * from the already cached one.
 */
package org.synebex.advert;

import com.zenlavia.AdsPlug.model.AdvertModel;
import com.zenlavia.AdsPlug.model.AdvertQueryModel;

class AdvertQueryTypeToken extends TypeToken<AdvertQueryModel<AdvertModel>> {
    final QueryAdvertBindCallback queryAdvertBindCallback;
    AdvertQueryTypeToken(QueryAdvertBindCallback queryAdvertBindCallback) {
        this.queryAdvertBindCallback=queryAdvertBindCallback;
    }
}
