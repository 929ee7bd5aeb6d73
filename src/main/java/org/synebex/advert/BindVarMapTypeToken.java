/*
 * TypeToken for Map<String, String>, used to parse the var string.
 */
package org.synebex.advert;

import java.util.Map;

class BindVarMapTypeToken extends TypeToken<Map<String, String>> {
    final BindVarCallback callback;

    BindVarMapTypeToken(BindVarCallback callback) {
        this.callback = callback;
    }
}
