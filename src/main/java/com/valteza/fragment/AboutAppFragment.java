package com.valteza.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valteza.worklearn.R;

/**
 * 关于：应用名、版本和简介
 */
public class AboutAppFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView view = (TextView) inflater.inflate(R.layout.fragment_about_app, container, false);
		String version = "";
		try {
			version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		view.setText(getString(R.string.app_name) + "\n" + getString(R.string.version_label) + " " + version + "\n\n"
				+ getString(R.string.about_app_content));
		return view;
	}
}
