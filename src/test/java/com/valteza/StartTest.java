package com.valteza;

import static com.valteza.AppHost.await;
import static com.valteza.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valteza.activity.ContainerActivity;
import com.valteza.activity.DialogActivity;
import com.valteza.activity.MainActivity;
import com.valteza.activity.StartActivity;
import com.valteza.api.bean.app.AppVersionResult;
import com.valteza.fragment.BookDetailFragment;
import com.valteza.fragment.CoursewareDetailFragment;
import com.valteza.fragment.MessageFragment;
import com.valteza.worklearn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void setUp() throws Exception {
		AppHost.start();
	}

	static MainActivity home() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void launchPassesSplashIntoHomeWithFiveTabsAndSideMenu() throws Exception {
		final StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		await(() -> start.isFinishing());
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		TabHost tabs = (TabHost) main.findViewById(R.id.main_fragment);
		assertEquals(5, tabs.getTabWidget().getTabCount());
		assertTrue(texts(main).containsAll(List.of("课程", "考试", "书籍", "社区", "新闻")));
		assertFalse(texts(main).contains("请登录"));
		main.toggle(false);
		assertTrue(main.getSlidingMenu().isMenuShowing());
		assertTrue(texts(main).containsAll(List.of("请登录", "我的课程", "消息通知", "设置")));
	}

	@Test
	public void eachTabShowsItsFragmentWithServerContent() throws Exception {
		File shelf = new File(ValtezaConfig.getInstance().getBookDownloadPath().replace("{userId}", "-1"));
		shelf.mkdirs();
		new File(shelf, "消防手册.epub.valteza").createNewFile();
		final MainActivity main = home();
		final TabHost tabs = (TabHost) main.findViewById(R.id.main_fragment);
		int[] ids = {R.id.courseware, R.id.exam, R.id.book, R.id.community, R.id.news};
		String[] expected = {"精选", "安全考试", "消防手册", "学习交流", "要闻"};
		for (int i = 0; i < ids.length; i++) {
			tabs.setCurrentTab(i);
			final int id = ids[i];
			final String text = expected[i];
			await(() -> main.findViewById(id).isShown() && texts(main).contains(text));
			for (int other : ids)
				if (other != id)
					assertFalse(main.findViewById(other).isShown());
		}
	}

	@Test
	public void backOpensExitDialogAndExitFinishes() throws Exception {
		MainActivity main = home();
		main.onBackPressed();
		Intent dialogIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, dialogIntent).setup().get();
		assertTrue(texts(dialog).containsAll(List.of("确定要退出职学吗？", "取消", "退出")));
		assertFalse(main.isFinishing());
		dialog.findViewById(R.id.dialog_button_negative).performClick();
		assertTrue(dialog.isFinishing());
		shadowOf(main).receiveResult(dialogIntent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		assertTrue(main.isFinishing());
	}

	@Test
	public void higherVersionOnServerShowsUpdateDialogAndQueuesDownload() throws Exception {
		home();
		await(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
		assertTrue(((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString().startsWith("发现新版本 " + serverVersion().verionName));
		dialog.findViewById(R.id.dialog_button_negative).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("已添加后台下载", ShadowToast.getTextOfLatestToast());
		final File apk = new File(ValtezaConfig.getInstance().getDownloadPath(), "worklearn" + serverVersion().verionCode + ".apk");
		await(() -> apk.length() > 0);
	}

	@Test
	public void sameVersionOnServerShowsNoUpdateDialog() throws Exception {
		PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
		info.versionCode = Integer.parseInt(serverVersion().verionCode);
		home();
		AppHost.drain();
		assertNull(ShadowDialog.getLatestDialog());
	}

	static AppVersionResult.Details serverVersion() throws Exception {
		URL url = new URL(RuntimeEnvironment.getApplication().getString(R.string.versionUpdateUrl));
		try (InputStream in = url.openStream()) {
			return new Gson().fromJson(new InputStreamReader(in, "UTF-8"), AppVersionResult.class).result.get(0);
		}
	}

	@Test
	public void pushExtraOpensTheMatchingScreen() {
		Intent opened = push(new Intent().putExtra("type", 1).putExtra("coursewareId", 1));
		ContainerActivity container = Robolectric.buildActivity(ContainerActivity.class, opened).setup().get();
		Fragment hosted = container.getSupportFragmentManager().findFragmentById(R.id.container);
		assertTrue(hosted instanceof CoursewareDetailFragment);
		assertEquals(1, hosted.getArguments().getInt("coursewareId"));
		assertTrue(texts(container).contains("课程详情"));
		assertTrue(container.findViewById(R.id.home).isShown());
		opened = push(new Intent().putExtra("type", 2));
		assertEquals(MessageFragment.class.getName(), opened.getStringExtra("className"));
		opened = push(new Intent().putExtra("type", 3).putExtra("bookId", 9));
		assertEquals(BookDetailFragment.class.getName(), opened.getStringExtra("className"));
		assertEquals(9, opened.getBundleExtra("bundleExtra1").getInt("coursewareId"));
		assertNull(push(new Intent()));
	}

	static Intent push(Intent extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtras(extras);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		if (next != null)
			assertEquals(ContainerActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}
}
