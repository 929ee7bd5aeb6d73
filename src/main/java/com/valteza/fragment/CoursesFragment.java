/*
 * Hosts three child fragments (choice, category browsing and ranking) in one container and
 * switches between them with three title-bar tabs. The children are added once, looked up by the
 * tags array, with two of them hidden. Selection then hides two and shows the one matching the
 * tab. The selected tab's id is saved across re-creation and replayed through Selection, and each
 * tab activation logs a user operation.
 */
package com.valteza.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.valteza.activity.ContainerActivity;
import com.valteza.activity.CoursewareSearchActivity;
import com.valteza.activity.MainActivity;
import com.valteza.callback.CourseCallBack;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.worklearn.R;

public class CoursesFragment extends Fragment implements View.OnClickListener, CourseCallBack.OpenDetail, MainFragment.CallBack {

	private View titleMenu;
	private View rightMenu;
	private TextView choiceView;
	private TextView categoryView;
	private TextView rangeView;
	private AbstractUserService userService;
	/**
	 * Positions 0, 1 and 2 match the choice, category and range tabs; onActivityCreated adds the
	 * children under these tags and Selection finds them by them.
	 */
	private String[] tags = { "choice", "category", "range" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userService = AbstractUserService.newInstance(getActivity());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Both menus are inflated without a parent because createMenu adds them to the title bar,
		// not to this fragment's layout.
		titleMenu = inflater.inflate(R.layout.course_title_menu, null);
		choiceView = (TextView) titleMenu.findViewById(R.id.tv_choice);
		choiceView.setOnClickListener(this);
		categoryView = (TextView) titleMenu.findViewById(R.id.tv_category);
		categoryView.setOnClickListener(this);
		rangeView = (TextView) titleMenu.findViewById(R.id.tv_range);
		rangeView.setOnClickListener(this);

		rightMenu = inflater.inflate(R.layout.right_menu_search, null);

		return inflater.inflate(R.layout.fragment_courses, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Children are added only on first creation. After re-creation the child fragment manager
		// restores them, and only the saved tab selection is replayed.
		if (savedInstanceState == null) {
			ChoiceCoursewaresFragment choiceCoursewaresFragment = new ChoiceCoursewaresFragment();
			BrowseCoursewareFragment browseCoursewareFragment = new BrowseCoursewareFragment();
			RankingCoursewaresFragment rankingCoursewaresFragment = new RankingCoursewaresFragment();
			getChildFragmentManager().beginTransaction().add(com.valteza.api.R.id.fragment_container, choiceCoursewaresFragment, tags[0])
					.add(com.valteza.api.R.id.fragment_container, browseCoursewareFragment, tags[1])
					.add(com.valteza.api.R.id.fragment_container, rankingCoursewaresFragment, tags[2]).hide(browseCoursewareFragment)
					.hide(rankingCoursewaresFragment).commit();

			// 设置默认选择
			activiteChoiceButton();
		} else {
			// Falls back to the choice tab when no tab id was saved.
			Selection(savedInstanceState.getInt("curChoice", R.id.tv_choice));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saves the id of the first selected tab; if none is selected, no key is written and
		// restore falls back to the choice tab.
		View[] views = new View[] { choiceView, categoryView, rangeView };
		for (View view : views) {
			if (view.isSelected()) {
				outState.putInt("curChoice", view.getId());
				break;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// The search button and the three tabs share this listener; Selection ignores any id other
		// than the three tabs.
		switch (v.getId()) {
		case R.id.coursewares_search://搜索
			startActivity(new Intent(getActivity(), CoursewareSearchActivity.class));
			break;
		default:
			Selection(v.getId());
			break;
		}
	}
	/**
	 * Marks the tab first, then commits one transaction that hides the other two children and
	 * shows the chosen one.
	 */
	private void Selection(int id) {
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

		switch (id) {
		case R.id.tv_choice:
			activiteChoiceButton();
			fragmentTransaction.hide(fragmentManager.findFragmentByTag(tags[1])).hide(fragmentManager.findFragmentByTag(tags[2]))
					.show(fragmentManager.findFragmentByTag(tags[0])).commit();
			break;
		case R.id.tv_category:
			activiteCategoryButton();
			fragmentTransaction.hide(fragmentManager.findFragmentByTag(tags[0])).hide(fragmentManager.findFragmentByTag(tags[2]))
					.show(fragmentManager.findFragmentByTag(tags[1])).commit();
			break;
		case R.id.tv_range:
			activiteRangeButton();
			fragmentTransaction.hide(fragmentManager.findFragmentByTag(tags[0])).hide(fragmentManager.findFragmentByTag(tags[1]))
					.show(fragmentManager.findFragmentByTag(tags[2])).commit();
			break;
		}
	}

	/**
	 * 排行
	 */
	public void activiteRangeButton() {
		choiceView.setSelected(false);
		categoryView.setSelected(false);
		rangeView.setSelected(true);

		// Each activate method updates all three selected states and logs an operation key, so the
		// default choice tab set on first creation is logged as well.
		userService.saveUserOperate("COURSEWARE_DIGG");
	}

	/**
	 * 分类
	 */
	public void activiteCategoryButton() {
		choiceView.setSelected(false);
		categoryView.setSelected(true);
		rangeView.setSelected(false);

		userService.saveUserOperate("COURSEWARE_CLASSIFY");
	}

	/**
	 * 精选
	 */
	public void activiteChoiceButton() {
		choiceView.setSelected(true);
		categoryView.setSelected(false);
		rangeView.setSelected(false);

		userService.saveUserOperate("COURSEWARE_CHOICE");
	}

	@Override
	public void onpenDetail(int resourceId) {
		Intent intent = new Intent(getActivity(), ContainerActivity.class);
		intent.putExtra("className", CoursewareDetailFragment.class.getName());
		intent.putExtra("showHomeBtn", true);
		intent.putExtra("title", getString(R.string.courseware_detail));
		Bundle mBundle = new Bundle();
		mBundle.putInt("coursewareId", resourceId);
		intent.putExtra("bundleExtra1", mBundle);
		startActivity(intent);
	}
	
	@Override
	public void createMenu(TitleBar titleBar) {
		titleBar.addTitleMenu(titleMenu);
		titleBar.addRightMenu(rightMenu);
		// The search listener is set here because the right menu is only attached to the title bar
		// at this point.
		rightMenu.findViewById(R.id.coursewares_search).setOnClickListener(this);
			
		// The host is cast to MainActivity; when it has a sliding menu, full-screen touch mode
		// lets a swipe anywhere open it.
		SlidingMenu slidingMenu = ((MainActivity)getActivity()).getSlidingMenu();
		if(slidingMenu != null){
			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		}
	}

	@Override
	public void destroyMenu(TitleBar titleBar) {
		// Removes the same two views that createMenu added.
		titleBar.removeTitleMenu(titleMenu);
		titleBar.removeRightMenu(rightMenu);
	}
}
