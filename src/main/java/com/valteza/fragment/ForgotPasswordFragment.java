/*
 * Runs the password-reset screen in two steps: asking for an SMS code for a phone number, then
 * resetting the password with that code. Each button click reads the input fields and runs a name
 * check followed by the service call on a background task via AsyncHelper. A UIRunnable shows a
 * non-cancelable dialog before the work and turns the returned result into a toast. A null result
 * from the background call is reported as a network error. On a successful reset, the activity is
 * finished with the username and new password as its result.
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
import android.widget.TextView;
import android.widget.Toast;

import com.valteza.api.bean.user.CheckNameResult;
import com.valteza.api.bean.user.ResetPasswordResult;
import com.valteza.api.bean.user.SmsValidationResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.worklearn.R;

import java.util.concurrent.Callable;

public class ForgotPasswordFragment extends Fragment implements View.OnClickListener{
    EditText et_username;
    EditText et_password;
    EditText et_securityCode;
    AbstractUserService userService;
    /**
     * Key for the optional username argument that pre-fills the phone field, and also for the
     * username extra in the result intent.
     */
    public static final String USERNAME = "username";
    /**
     * Key for the new-password extra in the result intent set after a successful reset.
     */
    public static final String PASSWORD = "password";
    private boolean createView = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so both click branches can call it once the view exists.
        userService = AbstractUserService.newInstance(getActivity());
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forgotpassword, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        et_username = (EditText)getView().findViewById(R.id.et_username);
        et_password = (EditText)getView().findViewById(R.id.et_newPassword);
        et_securityCode = (EditText) view.findViewById(R.id.et_securityCode);
        view.findViewById(R.id.btn_send).setOnClickListener(this);
        view.findViewById(R.id.btn_register).setOnClickListener(this);

        // Arguments are optional: with no bundle, or a missing or empty username, the field is
        // left as the layout defines it.
        String username = getArguments() == null ? "" : getArguments().getString(USERNAME);
        if (username != null && !"".equals(username)) {
            et_username.setText(username);
        }
        createView = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                // Trimmed, so a phone field holding only spaces counts as empty and no request is
                // started.
                final String mobile = et_username.getText().toString().trim();
                if ("".equals(mobile)) {
                    Toast.makeText(getActivity(), "手机号不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                // The background call checks the name first and requests the SMS only if that
                // check passes; run receives whatever call returns.
                AsyncHelper.getInstance().<SmsValidationResult>async(new Callable<SmsValidationResult>() {
                    @Override
                    public SmsValidationResult call() throws Exception {
                        CheckNameResult checkNameResult = userService.checkName(mobile);
                        // A null check result makes call return null, which run reports with the
                        // network-error string.
                        if(checkNameResult == null)
                            return null;
                        // Only a name-check code of 1 leads to the real SMS request. Any other
                        // code yields a locally built result with code 1 and a message, so run
                        // shows that message rather than the success toast.
                        if(checkNameResult.resultCode == 1) {
                            return userService.sendSmsValidation(mobile, 2); // ForgotPassword Sms validation
                        } else {
                          SmsValidationResult smsValidationResult = new SmsValidationResult();
                            smsValidationResult.resultCode = 1;
                            smsValidationResult.msg = "该手机未被注册";
                            return smsValidationResult;
                        }

                    }
                }, new AsyncHelper.UIRunnable<SmsValidationResult>() {

                    // Built when the click creates this runnable, so each send gets its own
                    // dialog. Setting it non-cancelable inside show keeps it up until run
                    // dismisses it.
                    ProgressDialog progressDialog = new ProgressDialog(getActivity()) {
                        @Override
                        public void show() {
                            setCancelable(false);
                            setMessage("发送中...");
                            super.show();
                        }
                    };
                    @Override
                    public void onPreExecute() {
                        progressDialog.show();
                    }

                    @Override
                    public void run(SmsValidationResult result) {
                        // Dismissed first, before any branch, so the dialog closes whether the
                        // request succeeded, failed or returned null.
                        progressDialog.dismiss();
                        if(result != null) {
                            int code = result.resultCode;
                            // Code 0 is success. A non-zero code shows the server or local message
                            // when there is one, and a fixed failure text otherwise. Any non-null
                            // result also relabels the send button with the resend text.
                            if (code == 0) {
                                Toast.makeText(getActivity(), "后台已发送，请等待短信", Toast.LENGTH_LONG).show();
                            } else if(result.msg != null && ! "".equals(result.msg)){
                                Toast.makeText(getActivity(), result.msg, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getActivity(), "发送短信失败", Toast.LENGTH_LONG).show();
                            }
                            ((TextView)getView().findViewById(R.id.btn_send)).setText("重新发送");
                        }else {
                            Toast.makeText(getActivity(), R.string.networkErr, Toast.LENGTH_LONG).show();
                        }
                    }
                });

                break;
            case R.id.btn_register:
                // Username and password are checked after trimming but sent as typed. For example,
                // a password of " ab " passes the check and is submitted with its spaces. Only the
                // SMS code is trimmed before use.
                final String username = et_username.getText().toString();
                final String password = et_password.getText().toString();
                final String smsCode = et_securityCode.getText().toString().trim();
                if ("".equals(username.trim()) || "".equals(password.trim()) || "".equals(smsCode)) {
                    Toast.makeText(getActivity(), "手机号、密码和验证码不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                AsyncHelper.getInstance().<ResetPasswordResult>async(new Callable<ResetPasswordResult>() {
                    @Override
                    public ResetPasswordResult call() throws Exception {
                        // Same pre-check as the send branch: a null check result gives null, and a
                        // code other than 1 gives a built result with code 1 and a message.
                        CheckNameResult checkNameResult = userService.checkName(username);
                        if(checkNameResult == null)
                            return null;
                        if(checkNameResult.resultCode == 1) {
                            return userService.resetPassword(username, password, smsCode);
                        } else {
                            ResetPasswordResult resetPasswordResult = new ResetPasswordResult();
                            resetPasswordResult.resultCode = 1;
                            resetPasswordResult.msg = "用户不存在";
                            return resetPasswordResult;
                        }

                    }
                }, new AsyncHelper.UIRunnable<ResetPasswordResult>() {
                    // Like the send dialog, it is non-cancelable with its own message, and it is
                    // dismissed at the start of run.
                    ProgressDialog progressDialog = new ProgressDialog(getActivity()) {
                        @Override
                        public void show() {
                            setCancelable(false);
                            setMessage("重新设置密码中...");
                            super.show();
                        }
                    };
                    @Override
                    public void onPreExecute() {
                        progressDialog.show();
                    }
                    @Override

                    public void run(ResetPasswordResult result) {
                        progressDialog.dismiss();
                        if(result != null) {
                            int code = result.resultCode;
                            // On code 0, the username and password go back through
                            // setResult(RESULT_OK) so that whatever started this activity for a
                            // result can use the new credentials. finish then closes the screen.
                            if (code == 0) {
                                Toast.makeText(getActivity(), "重设密码成功", Toast.LENGTH_LONG).show();
                                Intent intent = new Intent();
                                intent.putExtra(USERNAME, username);
                                intent.putExtra(PASSWORD, password);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                            } else if (result.msg != null && !"".equals(result.msg)) {
                                Toast.makeText(getActivity(), result.msg, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getActivity(), "重设密码失败", Toast.LENGTH_LONG).show();
                            }
                        }else {
                            Toast.makeText(getActivity(), R.string.networkErr, Toast.LENGTH_LONG).show();
                        }

                    }
                });
                break;
            default:
                break;
        }

    }
}
