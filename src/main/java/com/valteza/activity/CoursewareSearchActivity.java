/*
 * Runs the courseware search screen. A fragment container starts on the ranking fragment and
 * switches to a result fragment for the typed key. An auto-complete box shows stored search
 * history of type 1 in its drop-down. The isRankFragment flag records which fragment is on screen,
 * so the back view and the hardware Back key return to the ranking first and close the screen only
 * from there. The history loader, the adapter's delete hook and the item-click listener all share
 * the searchBeans list. onpenDetail, the CourseCallBack.OpenDetail hook, opens a courseware's
 * detail inside ContainerActivity.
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
import com.valteza.fragment.CoursewareDetailFragment;
import com.valteza.fragment.CoursewareSearchFragment;
import com.valteza.fragment.CoursewareSearchResultFragment;
import com.valteza.service.bean.search.SearchBean;
import com.valteza.service.impl.AbstractSearchService;
import com.valteza.worklearn.R;

import java.util.List;

//课件搜索
public class CoursewareSearchActivity extends BaseFragmentActivity implements View.OnClickListener, CourseCallBack.OpenDetail, View.OnFocusChangeListener {
	
	private AutoCompleteTextView et_key;
	private ImageView iv_button;
	private List<SearchBean>  searchBeans;
	//标签
	private String[] tags = {"Ranking", "Result_data"};
	//判断当前是排行榜Fragment
	private boolean isRankFragment;
	private AbstractSearchService searchService;
	/**
	 * Alternates on each click of the box: one click reloads and shows the history drop-down, and
	 * the next only resets the flag. Odd clicks therefore open the list and even clicks leave it
	 * alone.
	 */
	private boolean isDropdown = true;
	private SearchHistoryAdapter<SearchBean> searchHistoryAdapter;
	private CoursewareSearchFragment coursewareSearchFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_search);
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.statusBar);
		setTitle(getString(R.string.search));
		// This screen reads and deletes history under type 1, while ExchangeStoreSearchActivity
		// reads type 2 from the same service.
		searchService = AbstractSearchService.newInstance_2(this);
		//返回
		View back = findViewById(R.id.back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		//主页
		View home = findViewById(R.id.home);
		home.setOnClickListener(this);
		home.setVisibility(View.VISIBLE);
		et_key = (AutoCompleteTextView) findViewById(R.id.et_book_search_content);
		et_key.setHint("搜索你感兴趣的课件");
		// deleteHistory clears the stored history and empties the adapter in one step, so the open
		// drop-down never keeps showing rows that were already deleted.
		searchHistoryAdapter = new SearchHistoryAdapter<SearchBean>(this){
			@Override
			public void deleteHistory() {
				searchService.deleteHistory(1);
				//清除数据
				searchBeans = null;
				// Passing the nulled list leaves the adapter with no rows. The drop-down is then
				// closed so it does not stay open with nothing in it.
				searchHistoryAdapter.setObjects(searchBeans);
				searchHistoryAdapter.notifyDataSetChanged();
				et_key.dismissDropDown();
			}
		};
		// Makes the drop-down as wide as the whole display, measured in pixels.
		et_key.setDropDownWidth(getWindowManager().getDefaultDisplay().getWidth());
		dropdownSearchHistory();
		et_key.setOnFocusChangeListener(this);
		et_key.setOnClickListener(this);
		// Filtering of the drop-down starts after a single typed character.
		et_key.setThreshold(1);
		et_key.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The bound check keeps the position within the list last loaded. Picking a row
				// only copies its key into the box and does not start a search.
				if(position < searchBeans.size()){
					et_key.setText(searchBeans.get(position).key);
				}
			}
		});
		
		iv_button = (ImageView) findViewById(R.id.iv_book_search_button);
		iv_button.setOnClickListener(this);
		// A single ranking fragment instance is kept, and every addRank call puts that same object
		// back into the container.
		coursewareSearchFragment = new CoursewareSearchFragment();
		addRank();
	}



	//显示搜索历史记录
	public void dropdownSearchHistory() {
		// History is reloaded on each call. Both null and an empty list reach the adapter as null,
		// so "no history" has a single representation.
		searchBeans = searchService.getSearchHistory(1);
		if(searchBeans != null && searchBeans.size() > 0){
			searchHistoryAdapter.setObjects(searchBeans);
		}else{
			searchHistoryAdapter.setObjects(null);
		}
		et_key.setAdapter(searchHistoryAdapter);
	}
	

	//排行榜Fragment
	public void addRank(){
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// Tagged "Ranking". The flag is set as soon as the commit is queued, before the
		// transaction has actually run.
		fragmentTransaction.replace(com.valteza.api.R.id.fragment_container, coursewareSearchFragment, tags[0]).commit();
		isRankFragment = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Mirrors onKeyDown: from a result it goes back to the ranking, and from the ranking
			// it closes the screen.
			if(!isRankFragment){
				addRank();
			}else{
				finish();
			}
			break;
		//主页
		case R.id.home:
			Intent intent = new Intent(CoursewareSearchActivity.this, MainActivity.class);
			// With CLEAR_TOP, an existing MainActivity in the task is brought forward and the
			// activities above it are removed.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		//下拉搜索历史记录
		case R.id.et_book_search_content:
			AutoCompleteTextView view = (AutoCompleteTextView) v;
			if(view != null){
				if(isDropdown){
					dropdownSearchHistory();
					view.showDropDown();
					isDropdown = false;
				}else {
					isDropdown = true;
				}
			}
			break;
		case R.id.iv_book_search_button:
			String key = et_key.getText().toString();
			// An empty key only shows a toast and leaves the current fragment in place.
			if(key != null && !"".equals(key)){
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				// Each search builds a new result fragment for the key, tagged "Result_data",
				// which replaces whatever the container holds.
				fragmentTransaction.replace(com.valteza.api.R.id.fragment_container,
						CoursewareSearchResultFragment.getInstance(key), tags[1]).commit();
				isRankFragment = false;
			}else{
				Toast.makeText(this, getString(R.string.search_content_can_not_null), Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	public void onpenDetail(int resourceId) {
		Intent intent = new Intent(this, ContainerActivity.class);
		// ContainerActivity gets the detail fragment's class name, a title and a home-button flag.
		// The id travels in a nested bundle under "bundleExtra1" with the key "coursewareId".
		intent.putExtra("className", CoursewareDetailFragment.class.getName());
		intent.putExtra("title", getString(R.string.courseware_detail));
		intent.putExtra("showHomeBtn", true);
		Bundle mBundle = new Bundle();
		mBundle.putInt("coursewareId", resourceId);
		intent.putExtra("bundleExtra1", mBundle);
		startActivity(intent);
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// While a result is shown, Back is consumed (returns true) and the ranking is
			// restored. On the ranking it falls through to default, and the superclass handles the
			// key.
			if (!isRankFragment) {
				addRank();
				return true;
			}
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Focus changes on the search box are received but trigger no action.
		switch (v.getId()) {
		case R.id.et_book_search_content:
			break;
		}
	}
}
