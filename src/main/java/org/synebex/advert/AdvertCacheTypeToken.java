/*
 * A TypeToken subclass fixed to AdvertQueryModel<AdvertModel>, keeping the AdsPluginManager it was
 * created with in a final field.
 */
package org.synebex.advert;

import com.zenlavia.AdsPlug.model.AdvertModel;
import com.zenlavia.AdsPlug.model.AdvertQueryModel;

// Carries the generic type AdvertQueryModel<AdvertModel> at runtime.
class AdvertCacheTypeToken extends TypeToken<AdvertQueryModel<AdvertModel>> {
	final AdsPluginManager manager;

	AdvertCacheTypeToken(AdsPluginManager manager) {
		super();
		this.manager = manager;
	}
}
