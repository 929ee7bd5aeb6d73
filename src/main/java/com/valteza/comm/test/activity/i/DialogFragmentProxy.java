/*
 * Shows a dialog fragment, of either the platform or the support library type, together with click
 * callbacks. It can dismiss the dialog and look up the callbacks registered for a given fragment.
 */
package com.valteza.comm.test.activity.i;

import android.app.DialogFragment;
import android.view.View;

public interface DialogFragmentProxy {
	static final String						DIALOGFRAGMENTPROXY_SERVICE	= "dialogfragmentproxy_service";

	interface Callbacks {
		void onClick(View view) ;
	}

	void showDialog(DialogFragment dialogFragment, Callbacks callbacks) ;

	void showDialog(android.support.v4.app.DialogFragment dialogFragment, Callbacks callbacks) ;

	void dismissDialog() ;

	Callbacks getCallbacks(DialogFragment dialogFragment) ;

	Callbacks getCallbacks(android.support.v4.app.DialogFragment dialogFragment) ;
}
