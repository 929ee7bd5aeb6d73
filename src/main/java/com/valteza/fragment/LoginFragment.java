/*
 * Login screen: reads a username and password, runs the login call off the UI thread through
 * AsyncHelper, and maps the returned result string to toasts or, on success, finishes the host
 * activity with RESULT_OK. The forgot-password and register flows open ContainerActivity with a
 * fragment class name and report back through onActivityResult. That handler either finishes when
 * a user is by then signed in, or fills the form with credentials returned by the child screen.
 */
package com.valteza.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.valteza.activity.ContainerActivity;
import com.valteza.api.bean.user.LoginResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.service.bean.user.UserBean;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.worklearn.R;

import java.util.List;
import java.util.concurrent.Callable;

public class LoginFragment extends Fragment implements View.OnClickListener {
	EditText et_username;
	EditText et_password;
	AbstractUserService userService;
	
	/**
	 * Request codes that tell the two child screens apart in onActivityResult, where both are
	 * handled the same way.
	 */
	static final int REGISTER_CODE = 111;
	static final int FORGOTPASSWORD_CODE = 112;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The service is created before any view exists because onViewCreated and onClick both
		// depend on it.
		userService = AbstractUserService.newInstance(getActivity());
		userService.saveUserOperate("UHOME_USER_LOGIN");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.login, container, false);
	}

	private boolean createView = false;
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		et_username = (EditText) getView().findViewById(R.id.et_username);
		et_password = (EditText) getView().findViewById(R.id.et_password);
		view.findViewById(R.id.tv_forgetPassword).setOnClickListener(LoginFragment.this);
		view.findViewById(R.id.btn_login).setOnClickListener(LoginFragment.this);
		view.findViewById(R.id.btn_register).setOnClickListener(LoginFragment.this);
		
		// The username is prefilled only when the history query returns exactly one entry.
		List<UserBean> list = userService.getHistoryUserList(1, 1);
		if(list.size() == 1) {
			et_username.setText(list.get(0).userName + "");
		}
		createView = true;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_forgetPassword:
			Intent intent = new Intent(getActivity(), ContainerActivity.class);
			intent.putExtra("title", getString(R.string.forgetPassword));
			// ContainerActivity receives the fragment to host by class name; the trimmed username
			// travels in a nested Bundle under bundleExtra1.
			intent.putExtra("className", ForgotPasswordFragment.class.getName());
			Bundle bundle = new Bundle();
			bundle.putString("username", et_username.getText().toString().trim());
			intent.putExtra("bundleExtra1", bundle);
			startActivityForResult(intent, FORGOTPASSWORD_CODE);
			break;
		case R.id.btn_login:
			final String username = et_username.getText().toString().trim();
			final String password =et_password.getText().toString().trim() + "";
			// Blank username or password is rejected before any network work starts.
			if("".equals(username) || "".equals(password)) {
				Toast.makeText(getActivity(), "用户名和密码不能为空", Toast.LENGTH_LONG).show();
			} else {
				AsyncHelper.getInstance().async(new Callable<LoginResult>() {
					@Override
					public LoginResult call() throws Exception {
						return userService.login(username, password);
					}
				}, new AsyncHelper.UIRunnable<LoginResult>() {
					// The subclass forces the dialog non-cancelable with a loading message every
					// time it is shown.
					ProgressDialog progressDialog = new ProgressDialog(getActivity()) {
						@Override
						public void show() {
							setCancelable(false);
							setMessage("登录中...");
							super.show();
						}
					};

					@Override
					public void onPreExecute() {
						progressDialog.show();
					}

					@Override
					public void run(LoginResult t) {
						// The fragment may have detached while the call ran, so all UI work is
						// skipped without an activity.
						if (getActivity() == null) {
							return;
						}
						progressDialog.dismiss();
						if (t != null) {
							// Only the exact string success counts as a login; known failure
							// strings get specific toasts and anything else a generic failure,
							// while a null result is reported as a network error.
							if("success".equals(t.resultString)) {
								userService.saveUserOperate("UHOME_USER_LOGIN", username);
								Toast.makeText(getActivity(), "登录成功", Toast.LENGTH_LONG).show();
								getActivity().setResult(Activity.RESULT_OK);
								getActivity().finish();
							} else if("noUser".equals(t.resultString)) {
								Toast.makeText(getActivity(), "用户名错误", Toast.LENGTH_LONG).show();
							} else if("pwdError".equals(t.resultString)) {
								Toast.makeText(getActivity(), "密码错误", Toast.LENGTH_LONG).show();
							} else if("status is disabled".equals(t.resultString)) {
								Toast.makeText(getActivity(), "用户已被禁用", Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(getActivity(), "登录失败", Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(getActivity(), R.string.networkErr, Toast.LENGTH_LONG).show();
						}
					}
				});
			}
			break;
		case R.id.btn_register:
			Intent intent2 = new Intent(getActivity(), ContainerActivity.class);
			intent2.putExtra("title", getString(R.string.freeRegister));
			intent2.putExtra("className", RegisterFragment.class.getName());
			startActivityForResult(intent2, REGISTER_CODE);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REGISTER_CODE:
		case FORGOTPASSWORD_CODE:
			if(resultCode == Activity.RESULT_OK) {
				// A successful child flow that left a user signed in closes the login screen;
				// otherwise the username and password extras from the returned Intent are copied
				// into the form.
				if(userService.getCurrentUser() != null)  {
					getActivity().finish();
				} else {
					et_username.setText(data.getStringExtra("username"));
					et_password.setText(data.getStringExtra("password"));
				}
			}
			break;
		}
	}
}
