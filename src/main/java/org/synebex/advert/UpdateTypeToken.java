package org.synebex.advert;

import com.zenlavia.CloudService.Model.AppModel;
import com.zenlavia.CloudService.Model.AppQueryModel;

/**
 * Captures AppQueryModel<AppModel> as a generic type, so UpdateCallback can parse the plain update
 * reply into it.
 */
class UpdateTypeToken extends TypeToken<AppQueryModel<AppModel>>
{

    final UpdateCallback outer;

    UpdateTypeToken(UpdateCallback updatecallback)
    {
        super();
        outer = updatecallback;
    }
}
