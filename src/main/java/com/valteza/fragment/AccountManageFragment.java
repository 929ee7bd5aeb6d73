/*
 * Lists the accounts saved in the user service's history and lets the user switch, add, delete or
 * log out. The adapter renders one row per saved account and checks the row matching the current
 * user. Two footers follow the rows: add account at index userBeans.size(), and logout one past
 * it. A title-bar menu toggles isEdit, which swaps each row's checkbox for a delete button. Any
 * change to accounts goes through updateView, which reloads the list and current user and
 * refreshes the adapter once the view exists.
 */
package com.valteza.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.valteza.activity.ContainerActivity;
import com.valteza.activity.MainActivity;
import com.valteza.api.bean.user.LoginResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.comm.util.BitmapUtils;
import com.valteza.service.bean.user.UserBean;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.worklearn.R;

import java.util.List;
import java.util.concurrent.Callable;

public class AccountManageFragment extends Fragment implements View.OnClickListener {
	private TitleBar titleBar;
	private View rightMenu;
	private boolean createView = false;

	ListView listView;
	List<UserBean> userBeans;
	UserBean currentUserBean;
	BaseAdapter baseAdapter;

	AbstractUserService userService;
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Avatars with an empty or failing URL show face3. Loaded ones are cut round and padded 4 px
	 * per side, then combined with the face3_border drawable. The wrapped view is required because
	 * the border is decoded from its resources.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.face3)
			.showImageOnFail(R.drawable.face3).displayer(new BitmapDisplayer() {
				@Override
				public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
					View wrappedView = imageAware.getWrappedView();
					if (wrappedView != null) {
						Bitmap createBitmap = BitmapUtils.toRoundBitmap(bitmap);
						imageAware.setImageBitmap(BitmapUtils.createBitmap(
								BitmapUtils.addPadding(createBitmap, new int[] { 4, 4, 4, 4 }),
								BitmapFactory.decodeResource(wrappedView.getResources(), R.drawable.face3_border)));
					}
				}
			}).build();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The hosting activity must answer getSystemService("titlebar_service") with a TitleBar,
		// or the cast and later menu calls fail.
		titleBar = (TitleBar) getActivity().getSystemService("titlebar_service");
		userService = AbstractUserService.newInstance(getActivity());

		baseAdapter = new BaseAdapter() {
			LayoutInflater layoutInflater = LayoutInflater.from(getActivity());

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				UserBean item = (UserBean) getItem(position);
				ViewHolder viewHolder = null;
				if (convertView == null) {
					convertView = layoutInflater.inflate(R.layout.item_account, parent, false);

					viewHolder = new ViewHolder();
					viewHolder.iv_face = (ImageView) convertView.findViewById(R.id.iv_face);
					viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
					viewHolder.btn_delete = (Button) convertView.findViewById(R.id.btn_delete);
					// Delete clicks reach this fragment's onClick, which finds the row through the
					// position tag set further down.
					viewHolder.btn_delete.setOnClickListener(AccountManageFragment.this);
					viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
					viewHolder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);

					convertView.setTag(viewHolder);

				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				if (item.picUrl != null && !"".equals(item.picUrl)) {
					imageLoader.displayImage(item.picUrl, viewHolder.iv_face, options);
				} else {
					viewHolder.iv_face.setImageResource(R.drawable.face3);
				}

				viewHolder.tv_name.setText(item.name == null ? getString(R.string.notFilled) : item.name);
				viewHolder.tv_username.setText(item.userName == null ? "" : item.userName);

				// Net effect: edit mode shows only the delete button, normal mode shows only the
				// checkbox.
				if (isEdit) {
					viewHolder.checkBox.setVisibility(View.GONE);
					viewHolder.btn_delete.setVisibility(View.GONE);

					viewHolder.btn_delete.setVisibility(View.VISIBLE);
				} else {
					viewHolder.checkBox.setVisibility(View.GONE);
					viewHolder.checkBox.setVisibility(View.VISIBLE);
					viewHolder.btn_delete.setVisibility(View.GONE);
				}

				// The checkbox marks the current user by userId, so it stays correct after rows
				// are recycled.
				viewHolder.checkBox
						.setChecked(currentUserBean != null && currentUserBean.userId == item.userId ? true : false);
				viewHolder.btn_delete.setTag(position);
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return userBeans.get(position).userId;
			}

			@Override
			public Object getItem(int position) {
				return userBeans.get(position);
			}

			@Override
			public int getCount() {
				// Zero rows until updateView first loads the list.
				return userBeans == null ? 0 : userBeans.size();
			}

			class ViewHolder {
				ImageView iv_face;
				CheckBox checkBox;
				Button btn_delete;
				TextView tv_name, tv_username;
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The menu is added to the shared title bar here and removed in onDestroyView, so each
		// view lifetime adds exactly one copy.
		rightMenu = inflater.inflate(R.layout.book_history_right_menu, null);
		rightMenu.findViewById(R.id.tv_book_history_edit).setOnClickListener(this);
		titleBar.addRightMenu(rightMenu);
		return inflater.inflate(R.layout.accountmanage, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (ListView) view.findViewById(com.valteza.api.R.id.listView);
		listView.setDivider(getResources().getDrawable(R.color.line_green));
		listView.setDividerHeight((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
				getResources().getDisplayMetrics())));

		View addAccount = LayoutInflater.from(getActivity()).inflate(R.layout.add_account, null);
		listView.addFooterView(addAccount);

		// The footer order sets click positions. With 3 accounts, rows 0–2 are accounts, 3 is add
		// account and 4 is logout.
		logout = LayoutInflater.from(getActivity()).inflate(R.layout.logout, null);
		listView.addFooterView(logout);

		listView.setAdapter(baseAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
				// Row clicks are ignored while editing; only delete buttons act then.
				if (!isEdit) {
					if (position == userBeans.size() + 1) {
						if (currentUserBean != null) {
							userService.logout();
							Toast.makeText(getActivity(), "已退出当前账号", Toast.LENGTH_LONG).show();
							Intent intent = new Intent(getActivity(), MainActivity.class);
							// CLEAR_TOP drops activities above an existing MainActivity instead of
							// stacking a new one on top.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					} else if (position == userBeans.size()) {
						Intent intent = new Intent(getActivity(), ContainerActivity.class);
						intent.putExtra("title", getActivity().getString(R.string.addAccount));
						intent.putExtra("className", LoginFragment.class.getName());
						// The request code lets onActivityResult recognise the login screen's
						// return and refresh the list.
						startActivityForResult(intent, REQUESTCODE_ADDACCOUNT);
					} else {
						final UserBean userBean = userBeans.get(position);
						// Tapping the account already logged in does nothing; other accounts log
						// in again with their stored credentials.
						if (currentUserBean == null || userBean.userId != currentUserBean.userId) {
							final String username = userBean.userName;
							final String password = userBean.passWord;
							AsyncHelper.getInstance().async(new Callable<LoginResult>() {
								@Override
								public LoginResult call() throws Exception {
									LoginResult login = userService.login(username, password);
									return login;
								}
							}, new AsyncHelper.UIRunnable<LoginResult>() {

								// The dialog cannot be cancelled, so the user waits until the
								// login result arrives and dismisses it.
								ProgressDialog progressDialog = new ProgressDialog(getActivity()) {
									@Override
									public void show() {
										setCancelable(false);
										setMessage("登录中...");
										super.show();
									};
								};

								@Override
								public void onPreExecute() {
									progressDialog.show();
								}

								@Override
								public void run(LoginResult result) {
									progressDialog.dismiss();
									// A null result is treated as a network error. Result strings
									// other than the three checked ones show no message.
									if (result != null) {
										if ("success".equals(result.resultString)) {
											Toast.makeText(getActivity(), "成功切换账号", Toast.LENGTH_LONG).show();
											updateView();
										} else if ("noUser".equals(result.resultString)) {
											Toast.makeText(getActivity(), "用户名错误", Toast.LENGTH_LONG).show();
										} else if ("pwdError".equals(result.resultString)) {
											Toast.makeText(getActivity(), "密码错误", Toast.LENGTH_LONG).show();
										}
									} else {
										Toast.makeText(getActivity(), R.string.networkErr, Toast.LENGTH_LONG).show();
									}
								}
							});
						}
					}
				}
			}
		});

		// updateView does nothing until this flag is set, because it needs the logout footer and
		// the list attached.
		createView = true;
		updateView();
	}

	View logout;

	private void updateView() {// 更新数据
		if (createView) {
			// Both the list and the current user are refetched on each call, so after switch,
			// delete or add, the rows, checkmark and logout footer all match the service.
			userBeans = userService.getHistoryUserList(1, Integer.MAX_VALUE);
			currentUserBean = userService.getCurrentUser();
			if (currentUserBean == null) {
				logout.setVisibility(View.GONE);
			} else {
				logout.setVisibility(View.VISIBLE);
			}
			baseAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroyView() {
		titleBar.removeRightMenu(rightMenu);
		super.onDestroyView();
	}

	/**
	 * Read by the adapter to choose which row control to show, and by the item click listener to
	 * ignore taps.
	 */
	private boolean isEdit = false;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_book_history_edit:
			// Edit mode is derived from the menu label: showing the edit text means turn it on,
			// and any other text turns it off.
			if (((TextView) v).getText().toString().equals(getString(R.string.edit))) {
				((TextView) v).setText(R.string.cance);
				isEdit = true;
				baseAdapter.notifyDataSetChanged();
			} else {
				((TextView) v).setText(R.string.edit);
				isEdit = false;
				baseAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.btn_delete:
			// The tag holds the row position written in getView.
			int position = Integer.parseInt(v.getTag().toString());
			final UserBean userBean = userBeans.get(position);

			// 删除当前账号则要退出
			if (currentUserBean != null && userBean.userId == currentUserBean.userId) {
				userService.logout();
				userService.deleteHistoryUserList(userBean);
				Toast.makeText(getActivity(), "成功删除并退出当前账号", Toast.LENGTH_LONG).show();
				Intent intent = new Intent(getActivity(), MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				userService.deleteHistoryUserList(userBean);
				Toast.makeText(getActivity(), "成功删除账号", Toast.LENGTH_LONG).show();
				updateView();
			}
			break;
		case R.id.btn_logout:
			userService.logout();
			updateView();
			break;
		}
	}

	final static int REQUESTCODE_ADDACCOUNT = 111;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {// 添加账号结果返回！
		switch (requestCode) {
		case REQUESTCODE_ADDACCOUNT:
			// The list is only reloaded when the login screen reports RESULT_OK; a cancelled add
			// leaves it as is.
			if (resultCode == Activity.RESULT_OK) {
				updateView();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
}
