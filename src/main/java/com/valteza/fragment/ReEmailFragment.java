/*
 * Lets the user edit their email address: the field is prefilled from the old_email argument, a
 * save button sits in the shared title bar while the view exists, and saving validates the text
 * and sends it to the user service on a background thread. On success the activity finishes with
 * the new address as its result.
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

import com.valteza.api.bean.user.UpdateUserResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.comm.util.StringUtils;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.worklearn.R;

import java.util.concurrent.Callable;

public class ReEmailFragment extends Fragment implements View.OnClickListener {

    /**
     * OLD_EMAIL is read from the fragment arguments to prefill the field; EMAIL carries the saved
     * address back in the result intent.
     */
    public static final String OLD_EMAIL = "old_email";
    public static final String EMAIL = "email";

    private TitleBar titleBar;

    private View rightMenu;
    AbstractUserService userService;

    private boolean createView = false;

    private String getOldEmail() {
        // Returns an empty string when there are no arguments; Bundle.getString gives null when
        // the key is absent, which onViewCreated also checks.
        return getArguments() == null ? "" : getArguments().getString(OLD_EMAIL);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar comes from the host activity as a custom system service, so the activity
        // must provide it under that name.
        titleBar = (TitleBar) getActivity().getSystemService("titlebar_service");
        userService = AbstractUserService.newInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent because the title bar, not this layout, hosts it; its save
        // button routes to onClick.
        rightMenu = inflater.inflate(R.layout.menu_save, null);
        rightMenu.findViewById(R.id.save).setOnClickListener(this);
        return inflater.inflate(R.layout.rename, container, false);
    }

    EditText et_email;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tv_hint_rename = ((TextView) view.findViewById(R.id.tv_hint_rename));
        tv_hint_rename.setText("输入正确的邮箱地址吧！");
        et_email = ((EditText) view.findViewById(R.id.tv_name));
        // The not-filled placeholder text counts as no email, so the field starts empty instead of
        // showing it.
        if (getOldEmail() != null && !getOldEmail().equals(getString(R.string.notFilled))) {
            et_email.setText(getOldEmail());
        } else{
            et_email.setText("");
        }
        // Puts the cursor at the end of the prefilled text.
        et_email.setSelection(et_email.getText().length());

        // Added here and removed in onDestroyView, so the save menu is present only while this
        // view exists.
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
        switch (v.getId()) {
        case R.id.save:
            final String email = et_email.getText().toString();
            // Invalid input shows a toast and sends nothing.
            if (!StringUtils.isEmail(email)) {
                Toast.makeText(getActivity(), "输入的邮箱不符合规则，请您重新输入", Toast.LENGTH_SHORT).show();
                return;
            }
            AsyncHelper.getInstance().async(new Callable<UpdateUserResult>() {

                @Override
                public UpdateUserResult call() throws Exception {
                    // Only the email is filled in; the other fields are passed as null and the
                    // numeric one as -1.
                    return userService.updateUserData(null, null, null, null, -1, email, null);
                }
            }, new AsyncHelper.UIRunnable<UpdateUserResult>() {
                ProgressDialog progressDialog = new ProgressDialog(getActivity()) {
                    @Override
                    public void show() {
                        // Set on every show, so the dialog cannot be dismissed by the user and
                        // stays up until run dismisses it.
                        setCancelable(false);
                        setMessage("保存邮箱中...");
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
                    // A null reply means the request itself failed and gets the network error
                    // toast; a non-zero resultCode is a rejected save.
                    if (t != null) {
                        if (t.resultCode == 0) {
                            Intent intent = new Intent();
                            intent.putExtra(EMAIL, email);
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        } else {
                            Toast.makeText(getActivity(), "保存邮箱失败", Toast.LENGTH_LONG).show();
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
