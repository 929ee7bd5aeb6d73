/*
 * Records microphone audio to a file. A lazily created process-wide manager hands out a new
 * SimpleAudioCapture per save path, and each capture owns one MediaRecorder. start reconfigures
 * and starts the recorder and drops it on any failure. stop ends the recording, releases the
 * recorder and returns the path only if stopping succeeded, while getMaxAmplitude reads the live
 * level between the two calls.
 */
package com.valteza.comm.test.activity.i.imp;

import android.media.MediaRecorder;

import com.valteza.comm.test.activity.i.AudioCaptureManager;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioCaptureManagerImp implements AudioCaptureManager {
	private static AudioCaptureManager	audioCaptureManager;

	private AudioCaptureManagerImp() {}

	/**
	 * Synchronized so that two threads cannot both see null and each create an instance.
	 */
	public static synchronized AudioCaptureManager getInstance() {
		if (audioCaptureManager == null) {
			audioCaptureManager = new AudioCaptureManagerImp();
		}
		return audioCaptureManager;
	}

	@Override
	public AudioCapture getAudioCapture(String savePath) {
		return new SimpleAudioCapture(savePath);
	}

	public static class SimpleAudioCapture implements AudioCapture {
		MediaRecorder	mediaRecorder;
		private final Logger logger=LoggerFactory.getLogger(getClass());

		String			savePath;

		public SimpleAudioCapture(String savePath) {
			super();
			this.savePath = savePath;
			// Creates the missing folders so the recorder can write the file; savePath must
			// include a parent directory part.
			new File(savePath).getParentFile().mkdirs();
		}

		@Override
		public void start() {
			logger.debug("开始录音:"+savePath);
			if (mediaRecorder == null) {
				mediaRecorder = new MediaRecorder();
			}
			// reset returns a reused recorder to its initial state; source, format, encoder and
			// file must then be set in this order before prepare.
			mediaRecorder.reset();
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mediaRecorder.setOutputFile(savePath);

			try {
				mediaRecorder.prepare();
				mediaRecorder.start();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				// Dropping the recorder makes stop return an empty string and getMaxAmplitude
				// return 0 for this capture.
				mediaRecorder = null;
			} catch (IOException e) {
				e.printStackTrace();
				mediaRecorder = null;
			} catch (Exception e) {
				e.printStackTrace();
				mediaRecorder = null;
			}
		}

		@Override
		public String stop() {
			// An empty result means there is no usable recording: start never succeeded, or stop
			// threw, as MediaRecorder does when no valid audio was captured.
			String	path	= "";
			if (mediaRecorder != null) {
				try {
					mediaRecorder.stop();
					path = savePath;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs whether or not stop succeeded, so the native recorder is freed and the
					// next start builds a new one.
					mediaRecorder.reset();
					mediaRecorder.release();
					mediaRecorder = null;

				}
			}
			logger.debug("停止录音:"+path);
			return path;
		}

		@Override
		public int getMaxAmplitude() {
			// Returns 0 when not recording; otherwise MediaRecorder's peak amplitude since the
			// previous call.
			return mediaRecorder == null ? 0 : mediaRecorder.getMaxAmplitude();
		}
	}
}
