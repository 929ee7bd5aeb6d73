/*
 * Lists course entries fetched by getCategoryStringDiploma and lets the user apply for a
 * certificate or view one, each opened in ContainerActivity with the fragment to host named by
 * class name. The list base class loads data through Call and displays it with the adapter
 * returned by getmAdapter; this fragment builds that adapter in onCreate with both actions filled
 * in. An application is started for a result, and a RESULT_OK reply on REQUEST_CODE_APPLICATION
 * triggers refresh so the list reloads.
 */
package com.valteza.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.MyAdapter;
import com.valteza.MyListFragment;
import com.valteza.activity.ContainerActivity;
import com.valteza.adapter.ApplicationCertiAdapter;
import com.valteza.tools.OpenActivityHelper;
import com.valteza.worklearn.R;
import com.valteza.worklearnbusi.bean.ApplicationCertifiListResult;
import com.valteza.worklearnbusi.bean.ApplicationCertifiListResult.Data;
import com.valteza.worklearnbusi.impl.AbstractWorklearnService;

public class ApplicationCertificateFragment extends MyListFragment<Data> {

	/** 自学能完成的课程类型 --- 课程 */
	public static final String SCOURSE_TYPE_COURSE = "1";
	/** 自学能完成的课程类型 --- 书籍 */
	public static final String SCOURSE_TYPE_BOOK = "2";

	/** intent extra --- 课程Id */
	public static final String COURSEID = "courseId";

	/** intent extra --- 课程名称 */
	public static final String COURSENAME = "courseName";

	/**
	 * 用于申请证书requestCode。当证书申请成功后 （resultCode ==
	 * Activity.RESULT_OK）刷新界面
	 */
	public static final int REQUEST_CODE_APPLICATION = 110;

	/** 申请证书服务类 */
	private AbstractWorklearnService worklearnService;

	/**
	 * Created in onCreate and handed to the list base class through getmAdapter; it is null before
	 * onCreate runs.
	 */
	public ApplicationCertiAdapter applicationCertiAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		worklearnService = AbstractWorklearnService.newInstance_2(getActivity());

		// The intent and bundle are built once per adapter and shared by both actions, so each
		// call overwrites title, className and courseId, and a courseName put by seeCertificate
		// stays in the bundle for later calls.
		applicationCertiAdapter = new ApplicationCertiAdapter(getActivity()) {
			Intent intent = new Intent(getActivity(), ContainerActivity.class);
			String title = "";
			String className = "";
			Bundle mBundle = new Bundle();

			@Override
			public void applicationCertificate(Data _data) {
				title = getString(R.string.submit_application_certificate);
				className = SubmitApplicationCertificFragment.class.getName();
				intent.putExtra("title", title);
				intent.putExtra("className", className);
				intent.putExtra("showHomeBtn", true);
				mBundle.putInt(COURSEID, _data.id);
				intent.putExtra("bundleExtra1", mBundle);
				// Started with REQUEST_CODE_APPLICATION so that onActivityResult can refresh the
				// list after a successful application.
				startActivityForResult(intent, REQUEST_CODE_APPLICATION);
			}

			@Override
			public void seeCertificate(Data _data) {
				title = getString(R.string.see_certificate);
				className = SeeCertificateFragment.class.getName();
				intent.putExtra("title", title);
				intent.putExtra("className", className);
				intent.putExtra("showHomeBtn", true);
				mBundle.putInt(COURSEID, _data.id);
				mBundle.putString(COURSENAME, _data.name);
				intent.putExtra("bundleExtra1", mBundle);
				// Viewing needs no reply, so it starts a plain activity.
				startActivity(intent);
			}

			@Override
			public void applicationing() {
			}
		};
	}

	@Override
	public PullToRefreshListView getListView() {
		PullToRefreshListView listView = super.getListView();
		// The divider and its 1-pixel height are set again on every call, including the one made
		// from onItemClick.
		listView.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.divider3));
		listView.getRefreshableView().setDividerHeight(1);
		return listView;
	}

	@Override
	public View getDataNullView() {
		return OpenActivityHelper.getContentIsNullView(getActivity(), "没有课程达标，不能申请证书",
				R.drawable.application_certificate_null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The pull-to-refresh list counts header views in the click position, so they are
		// subtracted; with one header, a click at 3 maps to item 2, and a click on the header
		// itself is clamped to item 0.
		PullToRefreshListView pullToRefreshListView = getListView();
		if (pullToRefreshListView != null) {

			int headerViews = pullToRefreshListView.getRefreshableView().getHeaderViewsCount();
			if (position - headerViews < 0) {
				position = 0;
			} else {
				position = position - headerViews;
			}

		}

		// A row click acts only when the row's button shows the see string; any other button text
		// leaves the click with no effect here.
		final Button btn = (Button) view.findViewById(R.id.btn_application);
		if (btn != null) {
			final String text = btn.getText().toString();
			final ApplicationCertiAdapter adapter = (ApplicationCertiAdapter) getmAdapter();

			if (text != null && getString(R.string.see).equals(text) && adapter != null) {

				// 查看证书
				adapter.seeCertificate(adapter.getItem(position));
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (REQUEST_CODE_APPLICATION == requestCode && Activity.RESULT_OK == resultCode) {
			refresh();
		}
	}

	@Override
	public ApplicationCertifiListResult Call(int page) {
		// The page argument is not used; each call passes 0 and SCOURSE_TYPE_COURSE, and returns
		// null if the service has not been set in onCreate yet.
		return worklearnService == null ? null : worklearnService.getCategoryStringDiploma(0, SCOURSE_TYPE_COURSE);
	}

	@Override
	public MyAdapter<Data> getmAdapter() {
		return applicationCertiAdapter;
	}

}
