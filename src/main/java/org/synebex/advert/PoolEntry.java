package org.synebex.advert;

import com.zenlavia.AdsPlug.model.AdvertModel;

public class PoolEntry<S>
{
	final WeightedServicePool owner;

	public String name;
	public AdvertModel advertModel;
	public int weight;
	public S service;

	public PoolEntry(WeightedServicePool owner){
		this.owner = owner;
		this.name = null;
		this.advertModel = null;
		this.weight = 0;
		this.service = null;
	}
}
