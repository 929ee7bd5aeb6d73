/*
 * Skin switching over SkinManager.SkinInfo entries: list the skins, select one, signal a change,
 * and supply a Context.
 */
package com.valteza.comm.test.activity.i;

import android.content.Context;

import com.valteza.comm.skin.SkinManager;

import java.util.List;

public interface Skin {
	static final String	SKIN_SERVICE	= "skin_service";

	void setSkin(SkinManager.SkinInfo info) ;

	void onChanged() ;

	List<SkinManager.SkinInfo> getSkins() ;

	Context getContext() ;
}
