/*
 * Orders points pool entries by current balance, lowest first, and puts entries without a service
 * ahead of all others.
 */
package org.synebex.advert;

import com.zenlavia.AdsPlug.offers.AdsPlugPointsService;

import java.util.Comparator;

class PointsAscendingComparator implements Comparator {
    final PointsServiceRouter router;

    PointsAscendingComparator(final PointsServiceRouter router) {
        this.router = router;
    }

    @Override
    public int compare(final Object left, final Object right) {
        final PoolEntry<AdsPlugPointsService> entry1 = (PoolEntry<AdsPlugPointsService>) left;
        final PoolEntry<AdsPlugPointsService> entry2 = (PoolEntry<AdsPlugPointsService>) right;
        // If both entries lack a service the result is still -1, so the order between them depends
        // on which is passed first.
        if (entry1.service == null) {
            return -1;
        } else if (entry2.service == null) {
            return 1;
        }

        // Never returns 0: equal balances give 1, so 5 against 5 puts the left entry after the
        // right. Each comparison queries both services live.
        return (entry1.service.queryPoints() < entry2.service.queryPoints()) ? -1
                : 1;
    }
}
