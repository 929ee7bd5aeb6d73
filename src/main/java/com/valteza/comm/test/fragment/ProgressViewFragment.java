/*
 * Test screen for progress display. Three buttons push the same value both to a progress view,
 * used as the list's empty view, and to a Progress service supplied by the host activity.
 */
package com.valteza.comm.test.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valteza.comm.R;
import com.valteza.comm.test.activity.i.Progress;

public class ProgressViewFragment extends Fragment implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progress = (Progress) getActivity().getSystemService("progress_service");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragmentview_progress, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		view.findViewById(R.id.refresh).setOnClickListener(this);
		view.findViewById(R.id.loading).setOnClickListener(this);
		view.findViewById(R.id.success).setOnClickListener(this);
		
		ListView listView = (ListView) view.findViewById(R.id.listView);

		// The empty view must be added to the list's parent here, because setEmptyView only
		// switches visibility. No adapter is set here, so the list stays empty and this view stays
		// shown.
		View view_progress = LayoutInflater.from(getActivity()).inflate(R.layout.view_progress, null);
		listView.setEmptyView(view_progress);
		
		ViewGroup root = (ViewGroup) listView.getParent();
		root.addView(view_progress);
		
		// The empty view is read back from the list and cast, so the root of view_progress must
		// implement Progress.ProgressView.
		progressView = (Progress.ProgressView<?>) listView.getEmptyView();
	}
	
	@Override
	public void onClick(View v) { 
		
		int id = v.getId();
		
		// The buttons send -1, 50 and 100, and both targets always get the same value.
		if (id == R.id.refresh) {
			progressView.setProgress(-1);
			progress.setProgress(-1);
			
		} else if (id == R.id.loading) {
			progressView.setProgress(50);
			progress.setProgress(50);
		} else if (id == R.id.success) {
			progressView.setProgress(100);
			progress.setProgress(100);
			
		}
	}
	
	Progress progress;
	Progress.ProgressView<?> progressView;
	
}
