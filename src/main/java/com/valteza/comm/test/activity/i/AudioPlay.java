/*
 * Audio player keyed by path or url: preparation reports progress per url, playback takes a
 * listener told when it stops, and duration is queried per path.
 */
package com.valteza.comm.test.activity.i;

public interface AudioPlay {
	static final String			AUDIOPLAY_SERVICE	= "audioplay_service";
	
	interface StopListener{
		void stop();
	}
	
	interface PrepareListener{
		void progress(String url,int progress);
	}
	
	void prepare(String url,PrepareListener prepareListener);
	
	boolean isPrepare(String url);

	void play(String url,StopListener stopListener);

	void stop(String url);

	long getDuration(String url);
}
