/*
 * Factory for audio captures, each bound to one save path, which are started, polled for
 * amplitude, then stopped.
 */
package com.valteza.comm.test.activity.i;

public interface AudioCaptureManager {
	static final String	AUDIOCAPTURE_SERVICE = "audiocapture_service";
	
	interface AudioCapture{
		void start();
		String stop();
		int getMaxAmplitude();
	}
	
	AudioCapture getAudioCapture(String savePath);
}
