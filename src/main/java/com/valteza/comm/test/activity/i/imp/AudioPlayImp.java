/*
 * Plays audio from local files or from http and ftp urls, which are first downloaded into an audio
 * folder of the app cache under an MD5 name of the url. prepare starts that download and forwards
 * its progress to a listener for that url, and play looks up the cached copy. One MediaPlayer is
 * reused for playback, and a second one only reads durations, which are stored per path. The
 * StopListener of the current sound is held in mStopListener, and noticeStop tells it at most
 * once, on completion, error, explicit stop or replacement by another listener.
 */
package com.valteza.comm.test.activity.i.imp;

import android.content.Context;
import android.media.MediaPlayer;

import com.valteza.comm.net.imp.AudioDownloadManager;
import com.valteza.comm.test.activity.i.AudioPlay;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AudioPlayImp implements AudioPlay, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		AudioDownloadManager.PrepareListener {

	Context							context;

	MediaPlayer						mediaPlayer;
	MediaPlayer						durationMediaPlayer;
	/**
	 * Listener of the sound now playing; set only once preparation has happened, and cleared after
	 * it is notified.
	 */
	AudioPlay.StopListener			mStopListener;

	/**
	 * Keyed by url; a second prepare of the same url replaces the earlier listener.
	 */
	Map<String, AudioPlay.PrepareListener>	prepareListeners		= new HashMap<String, AudioPlay.PrepareListener>();

	/**
	 * Keyed by the path as passed in, url or file; a failed lookup (-1) is not stored, so it is
	 * retried on the next call.
	 */
	private Map<String, Long>		durationMap				= new HashMap<String, Long>();

	public AudioPlayImp(Context context) {
		this.context = context;
	}

	@Override
	public void prepare(String url, AudioPlay.PrepareListener prepareListener) {
		// Local paths need no preparation, so for them nothing happens and the listener is never
		// called.
		if (isUrl(url)) {
			prepareListeners.put(url, prepareListener);
			// This object is the download callback; progress below routes each event back to the
			// stored listener.
			AudioDownloadManager.getInstance().download(url, getDestPath(url), this);
		}
	}

	@Override
	public boolean isPrepare(String path) {
		// For a url, asks the download manager whether the cached file is complete; for a local
		// path, only checks that the file exists.
		return isUrl(path) ? AudioDownloadManager.getInstance().isDownload(path, getDestPath(path)) : new File(path).exists();
	}

	@Override
	public void play(final String path, final AudioPlay.StopListener stopListener) {
		String pathTmp = path;
		// Remote urls are mapped to their cached copy; if it is not downloaded yet, the branch
		// below only stops current playback and tells its listener.
		if (isUrl(pathTmp)) {
			pathTmp = getDestPath(pathTmp);
		}
		if (new File(pathTmp).exists()) {
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setOnErrorListener(this);
			} else {
				// Starting a sound with a different listener tells the old listener it stopped;
				// when the listener is the same one, it is not notified.
				if (mStopListener != stopListener) {
					noticeStop();
				}
				// A used player must be reset before setDataSource can be called again.
				mediaPlayer.reset();
			}
			// The caller's listener becomes current only on preparation, so a failing prepare
			// leaves it outside mStopListener and it is told directly below.
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					mStopListener = stopListener;
				}
			});

			try {
				mediaPlayer.setDataSource(pathTmp);
				mediaPlayer.prepare();
				mediaPlayer.start();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				// Every failure reports straight to the caller's listener and leaves the sound
				// unplayed.
				stopListener.stop();
			} catch (SecurityException e) {
				e.printStackTrace();
				stopListener.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				stopListener.stop();
			} catch (IOException e) {
				e.printStackTrace();
				stopListener.stop();
			}
		} else if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			noticeStop();
		}

	}

	@Override
	public void stop(String url) {
		// Stops whatever the single player holds and notifies that sound's listener.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			noticeStop();
		}
	}

	@Override
	public long getDuration(String path) {
		long duration = -1;
		// Stored durations return without touching any player.
		if (durationMap.containsKey(path)) {
			duration = durationMap.get(path);
		} else {
			String pathTmp = path;
			if (isUrl(pathTmp)) {
				// A url that is not yet downloaded is handed to the player as is, so MediaPlayer
				// reads it over the network.
				if (isPrepare(pathTmp)) {
					pathTmp = getDestPath(pathTmp);
				}
			}
			if (durationMediaPlayer == null) {
				durationMediaPlayer = new MediaPlayer();
			} else {
				// A separate player is used, so measuring a duration does not interrupt playback
				// on mediaPlayer.
				durationMediaPlayer.reset();
			}

			try {
				durationMediaPlayer.setDataSource(pathTmp);
				durationMediaPlayer.prepare();
				// The value is in milliseconds: a 3.5 second clip yields 3500, which is then
				// stored under the original path.
				duration = durationMediaPlayer.getDuration();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (duration != -1) {
				durationMap.put(path, duration);
			}
		}
		return duration;
	}

	private boolean isUrl(String url) {
		return url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("ftp://");
	}

	public String getDestPath(String url) {
		// The same url always maps to the same file under cacheDir/audio, so prepare, isPrepare,
		// play and getDuration agree on its location.
		return new File(new File(context.getCacheDir(), "audio"), new Md5FileNameGenerator().generate(url)).getAbsolutePath();
	}

	private void noticeStop() {
		// Clearing after the call means a sound's listener is told at most once, even when both
		// completion and stop occur.
		if (mStopListener != null) {
			mStopListener.stop();
			mStopListener = null;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		noticeStop();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		noticeStop();
		// Returning false leaves the error unhandled, so MediaPlayer also calls onCompletion;
		// noticeStop has already cleared the listener, so it is not told twice.
		return false;
	}

	@Override
	public void progress(String url, String destPath, int progress) {
		if (prepareListeners.containsKey(url)) {
			prepareListeners.get(url).progress(url, progress);
			// At 100 the download is done and the listener is dropped; events for urls with no
			// listener are ignored.
			if (progress >= 100) {
				prepareListeners.remove(url);
			}
		}
	}
}
