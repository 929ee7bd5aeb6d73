/*
 * Shows one news item's detail in a fragment and lets the user post a comment on it from a reply
 * box at the bottom. The item arrives as a serializable extra and is kept in `data`, which the
 * detail fragment, the comment-list screen and the post all read. Sending non-empty text needs a
 * logged-in user: without one, the login screen opens for a result, and a successful login replays
 * the send click with the same text. On success the post clears the box and opens the comment
 * list. The back button and back key close the face panel first, and finish only when it is
 * already closed.
 */
package com.valteza.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.valteza.api.bean.Result;
import com.valteza.api.bean.news.TitleBarItemListResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.BaseFragmentActivity;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.fragment.LoginFragment;
import com.valteza.fragment.NewsDetailFragment;
import com.valteza.service.NewsService;
import com.valteza.service.UserService;
import com.valteza.service.impl.AbstractNewsService;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.tools.FaceTools;
import com.valteza.worklearn.R;

import java.util.concurrent.Callable;

public class NewDetailActivity extends BaseFragmentActivity implements View.OnClickListener {
	public static final String NEWBEAN = "newBean";
	private TitleBar titleBar;
	private View rightMenu;
	private NewsService newsService;
	private UserService userService;
	private FaceTools facetools;
	/**
	 * Only tags[0] is used in this class, as the tag under which the detail fragment is added.
	 */
	private String[] tags = { "newDetail", "comment" };
	private TextView tv_send;
	private EditText et_content;
	/**
	 * Request code for the login screen; onActivityResult matches it to decide whether the send
	 * should be replayed.
	 */
	private final int LOGIN_REQUEST_CODE = 10001;
	private TitleBarItemListResult.Data data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newdetail);
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.statusBar);

		// The title bar is looked up under a custom service name rather than found in this layout.
		// The menu added to it below is removed again in onDestroy, so the two calls must stay
		// paired.
		titleBar = (TitleBar) getSystemService("titlebar_service");
		newsService = AbstractNewsService.newInstance_2(this);
		userService = AbstractUserService.newInstance(this);
		// Inflated with no parent. Its text view is relabelled as "comment" and routed through
		// onClick to the comment list.
		rightMenu = LayoutInflater.from(this).inflate(R.layout.book_shelf_right_menu, null);
		TextView tv_store = (TextView) rightMenu.findViewById(R.id.tv_book_store);
		tv_store.setText(getString(R.string.comment));
		tv_store.setOnClickListener(this);
		titleBar.addRightMenu(rightMenu);
		et_content = (EditText) findViewById(R.id.et_reply_content);
		// When the reply box loses focus, the face panel is closed. The null check matters because
		// this listener is attached before facetools is assigned below.
		et_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				switch (v.getId()) {
				case R.id.et_reply_content:
					if (!hasFocus) {
						if (facetools != null)
							facetools.dissFace();
					}
					break;

				}

			}
		});
		facetools = new FaceTools(this, 77, et_content);
		tv_send = (TextView) findViewById(R.id.tv_comment_send);
		tv_send.setOnClickListener(this);
		View back = findViewById(R.id.back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		findViewById(R.id.iv_smile).setOnClickListener(this);

		FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
		// The same data object is passed on to the comment list and its id is used when posting;
		// without the extra, id 0 is posted, as on the comment screen.
		data = (TitleBarItemListResult.Data) getIntent().getSerializableExtra(NEWBEAN);
		NewsDetailFragment newsDetailFragment = NewsDetailFragment.getInstance(data);
		// The fragment is added only on a fresh start. After recreation, the fragment manager
		// restores it under the same tag, so adding it again would stack a second copy.
		if (savedInstanceState == null)
			beginTransaction.add(com.valteza.api.R.id.fragment_container, newsDetailFragment, tags[0]).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_book_store:
			JumpToCommentList();
			break;
		case R.id.iv_smile:
			facetools.showFace();
			break;
		case R.id.tv_comment_send:
			sumbitComment();
			break;
		// Same two-step behaviour as goBack: the first press closes an open face panel, and the
		// next press finishes.
		case R.id.back:
			if (facetools.getFaceState())
				facetools.dissFace();
			else
				finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Takes off the menu added in onCreate.
		titleBar.removeRightMenu(rightMenu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			goBack();
			return true;
		}
		// Only back is consumed here; other keys go on to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * While the face panel is open, back only closes it.
	 */
	private void goBack() {
		if (facetools.getFaceState()) {
			facetools.dissFace();
		} else {
			finish();
		}
	}

	/**
	 * 跳转到评论列表
	 * */
	public void JumpToCommentList() {
		Intent intent = new Intent(this, NewCommentActivity.class);
		Bundle mBundle = new Bundle();
		// Forwards the item under the same NEWBEAN key this screen received it with; a null item
		// is forwarded as null.
		mBundle.putSerializable(NEWBEAN, data);
		intent.putExtras(mBundle);
		startActivity(intent);
	}

	private void sumbitComment() {
		String content = et_content.getText().toString();
		// Empty text shows the toast and sends nothing.
		if (content != null && !"".equals(content)) {
			facetools.dissFace();
			int userId;
			// A missing user becomes -1, and any negative id is treated as logged out and routed
			// to login.
			if (userService.getCurrentUser() == null) {
				userId = -1;
			} else {
				userId = userService.getCurrentUser().userId;
			}

			if (userId < 0) {
				// Opened for a result so onActivityResult can resend the comment after a
				// successful login.
				Intent intent = new Intent(this, ContainerActivity.class);
				intent.putExtra("title", getString(R.string.login));
				intent.putExtra("className", LoginFragment.class.getName());
				startActivityForResult(intent, LOGIN_REQUEST_CODE);
			} else {
				loginComment(data == null ? 0 : data.id, userId, content);
			}
		} else {
			Toast.makeText(this, "评论内容不能为空！", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (LOGIN_REQUEST_CODE == requestCode) {
			if (RESULT_OK == resultCode) {
				// Re-runs sumbitComment with whatever text is now in the box, this time with a
				// logged-in user. Any other result leaves the text unsent.
				tv_send.performClick();
			}
		}
	}

	/**
	 * The Callable makes the service post, and its Result is handed to run(). onPreExecute shows
	 * the progress dialog before that.
	 */
	private void loginComment(final int id, final int userId, final String content) {
		AsyncHelper.getInstance().async(new Callable<Result>() {

			@Override
			public Result call() throws Exception {
				return newsService.replyNewsDocumentById(id, userId, content);
			}
		}, new AsyncHelper.UIRunnable<Result>() {
			// Made non-cancellable in show(), so it stays up until run() dismisses it as its first
			// step.
			ProgressDialog progressDialog = new ProgressDialog(NewDetailActivity.this) {
				@Override
				public void show() {
					setCancelable(false);
					setMessage(getString(R.string.comment_summbit));
					super.show();
				}
			};

			@Override
			public void run(Result t) {
				progressDialog.dismiss();
				// Only a non-null Result with resultCode 0 counts as success. Otherwise the
				// failure toast shows and the text stays in the box so it can be sent again.
				if (t != null && t.resultCode == 0) {
					Toast.makeText(NewDetailActivity.this, getString(R.string.comment_summbit_success),
							Toast.LENGTH_LONG).show();
					et_content.setText("");
					JumpToCommentList();// 跳转到评论列表
				} else {
					Toast.makeText(NewDetailActivity.this, getString(R.string.comment_summbit_fail), Toast.LENGTH_LONG)
							.show();
				}
			}

			@Override
			public void onPreExecute() {
				progressDialog.show();
			}
		});
	}
}
