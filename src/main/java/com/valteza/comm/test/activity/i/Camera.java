/*
 * Photo operations that each work on file paths and report the outcome by running one of two
 * callbacks: camera capture, album pick, crop to an aspect and size, and compression to a size.
 */
package com.valteza.comm.test.activity.i;

public interface Camera {
	static final String	CAMERA_SERVICE	= "camera_service";

	void getPhotoFromCamera(final String destPath, Runnable success, Runnable fail);

	void choosePhotoFromAlbum(final String destPath, Runnable success, Runnable fail);

	void crop(String srcPath, String destPath, int aspectX, int aspectY, int outX, int outY, Runnable success, Runnable fail);

	void compress(String srcPath, String destPath, int size, Runnable success, Runnable fail);

}
