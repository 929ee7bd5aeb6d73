/*
 * Type token that captures AppPlugVarModel<String> as a generic type, so GroupVarCallback can
 * parse a reply into it.
 */
package org.synebex.advert;

import com.zenlavia.CloudService.Model.AppPlugVarModel;

class AppPlugVarTypeToken extends TypeToken<AppPlugVarModel<String>>
{

    final GroupVarCallback outer;

    AppPlugVarTypeToken(GroupVarCallback groupvarcallback)
    {
        super();
        outer = groupvarcallback;
    }
}
