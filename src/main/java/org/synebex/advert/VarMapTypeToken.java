package org.synebex.advert;

import java.util.Map;

/**
 * Captures Map<String, String>, so GroupVarCallback can parse the var string into it.
 */
class VarMapTypeToken extends TypeToken<Map<String, String>>
{

    final GroupVarCallback outer;

    VarMapTypeToken(GroupVarCallback groupvarcallback)
    {
        super();
        outer = groupvarcallback;
    }
}
