/*
 * Subclass whose generic superclass carries AppQueryModel<AppModel>, giving the app-id search its
 * parse type.
 */
package org.synebex.advert;

import com.zenlavia.CloudService.Model.AppModel;
import com.zenlavia.CloudService.Model.AppQueryModel;

class SearchResultTypeToken extends TypeToken<AppQueryModel<AppModel>> {
	final SearchCallBack owner;

	SearchResultTypeToken(SearchCallBack owner) {
		this.owner = owner;
	}
}
