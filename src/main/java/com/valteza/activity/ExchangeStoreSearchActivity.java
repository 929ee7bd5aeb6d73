/*
 * Runs the exchange store search screen. The search button checks the typed gift name and replaces
 * the fragment container with a result fragment for it. The back view closes the screen and the
 * home view returns to MainActivity. Search history of type 2 is loaded into searchBeans each time
 * the box gains focus.
 */
package com.valteza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.valteza.comm.test.activity.BaseFragmentActivity;
import com.valteza.fragment.ExchangeStoreSearchResultFragment;
import com.valteza.service.bean.search.SearchBean;
import com.valteza.service.impl.AbstractSearchService;
import com.valteza.worklearn.R;

import java.util.List;

/**
 * 兑换商城搜索
 *
 */
public class ExchangeStoreSearchActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnFocusChangeListener {
	
	private EditText et_key;
	private ImageView iv_button;
	private List<SearchBean>  searchBeans;
	private AbstractSearchService searchService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_search);
		setTitle(getString(R.string.search));
		// Uses the same search service factory as the courseware search screen.
		searchService = AbstractSearchService.newInstance_2(this);
		
		//返回
		View back = findViewById(R.id.back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		//主页
		View home = findViewById(R.id.home);
		home.setOnClickListener(this);
		home.setVisibility(View.VISIBLE);
		
		et_key = (EditText) findViewById(R.id.et_book_search_content);
		et_key.setHint("请输入礼品名称...");
		et_key.setOnFocusChangeListener(this);
		
		iv_button = (ImageView) findViewById(R.id.iv_book_search_button);
		iv_button.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		//主页
		case R.id.home:
			Intent intent = new Intent(ExchangeStoreSearchActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.iv_book_search_button:
			String key = et_key.getText().toString();
			// An empty name shows a toast and leaves the container unchanged.
			if(key != null && !"".equals(key)){
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				// Each search adds a new untagged result fragment. The back view closes the screen
				// rather than restoring an earlier fragment.
				fragmentTransaction.replace(com.valteza.api.R.id.fragment_container, ExchangeStoreSearchResultFragment.getInstance(key)).commit();
			}else{
				Toast.makeText(this, "搜索的内容不能为空!", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.et_book_search_content:
			if (hasFocus) {
				// History is reloaded on every focus gain. Losing focus keeps the list last
				// loaded.
				searchBeans = searchService.getSearchHistory(2);
			}
			break;
		}
	}
}
