/*
 * Records audio while a toggle button is checked. onCreate fetches a capture manager from the
 * hosting activity by service name, and onViewCreated wires the toggle. Checking the toggle starts
 * a new capture, and unchecking it stops and drops that capture. Each recording goes to its own
 * file, named by the current epoch milliseconds.
 */
package com.valteza.comm.test.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.valteza.comm.R;
import com.valteza.comm.test.activity.i.AudioCaptureManager;

import java.io.File;
import java.util.Date;

/**
 * 音频录制
 */
public class AudioCaptureFragment extends Fragment {

    /**
     * Current recording, non-null only between a checked toggle and the next unchecked one.
     */
    AudioCaptureManager.AudioCapture audioCapture;
    AudioCaptureManager audioCaptureManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up in onCreate, so it is ready before the toggle wired in onViewCreated can be
        // pressed.
        audioCaptureManager = (AudioCaptureManager) getActivity().getSystemService("audiocapture_service");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_audiocapture, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ToggleButton tgBtn_audioCapture = (ToggleButton) view.findViewById(R.id.tgBtn_audioCapture);
        tgBtn_audioCapture.setOnCheckedChangeListener(checkedChangeListener);
    }


    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // The path is the app's external cache dir, then an "audioCapture" folder, then
                // the time in milliseconds, e.g. .../audioCapture/1400000000000.3gp, so each start
                // writes a distinct file.
                audioCapture = audioCaptureManager.getAudioCapture(getActivity().getExternalCacheDir() + File.separator + "audioCapture" + File.separator + new Date().getTime() + ".3gp");
                audioCapture.start();
            } else {
                audioCapture.stop();
                // Cleared so the next check builds a fresh capture instead of reusing a stopped
                // one.
                audioCapture = null;
            }
        }
    };
}
