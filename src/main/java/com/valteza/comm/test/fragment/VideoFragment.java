/*
 * Shows a VideoView with playback controls built in code. play sets a path and starts playback, so
 * it needs the view made by onCreateView and must run before onDestroy clears it.
 */
package com.valteza.comm.test.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoFragment extends Fragment {
	
	android.widget.VideoView view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = new VideoView(getActivity());
        view.setMediaController(new MediaController(getActivity()));
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
	}
	
	public void play(String path){
		view.setVideoPath(path);
		view.start();
	}
	
	@Override
	public void onDestroy() {
		view = null;
		super.onDestroy();
	}
}
