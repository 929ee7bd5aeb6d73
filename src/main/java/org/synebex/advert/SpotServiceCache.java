/*
 * Pool of spot ad services with the same matching rules as the other pools. An entry matches a
 * service only by identity, and a name only by exact equality.
 */
package org.synebex.advert;

import com.zenlavia.AdsPlug.Spot.AdsPlugSpotService;

public class SpotServiceCache extends
        WeightedServicePool<AdsPlugSpotService> {

    @Override
    protected boolean matchesService(
            final PoolEntry<AdsPlugSpotService> entry,
            final AdsPlugSpotService service) {
        if ((entry.service != null) && (entry.service == service)) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean matchesName(final PoolEntry<AdsPlugSpotService> entry,
            final String name) {
        return entry.name.equals(name);
    }
}
