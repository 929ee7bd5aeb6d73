package com.valteza.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.valteza.AppHost.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valteza.AppHost;
import com.valteza.activity.ContainerActivity;
import com.valteza.activity.DialogActivity;
import com.valteza.activity.MainActivity;
import com.valteza.api.impl.AbstractApi;
import com.valteza.fragment.AccountManageFragment;
import com.valteza.fragment.EditUserInfoFragment;
import com.valteza.fragment.LoginFragment;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.worklearn.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {
	ApiServer server;
	AbstractUserService users;

	/** A stand-in of its own (these jobs change the seeded users), with the host's bound services. */
	@Before
	public void start() throws Exception {
		AppHost.start();
		server = ApiServer.start(0);
		AbstractApi.setHost("http://127.0.0.1:" + server.port());
		users = AbstractUserService.newInstance(RuntimeEnvironment.getApplication());
	}

	@After
	public void stop() {
		server.stop();
	}

	static void awaitToast(String text) throws Exception {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static ContainerActivity open(Class<?> fragment) {
		return AppHost.open(fragment, null);
	}

	/** The screen a caller opened, built from the intent it started. */
	static <T extends Activity> T next(Activity caller, Class<T> type) {
		Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands a finished screen's result back to the caller that opened it. */
	static void back(Activity caller, Activity done) throws Exception {
		await(done::isFinishing);
		shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int row(ListView list, String name) {
		for (int i = 0; ; i++)
			if (name.equals(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name)).getText().toString()))
				return i;
	}

	static int centre(View image) {
		Bitmap b = ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xffffff;
	}

	void sendCode(Activity a, String mobile) throws Exception {
		a.findViewById(R.id.btn_send).performClick();
		awaitToast("后台已发送，请等待短信");
		type(a, R.id.et_securityCode, server.smsCode(mobile));
	}

	@Test
	public void signUpWithSmsCodeThenLogIn() throws Exception {
		ContainerActivity login = open(LoginFragment.class);
		login.findViewById(R.id.btn_register).performClick();
		ContainerActivity register = next(login, ContainerActivity.class);
		type(register, R.id.et_username, "13700000001");
		sendCode(register, "13700000001");
		type(register, R.id.et_password, "pw1234");
		register.findViewById(R.id.btn_register).performClick();
		back(login, register);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
		assertTrue(server.table("users").stream().anyMatch(u -> "13700000001".equals(u.s("acct"))));

		users.logout();
		login = open(LoginFragment.class);
		assertEquals("13700000001", text(login, R.id.et_username));
		type(login, R.id.et_password, "pw1234");
		login.findViewById(R.id.btn_login).performClick();
		await(login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("13700000001", users.getCurrentUser().userName);
	}

	@Test
	public void emptyPasswordIsRefusedAndWrongPasswordShowsServerMessage() throws Exception {
		ContainerActivity login = open(LoginFragment.class);
		type(login, R.id.et_username, "13800000000");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("用户名和密码不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		type(login, R.id.et_password, "wrong");
		login.findViewById(R.id.btn_login).performClick();
		awaitToast("密码错误");
		assertFalse(login.isFinishing());
		assertNull(users.getCurrentUser());
	}

	@Test
	public void loginStillEndsWhenTheScreenTurnsWhileItRuns() throws Exception {
		ActivityController<ContainerActivity> screen = Robolectric.buildActivity(ContainerActivity.class, AppHost.intent(LoginFragment.class, null)).setup();
		type(screen.get(), R.id.et_username, "13800000000");
		type(screen.get(), R.id.et_password, "123456");
		screen.get().findViewById(R.id.btn_login).performClick();
		screen.recreate();
		AppHost.drain();
		assertEquals("13800000000", users.getCurrentUser().userName);
	}

	@Test
	public void resetPasswordThenLogInWithTheNewOne() throws Exception {
		ContainerActivity login = open(LoginFragment.class);
		type(login, R.id.et_username, "13800000000");
		login.findViewById(R.id.tv_forgetPassword).performClick();
		ContainerActivity forgot = next(login, ContainerActivity.class);
		assertEquals("13800000000", text(forgot, R.id.et_username));
		sendCode(forgot, "13800000000");
		type(forgot, R.id.et_newPassword, "newpw1");
		forgot.findViewById(R.id.btn_register).performClick();
		back(login, forgot);
		assertEquals("重设密码成功", ShadowToast.getTextOfLatestToast());
		assertEquals("newpw1", text(login, R.id.et_password));
		login.findViewById(R.id.btn_login).performClick();
		await(login::isFinishing);
		assertEquals("张三", users.getCurrentUser().name);
	}

	@Test
	public void renameNewEmailAndMobileShowAfterReload() throws Exception {
		users.login("13800000000", "123456");
		ContainerActivity info = open(EditUserInfoFragment.class);
		assertEquals("张三", text(info, R.id.tv_name));
		info.findViewById(R.id.menu_name).performClick();
		ContainerActivity rename = next(info, ContainerActivity.class);
		assertEquals("张三", text(rename, R.id.tv_name));
		type(rename, R.id.tv_name, "张小三");
		rename.findViewById(R.id.save).performClick();
		back(info, rename);
		assertEquals("张小三", text(info, R.id.tv_name));

		info.findViewById(R.id.menu_mailbox).performClick();
		ContainerActivity email = next(info, ContainerActivity.class);
		type(email, R.id.tv_name, "new@example");
		email.findViewById(R.id.save).performClick();
		assertEquals("输入的邮箱不符合规则，请您重新输入", ShadowToast.getTextOfLatestToast());
		type(email, R.id.tv_name, "new@example.com");
		email.findViewById(R.id.save).performClick();
		back(info, email);
		info.findViewById(R.id.menu_number).performClick();
		ContainerActivity mobile = next(info, ContainerActivity.class);
		type(mobile, R.id.et_mobile, "13600000000");
		sendCode(mobile, "13600000000");
		mobile.findViewById(R.id.save).performClick();
		back(info, mobile);

		info = open(EditUserInfoFragment.class);
		assertEquals("张小三", text(info, R.id.tv_name));
		assertEquals("new@example.com", text(info, R.id.tv_mailbox));
		assertEquals("13600000000", text(info, R.id.tv_number));
		assertEquals("new@example.com", server.table("users").get(0).s("email"));
	}

	@Test
	public void avatarFromAlbumIsUploadedAndShown() throws Exception {
		users.login("13800000000", "123456");
		ContainerActivity info = open(EditUserInfoFragment.class);
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
		Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		red.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picture));

		info.findViewById(R.id.menu_face).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_photoAlbum).performClick();
		Intent album = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		await(() -> shadowOf(info).peekNextStartedActivityForResult() != null);
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		java.nio.file.Files.copy(picture.toPath(), new File(((Uri) crop.getParcelableExtra("output")).getPath()).toPath());
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
		awaitToast("上传成功");
		assertTrue(server.table("users").get(0).s("picUrl").startsWith("up/"));
		await(() -> centre(info.findViewById(R.id.iv_face)) == 0xff0000);
	}

	@Test
	public void switchToAndRemoveASavedAccount() throws Exception {
		users.login("13800000000", "123456");
		users.login("13900000000", "123456");
		ContainerActivity manage = open(AccountManageFragment.class);
		ListView list = (ListView) manage.findViewById(com.valteza.api.R.id.listView);
		ListAdapter rows = list.getAdapter();
		assertEquals(4, rows.getCount());
		int zhang = row(list, "张三");
		list.performItemClick(rows.getView(zhang, null, list), zhang, rows.getItemId(zhang));
		awaitToast("成功切换账号");
		assertEquals("13800000000", users.getCurrentUser().userName);
		assertTrue(((CheckBox) rows.getView(row(list, "张三"), null, list).findViewById(R.id.checkBox)).isChecked());

		manage.findViewById(R.id.tv_book_history_edit).performClick();
		rows.getView(row(list, "王老师"), null, list).findViewById(R.id.btn_delete).performClick();
		assertEquals("成功删除账号", ShadowToast.getTextOfLatestToast());
		assertEquals(3, rows.getCount());
		assertEquals(1, users.getHistoryUserList(1, 10).size());
	}

	@Test
	public void loginFromSideMenuUpdatesItAndLogoutReturnsItToLoggedOut() throws Exception {
		server.table("parameters").get(0).put("value", "45");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("请登录", text(main, R.id.tv_name));
		main.findViewById(R.id.tv_name).performClick();
		ContainerActivity login = Robolectric.buildActivity(ContainerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		type(login, R.id.et_username, "13800000000");
		type(login, R.id.et_password, "123456");
		login.findViewById(R.id.btn_login).performClick();
		await(login::isFinishing);
		await(() -> "张三".equals(text(main, R.id.tv_name)));
		assertEquals("账号 13800000000", text(main, R.id.tv_account));
		assertEquals(View.VISIBLE, main.findViewById(R.id.login_out).getVisibility());
		View avatar = main.findViewById(R.id.llyt_icon).findViewById(R.id.iv_face);
		await(() -> centre(avatar) != 0x9fc5e8);
		assertEquals("45", users.getSystemParameter().get(0).value);
		Robolectric.buildActivity(MainActivity.class).setup();
		await(() -> server.table("behaviours").stream().anyMatch(b -> "UHOME_USER_LOGIN".equals(b.s("numIndex")) && "13800000000".equals(b.s("addValue"))));

		main.findViewById(R.id.login_out).performClick();
		DialogActivity dialog = next(main, DialogActivity.class);
		dialog.findViewById(R.id.dialog_button_negative).performClick();
		back(main, dialog);
		await(() -> "请登录".equals(text(main, R.id.tv_name)));
		assertEquals(View.GONE, main.findViewById(R.id.login_out).getVisibility());
		assertNull(users.getCurrentUser());
	}
}
