/*
 * Presents all pooled points services as one points service, and the manager hands it to points
 * listeners. queryPoints adds up every balance. awardPoints gives the whole amount to the first
 * service that accepts, trying the lowest balance first. spendPoints takes from the highest
 * balances down. An entry whose service is missing starts or installs its advert bundle when
 * queried.
 */
package org.synebex.advert;

import android.content.Context;

import com.zenlavia.AdsPlug.offers.AdsPlugPointsChangeNotify;
import com.zenlavia.AdsPlug.offers.AdsPlugPointsService;

import java.util.Collections;

public class PointsServiceRouter extends
        WeightedServicePool<AdsPlugPointsService> implements
        AdsPlugPointsService {
    /**
     * Holds the result of the last queryPoints call and is reset to 0 at the start of each one.
     */
    private int points = 0;
    private AdsPluginManager manager = null;
    private Context context=null;
    public PointsServiceRouter(final AdsPluginManager manager, Context context) {
        this.manager = manager;
        this.context=context;
    }

    @Override
    protected boolean matchesService(
            final PoolEntry<AdsPlugPointsService> entry,
            final AdsPlugPointsService service) {
        if ((entry.service != null) && (entry.service == service)) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean matchesName(final PoolEntry<AdsPlugPointsService> entry,
            final String name) {
        return entry.name.equals(name);
    }

    @Override
    public boolean awardPoints(final int amount) {
        boolean flag = false;
        // Sorting ascending puts the lowest balance first, so with balances 2 and 8 the service
        // holding 2 is offered the whole amount. The loop stops at the first service that returns
        // true.
        Collections.sort(this.getEntries(), new PointsAscendingComparator(this));
        synchronized (this.getEntries()) {
            for (int i = 0; i < this.getEntries().size(); i++) {
                PoolEntry<AdsPlugPointsService> entry = this.getEntries().get(
                        i);
                if (entry.service != null) {

                    if (entry.service.awardPoints(amount) == true) {
                        flag = true;
                        break;
                    }

                }
            }
        }
        // False when the pool is empty or every service refuses or is missing.
        return flag;
    }

    @Override
    public int queryPoints() {

        points = 0;
        synchronized (this.getEntries()) {
            for (int i = 0; i < this.getEntries().size(); i++) {
                PoolEntry<AdsPlugPointsService> entry = this.getEntries().get(
                        i);
                if (entry.service != null) {
                    points = points + entry.service.queryPoints();
                } else {
                    // A missing service adds 0 to the sum and triggers startOrInstallBundle for
                    // that entry's advert model.
                    manager.startOrInstallBundle(entry.advertModel);
                }
            }
        }
        return points;
    }

    @Override
    public void registerNotify(final AdsPlugPointsChangeNotify notify) {
    }

    @Override
    public int spendPoints(final int amount) {
        // 总数
        int count = amount;
        // 降分序排序
        Collections.sort(this.getEntries(),
                new PointsDescendingComparator(this));
        synchronized (this.getEntries()) {
            for (int i = 0; i < this.getEntries().size(); i++) {
                PoolEntry<AdsPlugPointsService> entry = this.getEntries().get(
                        i);
                if (entry.service != null) {
                    int tmppoint = entry.service.queryPoints();
                    if (tmppoint >= count) {
                        // Worked case: amount 10 with balances 7 and 5 sorted as 7, 5. The first
                        // call is spendPoints(7), so count becomes 3. Then 5 >= 3 gives
                        // spendPoints(3), so count becomes 0. Later entries are then asked to
                        // spend 0.
                        count = count - entry.service.spendPoints(count);
                    } else {
                        count = count - entry.service.spendPoints(tmppoint);
                    }
                }
            }
        }
        // The total actually spent, which can be less than amount when the balances fall short.
        return amount - count;
    }
}
