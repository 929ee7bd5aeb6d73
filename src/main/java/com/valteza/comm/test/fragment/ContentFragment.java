package com.valteza.comm.test.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valteza.comm.test.DBActivity;
import com.valteza.comm.test.DownloadActivity;
import com.valteza.comm.test.SyncTaskActivity;
import com.valteza.comm.test.activity.i.DialogFragmentProxy;
import com.valteza.comm.test.activity.i.FragmentContainer;

/**
 * 菜单项的内容：演示列表，点击打开演示页面、对话框或演示Activity
 */
public class ContentFragment extends ListFragment {

	static final String[][] TITLES = {{"录音", "音频播放", "拍照/相册", "嵌套翻页"},
			{"定位日志", "进度", "对话框"}, {"下载管理", "任务管理", "数据库"}};
	static final Class<?>[][] DEMOS = {
			{AudioCaptureFragment.class, AudioPlayFragment.class, CameraFragment.class, ComplexViewPagerFragment.class},
			{LocationFragment.class, ProgressViewFragment.class, SimpleDialogFragment.class},
			{DownloadActivity.class, SyncTaskActivity.class, DBActivity.class}};

	public static Fragment getInstance(int position) {
		ContentFragment fragment = new ContentFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, TITLES[getArguments().getInt("position")]));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Class<?> demo = DEMOS[getArguments().getInt("position")][position];
		if (Activity.class.isAssignableFrom(demo)) {
			startActivity(new Intent(getActivity(), demo));
		} else if (demo == SimpleDialogFragment.class) {
			final DialogFragmentProxy proxy = (DialogFragmentProxy) getActivity().getSystemService("dialogfragmentproxy_service");
			proxy.showDialog(SimpleDialogFragment.newInstance(android.R.layout.simple_list_item_2, new String[]{"对话框", "确定"},
					new int[]{android.R.id.text1, android.R.id.text2}, new int[]{android.R.id.text2}), new DialogFragmentProxy.Callbacks() {
				@Override
				public void onClick(View view) {
					Toast.makeText(getActivity(), "点击了" + ((TextView) view).getText(), Toast.LENGTH_SHORT).show();
					proxy.dismissDialog();
				}
			});
		} else {
			((FragmentContainer) getActivity().getSystemService("fragmentcontainer_service")).setFragment(Fragment.instantiate(getActivity(), demo.getName()));
		}
	}
}
