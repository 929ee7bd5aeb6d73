/*
 * Edits the user's nickname. The field is prefilled from the OLD_NAME argument, and a save button
 * sits in the title bar for as long as the view exists. Tapping save sends the field text through
 * updateUserData inside an AsyncHelper task. resultCode 0 returns the name under NAME to the
 * calling activity and finishes it; other codes or a null result show a Toast.
 */
package com.valteza.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.valteza.api.bean.user.UpdateUserResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.worklearn.R;

import java.util.concurrent.Callable;

public class RenameFragment extends Fragment implements View.OnClickListener {
	private boolean createView = false;
	AbstractUserService userService;
	

	EditText tv_name;

	public static final String NAME = "name";
	public static final String OLD_NAME = "old_name";

	public RenameFragment() {
	}
	private TitleBar titleBar ;
	private View  rightMenu;

	/**
	 * Returns "" when there are no arguments. Otherwise it returns whatever Bundle.getString gives
	 * for OLD_NAME, which is null when the key is absent.
	 */
	private String getOldName(){
		if(getArguments() == null){
			return "";
		}
		return getArguments().getString(OLD_NAME);
	}	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The TitleBar comes from the activity's getSystemService under the name
		// "titlebar_service". onViewCreated and onDestroyView add and remove the save menu through
		// it.
		titleBar = (TitleBar) getActivity().getSystemService("titlebar_service");
		
		userService = AbstractUserService.newInstance(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent because it goes into the title bar, not this fragment's
		// layout. Its save click is routed to onClick.
		rightMenu = inflater.inflate(R.layout.menu_save,null);
		rightMenu.findViewById(R.id.save).setOnClickListener(this);
		return inflater.inflate(R.layout.rename, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		tv_name = (EditText) view.findViewById(R.id.tv_name);
		// A null name or the notFilled placeholder leaves the field empty instead of prefilled.
		if (getOldName() != null && !getOldName().equals(getString(R.string.notFilled))) {
			tv_name.setText(getOldName());
		} else {
			tv_name.setText("");
		}
		tv_name.setSelection(tv_name.getText().length());//将光标设置在文字末尾
		titleBar.addRightMenu(rightMenu);
		createView = true;
	}
	public void onDestroyView() {
		// Pairs with addRightMenu in onViewCreated, so the save button lives only as long as this
		// view.
		titleBar.removeRightMenu(rightMenu);
		super.onDestroyView();
		createView = false;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save: {
			
				// The text is sent exactly as typed, with no trim or empty check.
				final String name = tv_name.getText().toString();

				AsyncHelper.getInstance().async(
						
						new Callable<UpdateUserResult>() {
							@Override
							public UpdateUserResult call() throws Exception {
								return userService.updateUserData(null,null, null,
										name,-1);
							}
						}, new AsyncHelper.UIRunnable<UpdateUserResult>() {
							ProgressDialog progressDialog = new ProgressDialog(
									getActivity()) {
								public void show() {
									setCancelable(false);
									setMessage("保存昵称中...");
									super.show();
								};
							};

							@Override
							public void onPreExecute() {
								progressDialog.show();
							}

							@Override
							public void run(UpdateUserResult t) {
								progressDialog.dismiss();
								if (t != null) {
									if (t.resultCode == 0) {
										Intent intent = new Intent();
										intent.putExtra(NAME, name);
										// -1 is Activity.RESULT_OK.
										getActivity().setResult(-1, intent);
										getActivity().finish();
									} else {
										Toast.makeText(getActivity(),
												"保存昵称失败",
												Toast.LENGTH_LONG).show();
									}
								} else {
									Toast.makeText(getActivity(),
											R.string.networkErr,
											Toast.LENGTH_LONG).show();
								}
							}
						});

			}
		// The save case has no break and falls through to this point.
		default:
			break;
		}
	}
}
