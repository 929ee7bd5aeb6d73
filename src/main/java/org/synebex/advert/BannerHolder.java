/*
 * Pool of banner services. An entry matches a service only if it holds that very object, compared
 * by reference, and null entries never match. An entry matches a name only by exact equals.
 */
package org.synebex.advert;

import com.zenlavia.AdsPlug.AdView.AdsPlugBannerService;

public class BannerHolder extends
        WeightedServicePool<AdsPlugBannerService> {
    @Override
    protected boolean matchesService(
            PoolEntry entry, AdsPlugBannerService service) {
        return entry.service != null && entry.service == service;
    }

    @Override
    protected boolean matchesName(PoolEntry entry, String name) {
        return entry.name.equals(name);
    }
}
