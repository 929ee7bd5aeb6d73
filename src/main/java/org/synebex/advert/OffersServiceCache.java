/*
 * Pool of offer-wall services. Selection comes from WeightedServicePool, and this subclass
 * supplies only how an entry matches a service object or a name.
 */
package org.synebex.advert;

import com.zenlavia.AdsPlug.offers.AdsPlugOffersService;

public class OffersServiceCache extends
        WeightedServicePool<AdsPlugOffersService> {
    private int pendingCount = 0;

    @Override
    protected boolean matchesService(
            final PoolEntry<AdsPlugOffersService> entry,
            final AdsPlugOffersService service) {
        // Matching is by reference identity, not equals, and an entry whose service is still null
        // never matches.
        if ((entry.service != null) && (entry.service == service)) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean matchesName(final PoolEntry<AdsPlugOffersService> entry,
            final String name) {
        // Exact, case-sensitive name match; an entry with a null name would throw.
        return entry.name.equals(name);
    }
}
