/*
 * Lets the user change their mobile number in two steps that share onClick: the send button asks
 * the user service for an SMS code for the typed number, and the title-bar save button submits
 * number and code together. Each request runs on a background thread behind a non-cancelable
 * progress dialog, and its outcome is reported in a toast. On a successful save the activity
 * finishes with the new number under MOBILE as its result. The title-bar menu exists only between
 * onViewCreated and onDestroyView.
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

import com.valteza.api.bean.user.SmsValidationResult;
import com.valteza.api.bean.user.UpdateUserResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.comm.util.StringUtils;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.worklearn.R;

import java.util.concurrent.Callable;

public class ReMobileFragment extends Fragment implements View.OnClickListener {

    /**
     * OLD_MOBILE is read from the fragment arguments to prefill the field; MOBILE carries the
     * saved number back in the result intent.
     */
    public static final String OLD_MOBILE = "old_mobile";
    public static final String MOBILE = "mobile";

    private TitleBar titleBar;

    private View rightMenu;
    AbstractUserService userService;

    private boolean createView = false;

    private String getOldMobile() {
        // Empty when the fragment has no arguments, null when the key is missing; onViewCreated
        // handles both.
        return getArguments() == null ? "" : getArguments().getString(OLD_MOBILE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must expose the title bar under this service name.
        titleBar = (TitleBar) getActivity().getSystemService("titlebar_service");
        userService = AbstractUserService.newInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent since the title bar hosts it; its save button shares this
        // fragment's click handler with btn_send.
        rightMenu = inflater.inflate(R.layout.menu_save, null);
        rightMenu.findViewById(R.id.save).setOnClickListener(this);
        return inflater.inflate(R.layout.remobile, container, false);
    }

    EditText et_mobile;
    EditText et_code;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_send).setOnClickListener(this);
        et_mobile = (EditText) view.findViewById(R.id.et_mobile);
        et_code = (EditText) view.findViewById(R.id.et_securityCode);
        // The not-filled placeholder is treated as no number, leaving the field empty.
        if (getOldMobile() != null && !getOldMobile().equals(getString(R.string.notFilled))) {
            et_mobile.setText(getOldMobile());
        } else{
            et_mobile.setText("");
        }
        et_mobile.setSelection(et_mobile.getText().length());
        // Paired with removeRightMenu in onDestroyView, so the save menu appears only while this
        // screen is shown.
        titleBar.addRightMenu(rightMenu);
        createView = true;
    }

    @Override
    public void onDestroyView() {
        titleBar.removeRightMenu(rightMenu);
        super.onDestroyView();
        createView = false;
    }

    @Override
    public void onClick(View v) {

        // Read and trimmed once before the switch, so both buttons act on the same number.
        final String mobile = et_mobile.getText().toString().trim();
        switch (v.getId()) {
        case R.id.btn_send:
            // Sending a code only requires a non-empty number; the format check with isPhone
            // happens only on save.
            if ("".equals(mobile)) {
                Toast.makeText(getActivity(), "手机号不能为空", Toast.LENGTH_LONG).show();
                return;
            }
            AsyncHelper.getInstance().async(new Callable<SmsValidationResult>() {

                @Override
                public SmsValidationResult call() throws Exception {
                    // Requests an SMS code for the trimmed number.
                    return userService.sendSmsValidation(mobile, 3);
                }
            }, new AsyncHelper.UIRunnable<SmsValidationResult>() {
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
                public void run(SmsValidationResult t) {
                    progressDialog.dismiss();
                    // Any reply from the server, success or not, relabels the button as resend; a
                    // null reply means the request failed and shows only the network error toast.
                    if (t != null) {
                        if (t.resultCode == 0) {
                            Toast.makeText(getActivity(), "后台已发送，请等待短信", Toast.LENGTH_LONG).show();

                        } else {
                            // The server's message is preferred; a generic failure text is shown
                            // when it is null or empty.
                            if (t.msg != null && !"".equals(t.msg)) {
                                Toast.makeText(getActivity(), t.msg, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getActivity(), "发送短信失败", Toast.LENGTH_LONG).show();
                            }
                        }
                        ((TextView) getView().findViewById(R.id.btn_send)).setText("重新发送");
                    } else {
                        Toast.makeText(getActivity(), R.string.networkErr, Toast.LENGTH_LONG).show();
                    }
                }
            });

            break;
        case R.id.save:
            final String code = et_code.getText().toString().trim();
            // Format is checked before the code, so a bad number is reported first; either failure
            // returns without a request.
            if (!StringUtils.isPhone(mobile)) {
                Toast.makeText(getActivity(), "输入的手机不符合规则，请您重新输入", Toast.LENGTH_SHORT).show();
                return;
            }
            if (StringUtils.isEmpty(code)) {
                Toast.makeText(getActivity(), "验证码不能为空", Toast.LENGTH_SHORT).show();
                return;
            }

            AsyncHelper.getInstance().async(new Callable<UpdateUserResult>() {

                @Override
                public UpdateUserResult call() throws Exception {
                    // Number and code are sent together; the other fields go as null and the
                    // numeric one as -1.
                    return userService.updateUserData(mobile, null, null, null, -1, null, code);
                }
            }, new AsyncHelper.UIRunnable<UpdateUserResult>() {
                ProgressDialog progressDialog = new ProgressDialog(getActivity()) {
                    @Override
                    public void show() {
                        setCancelable(false);
                        setMessage("保存手机中...");
                        super.show();
                    }
                };

                @Override
                public void onPreExecute() {
                    progressDialog.show();
                }

                @Override
                public void run(UpdateUserResult t) {
                    progressDialog.dismiss();
                    if (t != null) {
                        // Any non-zero resultCode is reported as a wrong number or code, without
                        // telling which.
                        if (t.resultCode == 0) {
                            Intent intent = new Intent();
                            intent.putExtra(MOBILE, mobile);
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        } else {
                            Toast.makeText(getActivity(), "手机号或验证码错误", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.networkErr, Toast.LENGTH_LONG).show();
                    }
                }
            });

            break;
        }
    }
}
