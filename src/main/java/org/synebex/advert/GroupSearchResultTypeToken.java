/*
 * Subclass whose generic superclass carries AppQueryModel<AppModel>, giving the group search its
 * parse type.
 */
package org.synebex.advert;

import com.zenlavia.CloudService.Model.AppModel;
import com.zenlavia.CloudService.Model.AppQueryModel;

class GroupSearchResultTypeToken extends TypeToken<AppQueryModel<AppModel>> {
	final GroupSearchCallBack owner;

	GroupSearchResultTypeToken(GroupSearchCallBack owner) {
		this.owner = owner;
	}
}
