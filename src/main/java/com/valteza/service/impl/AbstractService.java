/*
 * Holds the Android Context given at construction, readable within the package through getContext.
 */
package com.valteza.service.impl;

import android.content.Context;

public abstract class AbstractService {
	
	Context context;
	
	public AbstractService(Context context) {
		this.context = context;
	}

	Context getContext() {
		return context;
	}
	
}
