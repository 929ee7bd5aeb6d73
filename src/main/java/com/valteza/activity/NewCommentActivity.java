/*
 * Screen for reading and posting comments on one news item, passed in as the "newBean" extra. It
 * hosts NewCommentFragment in fragment_container, handles the emoji panel from FaceTools (closed
 * on focus loss, back or send), and posts the text typed in et_content. A post needs a logged-in
 * user: if there is none, the login screen opens, and on RESULT_OK the send click is replayed. The
 * reply is sent in the background; on success the input is cleared and the hosted fragment is
 * refreshed if it implements RefreshData.
 */
package com.valteza.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.valteza.api.bean.Result;
import com.valteza.api.bean.news.TitleBarItemListResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.BaseFragmentActivity;
import com.valteza.fragment.LoginFragment;
import com.valteza.fragment.NewCommentFragment;
import com.valteza.service.NewsService;
import com.valteza.service.UserService;
import com.valteza.service.impl.AbstractNewsService;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.tools.FaceTools;
import com.valteza.worklearn.R;

import java.util.concurrent.Callable;

public class NewCommentActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	/**
	 * Implemented by the fragment in fragment_container, which reloads its comments after a
	 * successful post.
	 */
	public static interface RefreshData {
		public void refreshData();
	}

	public static final String NEWID = "newId";
	/**
	 * Static and replaced by every onCreate; getOnFocus hands it to other code, and it closes the
	 * emoji panel when the reply box loses focus.
	 */
	private static View.OnFocusChangeListener onFocus;
	private String[] tags = { "newDetail", "comment" };
	private EditText et_content;
	private FaceTools facetools;
	private TextView tv_send;
	private final int LOGIN_REQUEST_CODE = 10001;
	private NewsService newsService;
	private UserService userService;
	private TitleBarItemListResult.Data data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newdetail);
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.statusBar);

		newsService = AbstractNewsService.newInstance(this);
		userService = AbstractUserService.newInstance(this);
		et_content = (EditText) findViewById(R.id.et_reply_content);
		et_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The null check matters because this listener is attached before facetools is
				// created a few lines below.
				if (!hasFocus && null != facetools) {
					facetools.dissFace();
				}
			}
		});
		facetools = new FaceTools(this, 77, et_content);
		View back = findViewById(R.id.back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		View home = findViewById(R.id.home);
		home.setOnClickListener(this);
		home.setVisibility(View.VISIBLE);
		findViewById(R.id.iv_smile).setOnClickListener(this);
		tv_send = (TextView) findViewById(R.id.tv_comment_send);
		tv_send.setOnClickListener(this);

		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();

		data = (TitleBarItemListResult.Data) getIntent().getSerializableExtra("newBean");
		// Without "newBean" the title falls back to a fixed caption and the news id becomes 0.
		setTitle(data == null ? "新闻评论" : data.title);
		int id = (data == null) ? 0 : data.id;
		NewCommentFragment newCommentFragment = NewCommentFragment
				.getInstance(id);
		// The fragment is added only on a fresh start; after recreation the fragment manager
		// restores it, so adding it again would stack a duplicate.
		if (savedInstanceState == null)
			ft.add(com.valteza.api.R.id.fragment_container, newCommentFragment,
					tags[1]).commit();

		onFocus = new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				switch (v.getId()) {
				case R.id.et_reply_content:
					if (!hasFocus && null != facetools) {
						facetools.dissFace();
					}
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_smile:
			facetools.showFace();
			break;
		case R.id.tv_comment_send:
			sumbitComment();
			break;
		case R.id.back:
			// The first back press only closes an open emoji panel; the next one finishes the
			// screen.
			if (facetools.getFaceState()) {
				facetools.dissFace();
			} else {
				finish();
			}
			break;
		case R.id.home:
			Intent intent = new Intent(this, MainActivity.class);
			// CLEAR_TOP returns to an existing MainActivity and removes the activities above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK: {
			goBack(); // 处理手机退回按钮事件
			return true;
		}
		default:
			break;
		}
		// Back is consumed above. Other key presses are passed on to the superclass.
		return super.onKeyDown(keyCode, event);
	}

	private void goBack() {
		if (facetools.getFaceState()) {
			facetools.dissFace();
		} else {
			finish();
		}
	}

	public static View.OnFocusChangeListener getOnFocus() {
		return onFocus;
	}

	private void sumbitComment() {
		String content = et_content.getText().toString();
		// Blank input shows a toast and sends nothing.
		if (content == null || "".equals(content)) {
			Toast toast = Toast.makeText(this, "评论内容不能为空！", Toast.LENGTH_SHORT);
			toast.show();
			return;
		}
		// Closes the emoji panel whether the next step is login or posting.
		facetools.dissFace();
		// With no current user the id is -1, and any negative id sends the user to login instead
		// of posting.
		int userId = userService.getCurrentUser() == null ? -1 : userService
				.getCurrentUser().userId;
		if (userId < 0) {
			Intent intent = new Intent(this, ContainerActivity.class);
			intent.putExtra("title", getString(R.string.login));
			intent.putExtra("className", LoginFragment.class.getName());
			startActivityForResult(intent, LOGIN_REQUEST_CODE);
		} else {
			// If the activity was started without "newBean", data is null and id 0 is used, as in
			// onCreate.
			loginComment(data == null ? 0 : data.id, userId, content);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (LOGIN_REQUEST_CODE == requestCode && RESULT_OK == resultCode) {
			// Replays the send click: sumbitComment runs again, now finds a user and posts the
			// text still in et_content.
			tv_send.performClick(); // 续上一个登录前的事件
		}
	}

	private void loginComment(final int id, final int userId, final String content) {
		AsyncHelper.getInstance().async(new Callable<Result>() {

			@Override
			public Result call() throws Exception {
				return newsService.replyNewsDocumentById(id, userId, content);
			}
		}, new AsyncHelper.UIRunnable<Result>() {

			// Shown in onPreExecute and dismissed in run whatever the outcome; it cannot be
			// cancelled.
			ProgressDialog progressDialog = new ProgressDialog(NewCommentActivity.this) {
				public void show() {
					setCancelable(false);
					setMessage(getString(R.string.comment_summbit));
					super.show();
				}
			};

			@Override
			public void onPreExecute() {
				progressDialog.show();
			}

			@Override
			public void run(Result t) {
				progressDialog.dismiss();
				// Only resultCode 0 counts as success; a null result or any other code shows the
				// failure toast and keeps the text for another try.
				if (null != t && t.resultCode == 0) {
					Toast toast = Toast.makeText(NewCommentActivity.this,
							getString(R.string.comment_summbit_success),
							Toast.LENGTH_LONG);
					toast.show();
					// Clearing the box means a repeated tap on send finds empty input instead of
					// posting again.
					et_content.setText("");
					// 刷新界面内容
					RefreshData refreshData = null;
					// Looks up the hosted fragment by container id and refreshes it only if it
					// implements RefreshData.
					Fragment fragment = getSupportFragmentManager()
							.findFragmentById(com.valteza.api.R.id.fragment_container);
					if (null != fragment && fragment instanceof RefreshData) {
						refreshData = (RefreshData) fragment;
					}
					if (null != refreshData) {
						refreshData.refreshData();
					}
				} else {
					Toast.makeText(NewCommentActivity.this,
							getString(R.string.comment_summbit_fail),
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}
}
