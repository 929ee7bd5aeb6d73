/*
 * Opens the file at the given path.
 */
package com.valteza.comm.test.activity.i;

public interface FileOpener {
	static final String	FILEOPENER_SERVICE	= "fileopener_service";

	void open(String filePath) ;
}
