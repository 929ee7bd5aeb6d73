/*
 * Collects a feedback text and a contact string, and enables the submit button only when both are
 * non-empty. The two TextWatchers update shared flags that sumbitIsCanEnable reads to switch the
 * button on or off. A click cuts text longer than 400 characters, sends the user to login when no
 * user is current, and otherwise passes both strings to the user service through AsyncHelper, with
 * a progress dialog shown first and dismissed in the result callback. A zero result code clears
 * the fields, notifies the static listener and opens a success screen for result. When that screen
 * returns, the SetTab callback found in onAttach is called.
 */
package com.valteza.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valteza.activity.ContainerActivity;
import com.valteza.api.bean.Result;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.tools.OpenActivityHelper;
import com.valteza.worklearn.R;

import java.util.concurrent.Callable;

/**
 * 提交反馈 
 *
 */
public class SubmitFeedbackFragment extends ProgressFragment implements View.OnClickListener {
	private View contentView;
	private TextView tv_limit;
	private Button btn_submit;
	private EditText et_content;
	private EditText et_qq;
	
	private boolean isHasContent = false;
	private boolean isHasQQ = false;
	private boolean contentIsLong = false;
	private boolean contentIsShort = false;
	
	/**
	 * Static, so one listener is shared by every instance and stays set across instances. A
	 * successful submit calls it without a null check, so it must be set first.
	 */
	private static OnSubmitSuccessListener mListener;
	
	/**
	 * The counter shows maxLimit minus the length, so 410 characters shows "-10字" in orange, and
	 * submit keeps only the first 400.
	 */
	private final int maxLimit = 400;
	
	private SetTab setTab;
	
	public interface SetTab{
		void setTab();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A SetTab fragment in R.id.container takes priority. The activity is used only when that
		// fragment is missing or is not a SetTab.
		Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
		if(fragment != null && fragment instanceof SetTab)
			setTab = (SetTab) fragment;
		if(setTab == null && activity instanceof SetTab)
			setTab = (SetTab) activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userService=AbstractUserService.newInstance(getActivity());
	}
	/**
	 * Links the startActivityForResult in submitSuccess to the check in onActivityResult.
	 */
	private final int REQUEST_CODE_SUBMIT=20002;
	private AbstractUserService userService;
	
	public interface OnSubmitSuccessListener {
		void submitSuccess();
	}
	
	public SubmitFeedbackFragment() {}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_submit_feedback, container, false);
		tv_limit = (TextView) contentView.findViewById(R.id.tv_feedback_content_limit);	
		btn_submit = (Button) contentView.findViewById(R.id.btn_submit_feedback);
		et_content = (EditText) contentView.findViewById(R.id.et_feedback_content);
		et_qq = (EditText) contentView.findViewById(R.id.et_feedback_address);
		// The hint is wrapped in a font tag so it is drawn in a light gray.
		et_content.setHint(Html.fromHtml("<font color='#CCCCCC'>"+getString(R.string.hello_please_tell_your_problem)+"</font>"));
		et_qq.setHint(Html.fromHtml("<font color='#CCCCCC'>"+getString(R.string.please_you_leave_contact_way)+"</font>"));
		et_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, 
					int before,int count) {
				// Clearing the text resets the counter and isHasContent but leaves contentIsLong
				// as it was. The cleared flag alone is enough to disable the button.
				if (s != null && !s.toString().equals("")) {
					isHasContent = true;
					tv_limit.setText(String.valueOf(maxLimit - s.length()) + "字");
					if (maxLimit < s.length()) {
						tv_limit.setTextColor(getResources().getColor(R.color.text_orange));
						contentIsLong = true;
					} else {
						tv_limit.setTextColor(getResources().getColor(R.color.text_gray));
						contentIsLong = false;
					}
					
					if (s.length() < 5) {
						contentIsShort = true;
					} else {
						contentIsShort = false;
					}
				} else {
					tv_limit.setText(String.valueOf(maxLimit) + "字");
					isHasContent = false;
				}
				// Runs on every edit, so the button state always follows the latest text in both
				// fields.
				sumbitIsCanEnable();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		et_qq.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s != null && !s.toString().equals("")) {
					isHasQQ = true;
				} else {
					isHasQQ = false;
				}
				sumbitIsCanEnable();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// Returns ProgressFragment's own view, not contentView. contentView is installed later, in
		// onActivityCreated.
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	/**
	 * The click listener is attached only on the enabling path. A disabled button does not deliver
	 * clicks.
	 */
	private void sumbitIsCanEnable() {
		if (isHasContent && isHasQQ) {
			btn_submit.setEnabled(true);
			btn_submit.setBackgroundResource(R.drawable.feedback_submit_button_pressed);
			btn_submit.setOnClickListener(this);
		} else {
			btn_submit.setEnabled(false);
			btn_submit.setBackgroundResource(R.drawable.feedback_submit_button_disable);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Installs contentView and switches from the progress state to showing the content with no
		// empty view.
		setContentView(contentView);
		setContentEmpty(false);
		setContentShown(true);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit_feedback:
			String content = et_content.getText().toString();
			final String qq = et_qq.getText().toString();
			// For example, 450 characters are cut to the first 400. The contact string is sent
			// uncut.
			if (contentIsLong) {
				content = content.substring(0, maxLimit);
			}
			//判断用户是否登录，如果未登录即跳转到登录页面。
			if(userService.getCurrentUser()==null){
				Toast.makeText(getActivity(), getActivity().getString(R.string.pleaseLogin), Toast.LENGTH_SHORT).show();
				OpenActivityHelper.login(getActivity());
				return;
			}
			//未登录处理结束
			sumbit(content,qq);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Static, so the setter works without an instance, and a later call replaces the listener for
	 * all instances.
	 */
	public static void setOnSubmitSuccessListener (OnSubmitSuccessListener listener) {
		mListener = listener;
	}
	
	private void sumbit(final String content,final String contact) {
		AsyncHelper.getInstance().async(new Callable<Result>() {
			@Override
			public Result call() throws Exception {
				return userService.submitFeedback(content, contact);
			}
		}, new AsyncHelper.UIRunnable<Result>() {
			// Created with the runnable. Its show() makes the dialog non-cancelable so the user
			// cannot dismiss it while the request runs.
			ProgressDialog progressDialog = new ProgressDialog(getActivity()) {
				@Override
				public void show() {
					this.setCancelable(false);
					this.setMessage(getString(R.string.submit_feedback));
					super.show();
				}
			};

			@Override
			public void run(Result t) {
				progressDialog.dismiss();
				// A null Result and any non-zero code both take the failure toast branch.
				if (t != null && t.resultCode == 0) {//成功提交反馈
					et_content.setText("");
					et_qq.setText("");
					mListener.submitSuccess();
					submitSuccess();
				} else {
					Toast.makeText(getActivity(), getString(R.string.feedback_submit_failure), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onPreExecute() {
				progressDialog.show();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Fires for any result code from the success screen, and only when a SetTab was found in
		// onAttach.
		if(requestCode==REQUEST_CODE_SUBMIT){
			if(setTab!=null)
				setTab.setTab();
		}
	}
	
	public void submitSuccess(){
		//显示提交成功见面
		Intent intent=new Intent(getActivity(),ContainerActivity.class);
		intent.putExtra("title",getString(R.string.feedback));
		intent.putExtra("showHomeBtn",true);
		intent.putExtra("className",FeedbackSuccessFragment.class.getName());
		startActivityForResult(intent, REQUEST_CODE_SUBMIT);
	}

}
