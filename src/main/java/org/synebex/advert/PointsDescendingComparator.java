/*
 * Orders points pool entries by current balance, highest first. Entries without a service still
 * sort to the front.
 */
package org.synebex.advert;

import com.zenlavia.AdsPlug.offers.AdsPlugPointsService;

import java.util.Comparator;

class PointsDescendingComparator implements Comparator {

    final PointsServiceRouter router;

    PointsDescendingComparator(PointsServiceRouter router) {
        this.router = router;
    }

    @Override
    public int compare(final Object left, final Object right) {
        PoolEntry<AdsPlugPointsService> entry1 = (PoolEntry<AdsPlugPointsService>) left;
        PoolEntry<AdsPlugPointsService> entry2 = (PoolEntry<AdsPlugPointsService>) right;

        if (entry1.service == null) {
            return -1;
        } else if (entry2.service == null) {
            return 1;
        }

        // For example, 10 against 3 gives -1, so the entry with 10 comes first; equal balances
        // give -1.
        return (entry1.service.queryPoints() < entry2.service.queryPoints()) ? 1
                : -1;
    }

}
