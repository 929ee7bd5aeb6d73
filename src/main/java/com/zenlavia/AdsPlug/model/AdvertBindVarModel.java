/*
 * Serializable holder that pairs a value of any type with an info string and a weight, readable
 * only through getters.
 */
package com.zenlavia.AdsPlug.model;

import java.io.Serializable;

public class AdvertBindVarModel<T> implements Serializable {
	private T var=null;
	private String info=null;
	
	private int weight=0;

	public String getInfo() {
		return info;
	}

	public T getVar() {
		return var;
	}

	public int getWeight() {
		return weight;
	}
	
	
}
