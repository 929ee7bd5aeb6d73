/*
 * App-level account operations (cache clearing, version check, login, logout and Online), plus
 * registration of listeners notified when the login state changes.
 */
package com.valteza.comm.test.activity.i;

public interface Platform {
	static final String						PLATFORM_SERVICE	= "platform_service";
	
	interface LoginStateChangeListener{
		public void loginStateChange();
	}

	void clearCache() ;
	
	void checkVersion();

	void login() ;

	void logout() ;
	
	void Online();

	void addLoginStateChangeListener(LoginStateChangeListener listener) ;

	void removeLoginStateChangeListener(LoginStateChangeListener listener) ;

}
