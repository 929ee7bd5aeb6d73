/*
 * Shows the exam categories under a category id taken from the arguments, in a pull-to-refresh
 * list. refresh loads them in the background through AbstractExamService.getCategorys, and it runs
 * on create, on a pull down and on each login change reported to the registered observer. Results
 * are always stored but drawn only while createView is true, that is from onActivityCreated until
 * onDestroyView. Tapping a category needs a logged-in user, logs the click, and then either shows
 * a hint dialog or opens ExamsFragment for that category. As a MainFragment.CallBack it also sets
 * the title and the sliding menu's touch mode.
 */
package com.valteza.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.valteza.activity.ContainerActivity;
import com.valteza.activity.MainActivity;
import com.valteza.adapter.CategoryExamsAdapter;
import com.valteza.api.bean.resource.CategoryBean;
import com.valteza.api.bean.resource.CategoryListResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.impl.AbstractExamService;
import com.valteza.tools.OpenActivityHelper;
import com.valteza.worklearn.R;

import java.util.concurrent.Callable;

/**
 * 考试分类
 */
public class ExamCategoryFragment extends ProgressFragment implements
		MainFragment.CallBack, View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
	private TitleBar titleBar;
	private View contentView;

	private static final String CATEGORYID = "categoryId";

	private boolean createView = false;
	private CategoryExamsAdapter myAdapter;

	/**
	 * 创建一个Fragment
	 */
	public static Fragment newFragment(int classificationId) {
		ExamCategoryFragment categoryFragment = new ExamCategoryFragment();

		Bundle bundle = new Bundle();
		bundle.putInt(CATEGORYID, classificationId);
		categoryFragment.setArguments(bundle);

		return categoryFragment;
	}

	/**
	 * 创建一个参数bundle
	 */
	public static Bundle getBundle(int data) {
		Bundle bundle = new Bundle();
		bundle.putInt(CATEGORYID, data);

		return bundle;
	}

	/**
	 * Returns 0 when no arguments were set.
	 */
	private int getCategoryId() {
		return getArguments() != null ? getArguments().getInt(CATEGORYID, 0)
				: 0;
	}

	private PullToRefreshListView pullToRefreshListView;
	private CategoryListResult examCategoryListResult;

	private AbstractExamService abstractExamService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleBar = (TitleBar) getActivity().getSystemService("titlebar_service");

		abstractExamService = AbstractExamService.newInstance_2(getActivity());

		// The observer triggers refresh() on login changes. It is registered in onCreate and
		// unregistered in onDestroy, so a second onCreateView without a new onCreate still has it.
		abstractExamService.registerLoginObserver(dataSetObserver);

		myAdapter = new CategoryExamsAdapter(getActivity());

		// Loading starts before any view exists. createView stays false until onActivityCreated,
		// so a result that arrives early is stored and drawn once the view is ready.
		refresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		contentView = inflater.inflate(R.layout.listview_examscategory,
				container, false);

		pullToRefreshListView = (PullToRefreshListView) contentView
				.findViewById(com.valteza.api.R.id.listView);
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setAdapter(myAdapter);
		pullToRefreshListView.setOnItemClickListener(this);

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(contentView);

		if (getActivity() instanceof ContainerActivity) {
			titleBar.setTitle(getString(R.string.exam));
		}

		// Data fetched before this point is drawn here.
		createView = true;
		if (hasData()) {
			updateView();
		}

	}

	private boolean hasData() {
		// Any non-null result counts as data, whatever its contents.
		return examCategoryListResult == null ? false : true;
	}

	@Override
	public void refresh() {
		super.refresh();
		if (createView && !hasData()) {
			setContentEmpty(true);
			setContentShown(false);
		}
		// 异步执行获取资源
		AsyncHelper.getInstance().async(
				new Callable<CategoryListResult>() {
					@Override
					public CategoryListResult call() throws Exception {
						return abstractExamService.getCategorys(
								getCategoryId(), 3);
					}
				}, new AsyncHelper.UIRunnable<CategoryListResult>() {
					@Override
					public void onPreExecute() {
					}

					@Override
					public void run(CategoryListResult t) {
						// The result is stored even when no view exists yet, so onActivityCreated
						// can draw it later.
						examCategoryListResult = t;
						updateView();
					}
				});
	}

	private void updateView() {
		if (createView) {
			if (hasData()) {
				// 刷新完成 更新UI
				pullToRefreshListView.onRefreshComplete();

				myAdapter.setCourseList(examCategoryListResult);
				myAdapter.notifyDataSetChanged();

				setContentEmpty(false);
				setContentShown(true);
			} else {
				// A null result leaves hasData false, so the empty state with the network-error
				// flag is shown.
				setContentEmpty(true);
				setNetworkError(true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the flag keeps load results that arrive after teardown away from the destroyed
		// views; the next onActivityCreated sets it again.
		createView = false;
	}

	@Override
	public void onDestroy() {
		// This pairs with the registration in onCreate, so the observer lives exactly as long as
		// the fragment.
		abstractExamService.unregisterLoginObserver(dataSetObserver);
		super.onDestroy();
	}

	DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			super.onChanged();
			refresh();
		}
	};

	@Override
	public void createMenu(TitleBar titleBar) {
		titleBar.setTitle(getString(R.string.exam));
		// This requires the host to be a MainActivity; a null menu is skipped.
		SlidingMenu slidingMenu = ((MainActivity)getActivity()).getSlidingMenu();
		if(slidingMenu != null){
			slidingMenu.setTouchModeAbove(1);
		}
	}

	@Override
	public void destroyMenu(TitleBar titleBar) {

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refresh();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Without a current user, the tap only opens the login screen; nothing is logged or
		// opened.
		if (abstractExamService.getCurrentUser() == null) {
			// 提示用户登录
			OpenActivityHelper.login(getActivity());
			return;
		}
		// Subtracting one maps the clicked row past the list's pull-to-refresh header, so position
		// 1 becomes item 0.
		CategoryBean categoryBean = myAdapter.getItem(position - 1);
		abstractExamService.saveUserOperate(
				"EVALUATING_CLICK_CLASSIFY",
				categoryBean == null ? "" : categoryBean.name);
		// A category that is not open for evaluation shows its own message, or the default
		// class-hours text when that message is empty.
		if (!categoryBean.evaluating) {
			hintDialog(TextUtils.isEmpty(categoryBean.evaluatingStr) ? getString(R.string.noEnoughClassHours)
					: categoryBean.evaluatingStr);

		} else {
			Intent intent = new Intent(getActivity(), ContainerActivity.class);
			intent.putExtra("className", ExamsFragment.class.getName());
			intent.putExtra("bundleExtra1",
					ExamsFragment.getBundle(categoryBean.id));
			startActivity(intent);
		}
	}

	private void hintDialog(final String content) {
		// The layout and listeners are set up inside show, so each show builds them; only the
		// close icon and the neutral button are visible, and both dismiss.
		Dialog dialog = new Dialog(getActivity(), R.style.MyTransparent) {
			Button btn;

			View.OnClickListener onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.dialog_top_cance:
						dismiss();
						break;
					case R.id.dialog_button_neutral:
						dismiss();
						break;
					}
				}

			};

			@Override
			public void show() {
				setCancelable(true);
				setContentView(R.layout.activity_dialog);

				findViewById(R.id.dialog_top_cance).setOnClickListener(
						onClickListener);
				findViewById(R.id.dialog_top_cance).setVisibility(View.VISIBLE);

				findViewById(R.id.dialog_icon).setVisibility(View.GONE);
				((TextView) findViewById(R.id.dialog_content))
						.setText(content);
				btn = (Button) findViewById(R.id.dialog_button_positive);
				btn.setVisibility(View.GONE);
				btn = (Button) findViewById(R.id.dialog_button_negative);
				btn.setVisibility(View.GONE);
				btn = (Button) findViewById(R.id.dialog_button_neutral);
				btn.setVisibility(View.VISIBLE);
				btn.setText(R.string.ensure);
				btn.setOnClickListener(onClickListener);
				super.show();
			}
		};
		dialog.show();
	}
}
