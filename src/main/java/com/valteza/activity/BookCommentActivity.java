/*
 * Lets the user rate and comment on a resource whose id, type and title arrive as intent extras,
 * either anonymously or as the logged-in user. A logged-in comment without a current user first
 * opens the login screen for a result and resubmits when it returns OK. Both kinds of submission
 * go through AsyncHelper with a non-cancelable progress dialog, and only a success closes the
 * screen. Every finish hands the launching intent back with a success flag and result code 2002.
 */
package com.valteza.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.valteza.api.bean.Result;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.BaseFragmentActivity;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.fragment.LoginFragment;
import com.valteza.service.impl.AbstractResourceService;
import com.valteza.worklearn.R;

import java.util.concurrent.Callable;

/**
 * 评论功能入口。
 * 这里分匿名评论和登录用户评论两种形式。默认是登录用户，如果发现用户没有登录就会去提示用户进行登录；
 * 匿名评论则直接去服务器提交。
 * The type Book comment activity.
 */
public class BookCommentActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private TitleBar titleBar;
	private AbstractResourceService resourceService;
	private EditText et_content;
	private RatingBar ratingBar;
	private Button btn_login_comment;
	private int resId;
	/**
	 * Starts false, so leaving with the back button before a successful submission reports failure
	 * to the caller.
	 */
	private boolean isCommentSuccess = false;
	public static final String IS_COMMENT_SUCCESS = "isCommentSuccess";
	public static final String TITLE = "title";
	public static final int REQUEST_CODE = 1002;
	/**
	 * Hides Activity.RESULT_OK (-1) inside this class; finish always reports 2002, so callers must
	 * compare against this constant.
	 */
	public static final int RESULT_OK = 2002;
	/**
	 * Matched in onActivityResult to tell a return from the login screen apart from other results.
	 */
	private final int LOGIN_REQUEST_CODE = 10001;
	/**
	 * 用于区分是课件还是图书,由于两者的评论一致，所以先用一个变量表示，在评论成功就
	 * 增加用户操作统计
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_comment);
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.statusBar);
		resourceService = AbstractResourceService.newInstance_2(this);
		titleBar = (TitleBar) getSystemService("titlebar_service");
		titleBar.setTitle(getIntent().getStringExtra(TITLE));
		// Defaults to 0 when the launching intent carries no "coursewareId" extra.
		resId = getIntent().getIntExtra("coursewareId", 0);
		// Defaults to 0, which matches neither case in loginComment, so no user operation is
		// recorded for it.
		type = getIntent().getIntExtra("type", 0);
		ratingBar = (RatingBar) findViewById(R.id.ratingbar);
		et_content = (EditText) findViewById(R.id.et_comment_content);
		View back = findViewById(R.id.back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		View home = findViewById(R.id.home);
		home.setOnClickListener(this);
		home.setVisibility(View.VISIBLE);
		btn_login_comment = (Button) findViewById(R.id.btn_login_comment);
		btn_login_comment.setOnClickListener(this);
		findViewById(R.id.btn_noname_comment).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.home:
			Intent intent = new Intent(this, MainActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP makes an existing MainActivity instance in the task come to
			// the front and finishes the activities above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.btn_noname_comment:
			sumbitComment(true);
			break;
		case R.id.btn_login_comment:
			sumbitComment(false);
			break;

		default:
			break;
		}

	}

	private void sumbitComment(boolean noname) {
		String content = et_content.getText().toString();
		// getText().toString() does not return null here, so this really rejects empty text; text
		// made only of spaces still passes.
		if (content == null || "".equals(content)) {
			Toast.makeText(this, "评论内容不能为空！", Toast.LENGTH_SHORT).show();
			return;
		}

		// Only the logged-in path needs a current user; anonymous comments skip this check.
		if (!noname && resourceService.getCurrentUser() == null) {
			// 用户没有登录，先提示用户去登录
			Intent intent = new Intent(this, ContainerActivity.class);
			intent.putExtra("title", getString(R.string.login));
			intent.putExtra("className",
					LoginFragment.class.getName());
			// Returns without submitting; onActivityResult resubmits if login succeeds.
			startActivityForResult(intent, LOGIN_REQUEST_CODE);
			return;
		}
		// The score is the bar's raw progress value rather than getRating()'s float, so its scale
		// follows the bar's max setting.
		int score = ratingBar.getProgress();
		if (noname) {
			nonameComment(content, score);
		} else {
			loginComment(content, score);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (LOGIN_REQUEST_CODE == requestCode) {
			// 登录页返回 Activity.RESULT_OK（-1）
			if (-1 == resultCode) {
				// performClick runs onClick again, so the logged-in comment is submitted with the
				// text still in the field; if there is still no current user, the login screen
				// opens again.
				btn_login_comment.performClick();
			}
		}
	}

	private void loginComment(final String content, final int score) {
		// The Callable sends the comment as the current user, and its Result is handed to the
		// UIRunnable's run; onPreExecute shows the dialog.
		AsyncHelper.getInstance().async(new Callable<Result>() {

			@Override
			public Result call() throws Exception {
				return resourceService.comment(resId, content, score);
			}
		}, new AsyncHelper.UIRunnable<Result>() {
			ProgressDialog progressDialog = null;
			{
				// Built in an instance initializer; the overridden show makes the dialog
				// non-cancelable and sets its message every time it is shown, so it cannot be
				// dismissed during submission.
				progressDialog = new ProgressDialog(BookCommentActivity.this) {
					@Override
					public void show() {
						setCancelable(false);
						setMessage(getString(R.string.comment_summbit));
						super.show();
					}
				};
			}

			@Override
			public void run(Result t) {
				progressDialog.dismiss();
				// Success needs a non-null Result with resultCode 0; a null Result counts as
				// failure.
				if (t != null && t.resultCode == 0) {
					// type 1 records a courseware evaluation and type 2 a book evaluation; any
					// other type records nothing.
					switch (type) {
					case 1:
						resourceService
								.saveUserOperate("COURSEWARE_I_WANT_TO_EVALUATE");
						break;
					case 2:
						resourceService
								.saveUserOperate("BOOKS_I_WANT_TO_EVALUATE");
						break;
					default:
						break;
					}
					isCommentSuccess = true;
					Toast.makeText(BookCommentActivity.this,
							getString(R.string.comment_summbit_success),
							Toast.LENGTH_LONG).show();

                    // Goes through the overridden finish, which reports isCommentSuccess = true to
                    // the caller.
                    BookCommentActivity.this.finish();
                } else {
					// On failure the screen stays open so the user can submit again.
					isCommentSuccess = false;
					Toast.makeText(BookCommentActivity.this,
							getString(R.string.comment_summbit_fail),
							Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onPreExecute() {
				progressDialog.show();
			}

		});
	}

	private void nonameComment(final String content, final int score) {
		AsyncHelper.getInstance().async(new Callable<Result>() {

			@Override
			public Result call() throws Exception {
				// Same flow as loginComment, but the comment is sent without a user and no user
				// operation is recorded.
				return resourceService.anonymousComment(resId, content, score);
			}
		}, new AsyncHelper.UIRunnable<Result>() {
			ProgressDialog progressDialog = null;
			{
				progressDialog = new ProgressDialog(BookCommentActivity.this) {
					@Override
					public void show() {
						setCancelable(false);
						setMessage(getString(R.string.comment_summbit));
						super.show();
					}
				};
			}

			@Override
			public void run(Result t) {
				progressDialog.dismiss();
				if (t != null && t.resultCode == 0) {
					isCommentSuccess = true;
					Toast.makeText(BookCommentActivity.this,
							getString(R.string.comment_summbit_success),
							Toast.LENGTH_LONG).show();
					BookCommentActivity.this.finish();
				} else {
					isCommentSuccess = false;
					Toast.makeText(BookCommentActivity.this,
							getString(R.string.comment_summbit_fail),
							Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onPreExecute() {
				progressDialog.show();
			}

		});
	}

	@Override
	public void finish() {
		// Runs on every exit, including the back button, and reuses the launching intent as the
		// result data with the success flag added.
		Intent intent = getIntent();
		intent.putExtra(IS_COMMENT_SUCCESS, isCommentSuccess);
		setResult(RESULT_OK, intent);
		super.finish();
	}

}
