/*
 * Sign-up screen in two steps: the send button asks for a phone verification code, and the
 * register button creates the account from phone, password and code. Each step first calls
 * checkName inside an AsyncHelper Callable and turns an existing name (resultCode 1) into a local
 * failure result. This way only free numbers reach sendSmsValidation or signUp. Results come back
 * in UIRunnable.run, where null means the request failed. On success, the fragment returns
 * username and password to the calling activity and finishes it.
 */
package com.valteza.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valteza.api.bean.user.CheckNameResult;
import com.valteza.api.bean.user.SignUpResult;
import com.valteza.api.bean.user.SmsValidationResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.worklearn.R;

import java.util.concurrent.Callable;

public class RegisterFragment extends Fragment implements View.OnClickListener {
	private boolean createView = false;
	AbstractUserService userService;
	EditText et_username, et_password, et_securityCode;

	/**
	 * Extra keys under which a successful sign-up returns its credentials to the caller.
	 */
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";

	public RegisterFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userService = AbstractUserService.newInstance(getActivity());
		// Records that the register screen was opened. A successful sign-up records the same
		// operation again, this time with the username.
		userService.saveUserOperate("UHOME_USER_REGISTER");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.register, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The middle character is painted transparent, so the label shows two characters while
		// taking the width of three.
		SpannableStringBuilder builder = new SpannableStringBuilder("密空码");
		ForegroundColorSpan transparentSpan = new ForegroundColorSpan(
				Color.TRANSPARENT);
		builder.setSpan(transparentSpan, 1, 2,
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		((TextView) view.findViewById(R.id.tv_password)).setText(builder);
		et_username = (EditText) view.findViewById(R.id.et_username);
		et_password = (EditText) view.findViewById(R.id.et_password);
		et_securityCode = (EditText) view.findViewById(R.id.et_securityCode);
		view.findViewById(R.id.btn_send).setOnClickListener(this);
		view.findViewById(R.id.btn_register).setOnClickListener(this);
		createView = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send: {
			final String mobile = et_username.getText().toString().trim();
			// A blank phone number is rejected before any request is made.
			if ("".equals(mobile)) {
				Toast.makeText(getActivity(), "手机号不能为空", Toast.LENGTH_LONG)
						.show();
			} else {
				AsyncHelper.getInstance().async(new Callable<SmsValidationResult>() {
					@Override
					public SmsValidationResult call() throws Exception {
						CheckNameResult nameResult = userService
								.checkName(mobile);
						if(nameResult == null)
							return null;
						if (nameResult.resultCode == 1) {
							SmsValidationResult smsValidationResult = new SmsValidationResult();
							smsValidationResult.resultCode = 1;
							smsValidationResult.msg = "该手机已被注册";
							return smsValidationResult;
						}
						return userService.sendSmsValidation(mobile, 1);
					}
				}, new AsyncHelper.UIRunnable<SmsValidationResult>() {
					// Subclassed so that each show makes the dialog non-cancelable and sets the
					// sending message. The dialog is built along with the UIRunnable and shown in
					// onPreExecute.
					ProgressDialog progressDialog = new ProgressDialog(
							getActivity()) {
						public void show() {
							setCancelable(false);
							setMessage("发送中...");
							super.show();
						};
					};

					@Override
					public void onPreExecute() {
						progressDialog.show();
					}

					@Override
					public void run(SmsValidationResult t) {
						progressDialog.dismiss();
						if (t != null) {
							// resultCode 0 means the code was sent. Any other code shows the
							// server's msg, or a generic failure text when msg is empty. This
							// includes the already-registered result built in call.
							if (t.resultCode == 0) {
								Toast.makeText(getActivity(), "后台已发送，请等待短信",
										Toast.LENGTH_LONG).show();
							} else {
								if (t.msg != null && !"".equals(t.msg)) {
									Toast.makeText(getActivity(), t.msg,
											Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(getActivity(), "发送短信失败",
											Toast.LENGTH_LONG).show();
								}
							}
							((TextView) getView().findViewById(R.id.btn_send))
									.setText("重新发送");
						} else {
							Toast.makeText(getActivity(), R.string.networkErr,
									Toast.LENGTH_LONG).show();
						}
					}
				});
			}
			break;
		}
		case R.id.btn_register: {
			final String username = et_username.getText().toString().trim();
			final String password = et_password.getText().toString().trim();
			final String smsCode = et_securityCode.getText().toString().trim();

			// All three fields must be non-blank after trim. The trimmed password is the one that
			// is sent and returned.
			if ("".equals(username) || "".equals(password)
					|| "".equals(smsCode)) {
				Toast.makeText(getActivity(), "手机号、密码和验证码不能为空",
						Toast.LENGTH_LONG).show();
			} else {

				AsyncHelper.getInstance().async(
						new Callable<SignUpResult>() {
							@Override
							public SignUpResult call() throws Exception {
								CheckNameResult nameResult = userService
										.checkName(username);
								if(nameResult == null)
									return null;
								if (nameResult.resultCode == 1) {
									SignUpResult result = new SignUpResult();
									result.resultString = "用户已存在";
									return result;
								}
								return userService.signUp(username, password,
										username, username, "", smsCode);
							}
						}, new AsyncHelper.UIRunnable<SignUpResult>() {
							ProgressDialog progressDialog = new ProgressDialog(
									getActivity()) {
								public void show() {
									setCancelable(false);
									setMessage("注册中...");
									super.show();
								};
							};

							@Override
							public void onPreExecute() {
								progressDialog.show();
							}

							@Override
							public void run(SignUpResult t) {
								progressDialog.dismiss();
								if (t != null) {
									// Only the exact string "success" counts as success. The -1
									// passed to setResult is Activity.RESULT_OK.
									if ("success".equals(t.resultString)) {
										userService.saveUserOperate("UHOME_USER_REGISTER", username);
										Toast.makeText(getActivity(), "注册成功",
												Toast.LENGTH_LONG).show();
										Intent intent = new Intent();
										intent.putExtra(USERNAME, username);
										intent.putExtra(PASSWORD, password);
										getActivity().setResult(-1, intent);
										getActivity().finish();
									} else {
										// A non-empty resultString other than "fail" is shown as
										// the error, including the existing-user text set in call.
										// Otherwise a generic failure Toast appears.
										if (t.resultString != null
												&& !"".equals(t.resultString
														.trim())
												&& !"fail"
														.equals(t.resultString
																.trim())) {
											Toast.makeText(getActivity(),
													t.resultString,
													Toast.LENGTH_LONG).show();
										} else {
											Toast.makeText(getActivity(),
													"注册失败", Toast.LENGTH_LONG)
													.show();
										}
									}
								} else {
									// A null result means checkName or signUp gave no answer.
									Toast.makeText(getActivity(),
											R.string.networkErr,
											Toast.LENGTH_LONG).show();
								}
							}
						});
			}

			break;
		}

		default:
			break;
		}
	}
}
