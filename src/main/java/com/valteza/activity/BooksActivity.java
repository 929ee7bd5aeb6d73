/*
 * Book browsing screen with three tabs: choice, category and ranking. Each tab is a fragment kept
 * in one container, and a tab is shown by hiding the other two. The tab views sit in a title menu
 * added to the TitleBar, next to a search entry that opens BookSearchActivity, and onDestroy
 * removes both menus. Each tab switch marks its view selected, records an operation name through
 * the user service and sets currentIsCatetory. onKeyDown uses that flag to let the category
 * fragment handle keys first.
 */
package com.valteza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.valteza.callback.CourseCallBack;
import com.valteza.comm.test.activity.BaseFragmentActivity;
import com.valteza.comm.test.activity.CallBack;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.fragment.BookDetailFragment;
import com.valteza.fragment.BrowseBookFragment;
import com.valteza.fragment.ChoicebooksFragment;
import com.valteza.fragment.RankingbooksFragment;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.worklearn.R;

public class BooksActivity extends BaseFragmentActivity implements
		View.OnClickListener, CourseCallBack.OpenDetail {

	private TextView choiceView;
	private TextView categoryView;
	private TextView rangeView;
	private TitleBar titleBar;
	private LayoutInflater inflater;
	private View titleMenu;
	private View rightMenu;
	/**
	 * Indexes match the fragments: 0 is choice, 1 is category (BrowseBookFragment) and 2 is
	 * ranking. Selection and onKeyDown find fragments by these tags.
	 */
	private String[] tags = { "choice", "category", "range" };
	/**
	 * True only while the category tab is selected. It controls whether key presses are offered to
	 * the category fragment.
	 */
	private boolean currentIsCatetory = false;

	private AbstractUserService userService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_books);
		userService = AbstractUserService.newInstance(this);

		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.statusBar);

		inflater = LayoutInflater.from(this);
		titleBar = (TitleBar) getSystemService("titlebar_service");

		titleMenu = inflater.inflate(R.layout.course_title_menu, null);

		choiceView = (TextView) titleMenu.findViewById(R.id.tv_choice);
		choiceView.setOnClickListener(this);

		categoryView = (TextView) titleMenu.findViewById(R.id.tv_category);
		categoryView.setOnClickListener(this);

		rangeView = (TextView) titleMenu.findViewById(R.id.tv_range);
		rangeView.setOnClickListener(this);

		rightMenu = inflater.inflate(R.layout.right_menu_search, null);
		View back = findViewById(R.id.back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);

		titleBar.addTitleMenu(titleMenu);
		titleBar.addRightMenu(rightMenu);
		rightMenu.findViewById(R.id.coursewares_search).setOnClickListener(
				this);

		// New instances are made on every create but used only on a fresh start. After a restore,
		// the fragments the manager brings back are found by tag instead.
		ChoicebooksFragment choicebooksFragment = new ChoicebooksFragment();
		BrowseBookFragment browseBookFragment = new BrowseBookFragment();
		RankingbooksFragment rankingbooksFragment = new RankingbooksFragment();
		// All three fragments are added in one transaction and two are hidden. Switching tabs then
		// never re-creates a fragment, so each keeps its own state.
		if (savedInstanceState == null) {
			getSupportFragmentManager()
					.beginTransaction()
					.add(com.valteza.api.R.id.fragment_container, choicebooksFragment, tags[0])
					.add(com.valteza.api.R.id.fragment_container, browseBookFragment, tags[1])
					.add(com.valteza.api.R.id.fragment_container, rankingbooksFragment, tags[2])
					.hide(browseBookFragment).hide(rankingbooksFragment).commit();
		} else {
			// Restored fragments come back visible, so only choice is shown again.
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction()
					.hide(fragmentManager.findFragmentByTag(tags[1]))
					.hide(fragmentManager.findFragmentByTag(tags[2]))
					.show(fragmentManager.findFragmentByTag(tags[0])).commit();
		}

		// Both the fresh and the restored path start on the choice tab, and this also records
		// BOOKS_CHOICE.
		activiteChoiceButton();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the menus that onCreate added to the TitleBar.
		titleBar.removeTitleMenu(titleMenu);
		titleBar.removeRightMenu(rightMenu);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.coursewares_search:
			startActivity(new Intent(this, BookSearchActivity.class));
			break;
		case R.id.back:
			finish();
			break;
		default:
			// Every other clicked view goes to Selection. Only the three tab ids change anything
			// there.
			Selection(v.getId());
			break;
		}
	}

	private void Selection(int id) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// The transaction is committed only in a matching case. For any other id nothing changes.
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		switch (id) {
		case R.id.tv_choice:
			activiteChoiceButton();
			fragmentTransaction
					.hide(fragmentManager.findFragmentByTag(tags[1]))
					.hide(fragmentManager.findFragmentByTag(tags[2]))
					.show(fragmentManager.findFragmentByTag(tags[0])).commit();
			break;
		case R.id.tv_category:
			activiteCategoryButton();
			fragmentTransaction
					.hide(fragmentManager.findFragmentByTag(tags[0]))
					.hide(fragmentManager.findFragmentByTag(tags[2]))
					.show(fragmentManager.findFragmentByTag(tags[1])).commit();
			break;
		case R.id.tv_range:
			activiteRangeButton();
			fragmentTransaction
					.hide(fragmentManager.findFragmentByTag(tags[0]))
					.hide(fragmentManager.findFragmentByTag(tags[1]))
					.show(fragmentManager.findFragmentByTag(tags[2])).commit();
			break;
		default:
			break;
		}
	}

	/**
	 * Each of the three activite methods leaves exactly one tab view selected. It records its
	 * operation name on every call, even when the tab is clicked again while already selected.
	 */
	public void activiteRangeButton() {
		currentIsCatetory = false;
		choiceView.setSelected(false);
		categoryView.setSelected(false);
		rangeView.setSelected(true);
		userService
				.saveUserOperate("BOOKS_DIGG");
	}

	public void activiteCategoryButton() {
		currentIsCatetory = true;
		choiceView.setSelected(false);
		categoryView.setSelected(true);
		rangeView.setSelected(false);
		userService
				.saveUserOperate("BOOKS_CLASSIFY");
	}

	public void activiteChoiceButton() {
		currentIsCatetory = false;
		choiceView.setSelected(true);
		categoryView.setSelected(false);
		rangeView.setSelected(false);
		userService
				.saveUserOperate("BOOKS_CHOICE");
	}

	@Override
	public void onpenDetail(int resourceId) {
		// Builds the same ContainerActivity intent as the search screen, with the book id in the
		// nested bundle.
		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtra("className",
				BookDetailFragment.class.getName());
		intent.putExtra("showHomeBtn", true);
		intent.putExtra("title",
				getString(R.string.book_detail));
		Bundle mBundle = new Bundle();
		mBundle.putInt("coursewareId", resourceId);
		intent.putExtra("bundleExtra1", mBundle);
		startActivity(intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		Fragment findFragmentByTag = getSupportFragmentManager().findFragmentByTag(tags[1]);
		// The category fragment sees the key first only while its tab is selected and it
		// implements CallBack. A true reply consumes the key and returns true without calling
		// super. Otherwise the activity handles it, and back finishes.
		if(findFragmentByTag != null && currentIsCatetory && findFragmentByTag instanceof CallBack){
			boolean back = ((CallBack) findFragmentByTag).onKeyDown(keyCode, event);
			if(back){
				return result;
			}
		}
		result = super.onKeyDown(keyCode, event);
		return result;
	}

}
