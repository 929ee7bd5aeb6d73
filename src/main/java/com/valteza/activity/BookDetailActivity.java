/*
 * Shows a resource's introduction and its comments as two fragments in one container and switches
 * between them by hiding one and showing the other, so neither is recreated. The introduce and
 * comment tabs mark which fragment is visible. The "my comment" tab opens BookCommentActivity for
 * the same resource id, and the icon area closes the screen.
 */
package com.valteza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.valteza.comm.test.activity.BaseFragmentActivity;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.fragment.BookDetailCommentFragment;
import com.valteza.fragment.BookDetailIntroduceFragment;
import com.valteza.worklearn.R;

public class BookDetailActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private TitleBar titleBar;
	private TextView tv_introduce;
	private TextView tv_comment;
	private TextView tv_mycomment;
	/**
	 * Index 0 tags the introduce fragment and index 1 the comment fragment; all fragment lookups
	 * go through these tags.
	 */
	private String[] tags = new String[] { "introduce", "comment" };
	private int resId;
	public static final String COURSEWAREID = "coursewareId";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_detail);
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.statusBar);
		titleBar = (TitleBar) getSystemService("titlebar_service");
		tv_introduce = (TextView) findViewById(R.id.tv_book_detail_introduce);
		tv_comment = (TextView) findViewById(R.id.tv_book_detail_usercomment);
		tv_mycomment = (TextView) findViewById(R.id.tv_book_detail_icomment);

		tv_introduce.setOnClickListener(this);
		tv_comment.setOnClickListener(this);
		tv_mycomment.setOnClickListener(this);
		findViewById(R.id.llyt_icon).setOnClickListener(this);
		// Defaults to 0 when no coursewareId extra is given and is passed unchanged to both
		// fragments.
		resId = getIntent().getIntExtra(COURSEWAREID, 0);
		// On first creation both fragments are added, with the comment fragment hidden, so
		// switching tabs only toggles visibility.
		if (savedInstanceState == null) {
			Fragment introduceFragment = BookDetailIntroduceFragment
					.newInstance(resId);
			Fragment commentFragment = BookDetailCommentFragment
					.newInstance(resId);
			getSupportFragmentManager()
					.beginTransaction()
					.add(com.valteza.api.R.id.fragment_container, introduceFragment,
							tags[0])
					.add(com.valteza.api.R.id.fragment_container, commentFragment,
							tags[1]).hide(commentFragment).commit();
		} else {
			// Restored fragments come back visible, so only the introduce tab is shown again.
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction()
					.hide(fragmentManager.findFragmentByTag(tags[1]))
					.show(fragmentManager.findFragmentByTag(tags[0])).commit();
		}
		// Both the new and the restored path end on the introduce tab, so its label is marked
		// selected either way.
		activiteIntroduce();
		titleBar.setTitle(getString(R.string.book_detail));
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
	public void onClick(View v) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// A new transaction is started on every click, but only the two tab cases commit it.
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		switch (v.getId()) {
		case R.id.tv_book_detail_introduce:
			ft.hide(fragmentManager.findFragmentByTag(tags[1]))
					.show(fragmentManager.findFragmentByTag(tags[0])).commit();
			activiteIntroduce();
			break;
		case R.id.tv_book_detail_usercomment:
			ft.hide(fragmentManager.findFragmentByTag(tags[0]))
					.show(fragmentManager.findFragmentByTag(tags[1])).commit();
			activiteComment();
			break;
		case R.id.tv_book_detail_icomment:
			// No title or type extra is passed, so BookCommentActivity gets a null title and type
			// 0; it is started without a request code, so its success flag is not read here.
			Intent intent = new Intent(this, BookCommentActivity.class);
			intent.putExtra(COURSEWAREID, resId);
			startActivity(intent);
			break;
		case R.id.llyt_icon:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Only the introduce and comment labels toggle; the "my comment" label is never marked
	 * selected.
	 */
	private void activiteIntroduce() {
		tv_introduce.setSelected(true);
		tv_comment.setSelected(false);
	}

	private void activiteComment() {
		tv_introduce.setSelected(false);
		tv_comment.setSelected(true);
	}
}
