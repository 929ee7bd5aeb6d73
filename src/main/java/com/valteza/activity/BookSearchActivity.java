/*
 * Book search screen with three parts: an autocomplete field whose dropdown lists saved search
 * history, a search button, and one fragment container. The container shows either the ranking
 * fragment or a result fragment for the typed key. isRankFragment records which one is shown, so
 * the back view and the back key first return from results to the ranking and only then finish.
 * Picking a book opens ContainerActivity with BookDetailFragment and the id in a nested bundle.
 */
package com.valteza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.Toast;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.valteza.adapter.SearchHistoryAdapter;
import com.valteza.callback.CourseCallBack;
import com.valteza.comm.test.activity.BaseFragmentActivity;
import com.valteza.fragment.BookDetailFragment;
import com.valteza.fragment.BookSearchFragment;
import com.valteza.fragment.BookSearchResultFragment;
import com.valteza.service.bean.search.SearchBean;
import com.valteza.service.impl.AbstractSearchService;
import com.valteza.worklearn.R;

import java.util.List;

public class BookSearchActivity extends BaseFragmentActivity implements
		View.OnClickListener,CourseCallBack.OpenDetail,View.OnFocusChangeListener {

	/** 搜索框 */
	private AutoCompleteTextView et_key;
	/** 搜索按钮 */
	private ImageView iv_button;

	/**
	 * History entries behind the dropdown. The field is null when none are saved or after
	 * deleteHistory. onItemClick reads keys from it by position.
	 */
	private List<SearchBean> searchBeans;

	private SearchHistoryAdapter<SearchBean> searchHistoryAdapter;

	private AbstractSearchService searchService;

	private BookSearchFragment bookSearchFragment;
	/**
	 * Tag 0 marks the ranking fragment and tag 1 marks a search-result fragment.
	 */
	private String[] tags = { "Ranking", "Result_data" };

	/**
	 * True while the ranking fragment is the one placed in the container. Both back paths read it
	 * to decide between returning to the ranking and finishing.
	 */
	private boolean isRankFragment;
	
	/**
	 * Flips on each click of the search field, so clicks alternate. The first click reloads
	 * history and opens the dropdown (flag becomes false), the second only resets the flag, and
	 * the third opens it again.
	 */
	private boolean isDropdown = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_search);
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.statusBar);
		setTitle(getString(R.string.search));
		searchService = AbstractSearchService
				.newInstance_2(this);
		View back = findViewById(R.id.back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		View home = findViewById(R.id.home);
		home.setOnClickListener(this);
		home.setVisibility(View.VISIBLE);

		et_key = (AutoCompleteTextView) findViewById(R.id.et_book_search_content);
		searchHistoryAdapter = new SearchHistoryAdapter<SearchBean>(this) {
			@Override
			public void deleteHistory() {
				// Uses the same argument as getSearchHistory, then empties the adapter and closes
				// the dropdown so removed entries disappear at once.
				searchService.deleteHistory(2);
				searchBeans = null;
				searchHistoryAdapter.setObjects(searchBeans);
				searchHistoryAdapter.notifyDataSetChanged();
				et_key.dismissDropDown();
			}
		};

		// Makes the suggestion dropdown as wide as the default display.
		et_key.setDropDownWidth(getWindowManager().getDefaultDisplay()
				.getWidth());
		dropdownSearchHistory();
		et_key.setOnFocusChangeListener(this);
		et_key.setOnClickListener(this);
		// Suggestions start filtering after one typed character.
		et_key.setThreshold(1);
		et_key.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Copies a key into the field only for positions inside the current history list.
				if (position < searchBeans.size())
					et_key.setText(searchBeans.get(position).key);
			}
		});
		iv_button = (ImageView) findViewById(R.id.iv_book_search_button);
		iv_button.setOnClickListener(this);

		// A single ranking fragment instance is reused by every addRank call.
		bookSearchFragment = new BookSearchFragment();
		addRank();
	}

	/**
	 * 初始化搜索历史记录
	 */
	public void dropdownSearchHistory() {
		// History is read again from the service each time, so the dropdown shows the stored state
		// rather than a cached list.
		searchBeans = searchService.getSearchHistory(2);
		if (searchBeans != null && searchBeans.size() > 0) {
			searchHistoryAdapter.setObjects(searchBeans);
		} else {
			// An empty history list is handed to the adapter as null, the same as no history.
			searchHistoryAdapter.setObjects(null);
		}
		et_key.setAdapter(searchHistoryAdapter);
	}

	public void addRank() {
		FragmentTransaction beginTransaction = getSupportFragmentManager()
				.beginTransaction();
		beginTransaction
				.replace(com.valteza.api.R.id.fragment_container, bookSearchFragment,
						tags[0]).commit();
		isRankFragment = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_book_search_content:
			AutoCompleteTextView view = (AutoCompleteTextView) v;
			if(view != null && isDropdown){
				dropdownSearchHistory();
				view.showDropDown();
				isDropdown = false;
			}else{
				isDropdown = true;
			}
			break;
		case R.id.iv_book_search_button:
			String key = et_key.getText().toString();
			// An empty key only shows a toast and leaves the container and isRankFragment
			// unchanged.
			if (key == null || "".equals(key)) {
				Toast.makeText(this, getString(R.string.search_content_can_not_null), Toast.LENGTH_SHORT).show();
			} else {
				FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
				// Each search makes a new result fragment for the key and replaces whatever the
				// container shows.
				beginTransaction.replace(com.valteza.api.R.id.fragment_container, BookSearchResultFragment.getInstance(key), tags[1]).commit();
				isRankFragment = false;
			}
			break;
		case R.id.back:
			if(!isRankFragment){
				addRank();
			}else{
				finish();
			}
			break;
		case R.id.home:
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onpenDetail(int resourceId) {
		// Starts ContainerActivity with the fragment class name, a title and a home-button flag.
		// The id goes under coursewareId inside a nested bundle.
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
		switch (keyCode) {
		// Back while results are shown goes back to the ranking and returns true. Back on the
		// ranking falls through to default, so super handles it as usual.
		case KeyEvent.KEYCODE_BACK:
			if (!isRankFragment) {
				addRank();
				break;
			}

		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.et_book_search_content:
			break;
		}
	}

}
