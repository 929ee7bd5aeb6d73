/*
 * Runs camera capture, album picking and cropping through external activities started for a
 * result, plus JPEG compression on a background task. Capture, pick and crop share one pending
 * operation: isOccupy blocks a second request until the host activity forwards the result to
 * onActivityResult. That method runs the stored success or fail callback through execute, which
 * clears the flag first. An album pick wraps the success callback so that the chosen content is
 * copied to the destination path in the background before the caller's callbacks run, while
 * compress keeps to its own callbacks and leaves the flag alone.
 */
package com.valteza.comm.test.activity.i.imp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.valteza.comm.test.activity.i.Camera;
import com.valteza.comm.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraImp implements Camera {
	/**
	 * Request codes that onActivityResult accepts; an album pick reuses the capture code.
	 */
	private static final int	CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE	= 100;
	private static final int	CROP_IMAGE_ACTIVITY_REQUEST_CODE	= 101;

	/**
	 * True while an external activity is pending; a request made meanwhile is dropped without
	 * calling either of its callbacks.
	 */
	private boolean				isOccupy							= false;

	private Activity			activity;
	private Runnable			success;
	private Runnable			fail;

	/**
	 * Content uri from the last successful result, read and then cleared by the album copy step.
	 */
	private Uri					resultData;

	public CameraImp(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void getPhotoFromCamera(final String destPath, Runnable success, Runnable fail) {
		if (isOccupy == false) {
			isOccupy = true;
			this.success = success;
			this.fail = fail;

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera app writes the full image to destPath, whose parent folders
			// getOutputMediaFile creates first.
			Uri fileUri = getOutputMediaFileUri(destPath);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
			// The host activity must forward onActivityResult here; otherwise isOccupy stays true
			// and every later request is ignored.
			activity.startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
		}
	}

	@Override
	public void choosePhotoFromAlbum(final String destPath, Runnable success, Runnable fail) {
		if (isOccupy == false) {
			isOccupy = true;
			// Replaces the caller's success with a step that onActivityResult runs after a
			// successful pick; it copies the picked content to destPath and only then runs the
			// caller's success or fail.
			this.success = new Runnable() {

				@Override
				public void run() {
					// execute cleared the flag just before this runs, so it is set again to block
					// new requests until the copy ends and onPostExecute clears it through
					// execute.
					isOccupy = true;
					new AsyncTask<Void, Void, Boolean>() {

						@Override
						protected Boolean doInBackground(Void... params) {
							if (resultData != null) {
								try {
									FileUtils.createFile(destPath, true);
									// Both openInputStream and the FileOutputStream can throw
									// FileNotFoundException, and that is reported as a failure.
									FileUtils.copyFile(activity.getContentResolver().openInputStream(resultData), new FileOutputStream(destPath));
								} catch (FileNotFoundException e) {
									e.printStackTrace();
									resultData = null;
									return false;
								}
								resultData = null;
								return true;
							}
							// Without a uri there is nothing to copy, so the step fails and fail
							// runs.
							return false;
						}

						@Override
						protected void onPostExecute(Boolean result) {
							if (result) {
								// Goes through execute so the flag is cleared before the caller's
								// own callback runs; this success is the method parameter, not the
								// replaced field.
								CameraImp.this.execute(success);
							} else {
								CameraImp.this.execute(fail);
							}
						}
					}.execute();
				}
			};
			this.fail = fail;

			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			// Shares the capture request code, so onActivityResult treats a pick just like a
			// capture.
			activity.startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
		}
	}

	@Override
	public void crop(String srcPath, String destPath, int aspectX, int aspectY, int outX, int outY, Runnable success, Runnable fail) {
		if (isOccupy == false) {
			isOccupy = true;
			this.success = success;
			this.fail = fail;
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(getOutputMediaFileUri(srcPath), "image/*");
			// "output" tells the crop activity where to write the cropped image, as a file uri
			// whose parent folders already exist.
			intent.putExtra("output", getOutputMediaFileUri(destPath));
			// Aspect and output size extras are added only when both values are positive;
			// otherwise the crop activity's defaults apply.
			if (aspectX > 0 && aspectY > 0) {
				intent.putExtra("aspectX", aspectX);
				intent.putExtra("aspectY", aspectY);
			}
			if (outX > 0 && outY > 0) {
				intent.putExtra("outputX", outX);
				intent.putExtra("outputY", outY);
			}
			activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
		}
	}

	@Override
	public void compress(final String srcPath, final String destPath, final int size, Runnable success, Runnable fail) {
		// The work runs off the main thread, while onProgressUpdate and onPostExecute run on it,
		// so the dialog is only touched there.
		new AsyncTask<Void, Void, Boolean>() {
			ProgressDialog	progressDialog;

			protected void onProgressUpdate(Void... values) {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(activity);
					progressDialog.setMessage("压缩图片中...");
				}
				progressDialog.show();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
					// Shows the progress dialog through onProgressUpdate before the slow decoding
					// and encoding.
					publishProgress();
					final int AVG_HIGH_SIZE = 10;
					int tempSize = size;
					// size is a target in kilobytes; a negative value falls back to 100 KB.
					if (tempSize < 0) {
						tempSize = 100;
					}
					boolean isSuccess = false;
					Bitmap image = BitmapFactory.decodeFile(srcPath);
					if (image == null) {
						return false;
					}
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					int options = 100;

					// If the quality-100 JPEG is over target, quality is first scaled by target
					// over actual size: a 100 KB target and a 400 KB output give 100*100/400 = 25,
					// raised to at least 10.
					if (baos.toByteArray().length / 1024 > tempSize) {
						options = tempSize * 100 / (baos.toByteArray().length / 1024);
						if (options < AVG_HIGH_SIZE) {
							options = AVG_HIGH_SIZE;
						}
						baos.reset();
						image.compress(Bitmap.CompressFormat.JPEG, options, baos);
					}

					// Quality then drops by 10 per pass until the data fits or quality is 20 or
					// less; starting from 25 it tries 15 once and stops, so the result can still
					// exceed the target.
					while (baos.toByteArray().length / 1024 > tempSize && options > 20) {
						baos.reset();
						options -= AVG_HIGH_SIZE;
						image.compress(Bitmap.CompressFormat.JPEG, options, baos);
					}

					try {
						// getOutputMediaFile creates the parent folders before the bytes are
						// written.
						new FileOutputStream(getOutputMediaFile(destPath)).write(baos.toByteArray());
						isSuccess = true;
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				return isSuccess;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// The dialog exists only if onProgressUpdate has run.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (result) {
					// A null callback is allowed and simply skipped.
					if (success != null) {
						success.run();
					}
				} else {
					if (fail != null) {
						fail.run();
					}
				}
			}
		}.execute();
	}

	/**
	 * Must be called from the host activity's onActivityResult; results with other request codes
	 * are ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE || requestCode == CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				// When data is null, resultData keeps its previous value; only the album copy step
				// reads it.
				if (data != null) {
					Log.d(getClass().getName(), "Image saved to:\n" + data.getData());
					resultData = data.getData();
				}
				// For an album pick this runs the copying wrapper; for capture and crop it runs
				// the caller's success directly.
				execute(success);

			} else if (resultCode == Activity.RESULT_CANCELED) {
				// User cancelled the image capture
				execute(null);
			} else {
				// Image capture failed
				execute(fail);
			}
		}
	}

	private void execute(Runnable runnable) {
		// The flag is cleared before the callback runs, so a callback may start a new request at
		// once.
		isOccupy = false;
		if (runnable != null) {
			runnable.run();
		}
	}

	private static Uri getOutputMediaFileUri(String path) {
		return Uri.fromFile(getOutputMediaFile(path));
	}

	private static File getOutputMediaFile(String path) {
		File mediaStorageDir = new File(path);

		File parentFile = mediaStorageDir.getParentFile();
		// Makes sure the parent is a directory: a missing one is created, and a plain file with
		// that name is deleted and replaced by a directory.
		if (!parentFile.exists()) {
			parentFile.mkdirs();
		} else {
			if (parentFile.isFile()) {
				parentFile.delete();
				parentFile.mkdirs();
			}
		}

		// Only the folder is prepared; the file itself is created by whoever writes it.
		return mediaStorageDir;
	}
}
