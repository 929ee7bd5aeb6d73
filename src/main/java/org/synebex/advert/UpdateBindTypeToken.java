package org.synebex.advert;

import com.zenlavia.CloudService.Model.AppModel;
import com.zenlavia.CloudService.Model.AppQueryModel;

/**
 * Captures AppQueryModel<AppModel> as a generic type, so UpdateBindCallback can parse the bound
 * update reply into it.
 */
class UpdateBindTypeToken extends TypeToken<AppQueryModel<AppModel>>
{

    final UpdateBindCallback outer;

    UpdateBindTypeToken(UpdateBindCallback updatebindcallback)
    {
        super();
        outer = updatebindcallback;
    }
}
