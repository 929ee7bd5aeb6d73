package org.synebex.advert;

import com.zenlavia.AdsPlug.model.AdvertModel;

import java.util.ArrayList;

public abstract class WeightedServicePool<M> {
	private ArrayList<PoolEntry<M>> entries = new ArrayList<PoolEntry<M>>();
	private int weight = 0;

	protected abstract boolean matchesName(PoolEntry<M> entry,String name);
	protected abstract boolean matchesService(PoolEntry<M> entry,M service);
	
	
	private void clearMatchingServices(M service)
	{
		synchronized (entries) {
			for (int i = 0; i < entries.size(); i++) {
				PoolEntry entry = (PoolEntry) entries.get(i);
				if (matchesService(entry, service)) {
					entry.service = null;
				}
			}
		}
	}
	private void clampWeight()
	{
		if (weight < 0) {
			weight = 0;
		}
	}
	protected PoolEntry createEntry(String name,AdvertModel advertModel){
		PoolEntry entry = new PoolEntry(this);
		entry.name = name;
		entry.advertModel = advertModel;
		entry.weight = advertModel.getWeight();

		return entry;
	}

	public boolean addEntry(String name,AdvertModel advertModel){
		boolean rc = true;
		if (this.findEntry(name) != null)
		{
			rc = false;
		}
		else
		{
			synchronized (entries) {
				PoolEntry entry = createEntry(name,advertModel);
				entries.add(entry);
				weight = weight + entry.weight;
				clampWeight();
			}
		}
		return rc;
	}
	public boolean bindService(String name,M service)
	{
		boolean rc = true;

		PoolEntry entry = findEntry(name);
		if (entry == null) {
			rc = false;
		} else {
			entry.service = service;
		}

		return rc;
	}
	public boolean unbindService(String name,M service)
	{
		boolean rc = true;

		PoolEntry entry = findEntry(name);
		if (entry == null) {
			rc = false;

		} else {
			clearMatchingServices(service);
		}

		return rc;
	}
	protected PoolEntry findEntry(String name)
	{
		synchronized (entries) {
			for (int i = 0; i < entries.size(); i++) {
				PoolEntry entry = (PoolEntry) entries.get(i);
				if (matchesName(entry, name)) {
					return entry;
				}
			}

			return null;
		}
	}

	// Picks an entry at random by weight; if it has no bound service, its bundle is requested
	// and the first entry with a bound service is returned instead.
	public M pickService(AdsPluginManager owner)
	{
		M service=null;

		synchronized (entries) {
			if (weight > 0) {
				int val = (int) (Math.random() * (double) weight) + 1;

				int i = 0;
				while (i < entries.size()) {
					PoolEntry entry = (PoolEntry) entries.get(i);
					val = val - entry.weight;
					if (val > 0) {
						i++;
					} else {
						if (entry.service != null) {
							service = (M) entry.service;
						}else {
							owner.startOrInstallBundle(entry.advertModel);
						}
						break;
					}
				}
				
				i=0;
				while (  (service== null) && (i < entries.size())) {
					PoolEntry entry = (PoolEntry) entries.get(i);
					i++;
					if (entry.service!=null) {
						service = (M) entry.service;
						break;
					}else{
						continue;
					}
				}
			} else {
				for (int i = 0; i < entries.size(); i++) {
					PoolEntry entry = (PoolEntry) entries.get(i);
					if (entry.service != null) {
						service = (M) entry.service;
						break;
					}
				}
				if (service==null&&entries.size()>0) {
					owner.startOrInstallBundle(((PoolEntry) entries.get(0)).advertModel);
				}
			}
		}

		return service;
	}

	public ArrayList<PoolEntry<M>> getEntries(){
		return this.entries;
	}

	public boolean clearAll() {
		synchronized (entries) {
			entries.removeAll(entries);
			weight = 0;
			return true;
		}
	}

}
