/*
 * Pools AdsPlugAdViewService instances by weight, telling the pool that an entry matches a service
 * only by reference identity and matches a name by exact string equality.
 */
package org.synebex.advert;

import com.zenlavia.AdsPlug.AdView.AdsPlugAdViewService;

/**
 * A holder for AdsPlugAdViewService
 *
 */
public class AdViewHolder extends WeightedServicePool<AdsPlugAdViewService> {

	@Override
	protected boolean matchesService(
			PoolEntry entry, AdsPlugAdViewService service) {
		// Uses reference identity, not equals, and an entry with a null service never matches.
		if(entry.service!=null&&entry.service==service)
			return true;
		else
			return false;
	}

	@Override
	protected boolean matchesName(PoolEntry entry,
			String serviceName) {
		if(entry.name.equals(serviceName))
			return true;
		else
			return false;
	}



}
