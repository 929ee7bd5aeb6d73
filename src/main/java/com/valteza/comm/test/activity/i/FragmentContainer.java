/*
 * Container that shows either a platform or a support fragment, each call returning a String, plus
 * a switch for adding to the back stack.
 */
package com.valteza.comm.test.activity.i;

import android.app.Fragment;

public interface FragmentContainer {
	static final String	FRAGMENTCONTAINER_SERVICE	= "fragmentcontainer_service";

	String setFragment(Fragment fragment) ;

	void addToBackStack(boolean addToBackStack) ;

	String setFragment(android.support.v4.app.Fragment fragment) ;

}
