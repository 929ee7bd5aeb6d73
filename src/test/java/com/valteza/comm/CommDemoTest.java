package com.valteza.comm;

import static com.valteza.AppHost.await;
import static com.valteza.AppHost.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;
import com.valteza.comm.db.SimpleBean;
import com.valteza.comm.db.SimpleDB;
import com.valteza.comm.net.DownloadManager;
import com.valteza.comm.sync.SyncTaskInfo;
import com.valteza.comm.test.App;
import com.valteza.comm.test.DBActivity;
import com.valteza.comm.test.DownloadActivity;
import com.valteza.comm.test.SyncTaskActivity;
import com.valteza.comm.test.TestActivity;
import com.valteza.comm.test.VideoActivity;
import com.valteza.comm.test.activity.i.Download;
import com.valteza.comm.test.activity.i.FileOpener;
import com.valteza.comm.test.activity.i.SyncTaskHelper;
import com.valteza.comm.test.bean.synctask.EncryptionDownloadParamBean;
import com.valteza.comm.test.service.ValtezaDownloadService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class CommDemoTest {
	static final byte[] DATA = new byte[3000];
	static String files;
	int webPort;

	/** Files on loopback; "slow*" ones come 100 bytes every 50 ms, so they can be stopped midway. */
	@BeforeClass
	public static void serveFiles() throws Exception {
		new Random(7).nextBytes(DATA);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, DATA.length);
			try (OutputStream out = exchange.getResponseBody()) {
				for (int i = 0; i < DATA.length; i += 100) {
					out.write(DATA, i, 100);
					out.flush();
					if (exchange.getRequestURI().getPath().startsWith("/slow")) Thread.sleep(50);
				}
			} catch (Exception e) {
			}
		});
		server.start();
		files = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@Before
	public void host() throws Exception {
		webPort = CommLauncher.startServices();
	}

	static void tap(ListView list, String text) {
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i).toString().equals(text))
				list.performItemClick(null, i, list.getItemIdAtPosition(i));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags a finger from the view's centre by the given fractions of its width and height. */
	static void drag(View view, float fx, float fy) {
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + fx * view.getWidth() * i / 10, y + fy * view.getHeight() * i / 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x + fx * view.getWidth(), y + fy * view.getHeight(), 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
	}

	/** The page that the pager shows now. */
	static ViewPager shown(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth())
				return (ViewPager) pager.getChildAt(i);
		return null;
	}

	static ListView content(FragmentActivity activity) {
		return (ListView) activity.findViewById(R.id.fragment_container).findViewById(android.R.id.list);
	}

	static ListFragment list(FragmentActivity activity, String tag) {
		return (ListFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	static View row(ListFragment fragment, String title) {
		ListView list = fragment.getListView();
		for (int i = 0; i < list.getChildCount(); i++)
			if (((TextView) list.getChildAt(i).findViewById(R.id.textView1)).getText().toString().equals(title))
				return list.getChildAt(i);
		return null;
	}

	static int progress(View row) {
		return ((ProgressBar) row.findViewById(R.id.progressBar1)).getProgress();
	}

	static ToggleButton toggle(View row) {
		return (ToggleButton) row.findViewById(R.id.toggleButton1);
	}

	/** Picks a row's context menu item: 0 start, 1 stop, 2 delete, 3 open. */
	static void contextMenu(ListFragment fragment, int item, int position) {
		fragment.onContextItemSelected(new RoboMenuItem(item) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, 0);
			}
		});
	}

	static HttpURLConnection get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setReadTimeout(5000);
		return c;
	}

	static SyncTaskInfo task(String name, String url, File dest) {
		SyncTaskInfo info = new SyncTaskInfo();
		info.id = info.name = name;
		info.setParamBean(new EncryptionDownloadParamBean(url, dest.getPath()));
		return info;
	}

	@Test
	public void menuEntryOpensItsDemosAndTheDialogCallsBack() throws Exception {
		TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		ListView menu = ((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.menuListFragment)).getListView();
		tap(menu, "1");
		assertTrue(texts(activity).containsAll(Arrays.asList("录音", "音频播放", "拍照/相册", "嵌套翻页")));
		tap(content(activity), "录音");
		assertTrue(activity.findViewById(R.id.tgBtn_audioCapture).isShown());

		tap(menu, "1");
		tap(content(activity), "嵌套翻页");
		ViewPager outer = (ViewPager) activity.findViewById(R.id.viewPager);
		drag(outer, 0, -0.8f); // a vertical drag over an inner pager that can still scroll horizontally
		assertEquals(1, outer.getCurrentItem());
		ViewPager inner = shown(outer);
		assertEquals(0, inner.getCurrentItem());
		drag(outer, -0.8f, 0);
		assertEquals(1, inner.getCurrentItem());
		assertEquals(1, outer.getCurrentItem());

		tap(menu, "2");
		tap(content(activity), "对话框");
		TextView ok = (TextView) activity.getSupportFragmentManager().findFragmentByTag("dialogfragmentproxy").getView().findViewById(android.R.id.text2);
		assertEquals("确定", ok.getText().toString());
		ok.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("点击了确定", ShadowToast.getTextOfLatestToast());
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialogfragmentproxy"));

		tap(menu, "3");
		tap(content(activity), "下载管理");
		assertEquals(DownloadActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void downloadCompletesIsListedThenStoppedAndDeleted() throws Exception {
		DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		ListFragment fragment = list(activity, "DownloadFragment");
		Download download = (Download) activity.getSystemService("download_service");
		File done = new File(activity.getCacheDir(), "a.bin"), slow = new File(activity.getCacheDir(), "slow.bin");
		download.download(files + "a.bin", done.getPath());
		await(() -> row(fragment, "a.bin") != null && progress(row(fragment, "a.bin")) == 100);
		assertFalse(toggle(row(fragment, "a.bin")).isChecked());
		assertArrayEquals(DATA, Files.readAllBytes(done.toPath()));
		assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().stream().anyMatch(i ->
				ValtezaDownloadService.BROADCAST_DOWNLOADED_ACTION.equals(i.getAction()) && done.getPath().equals(i.getStringExtra("destPath"))));
		assertFalse(shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());

		download.download(files + "slow.bin", slow.getPath());
		await(() -> row(fragment, "slow.bin") != null && toggle(row(fragment, "slow.bin")).isChecked());
		toggle(row(fragment, "slow.bin")).performClick();
		await(() -> download.getDownloads().get(1).state == DownloadManager.DownloadState.STOP.getValue());
		Thread.sleep(300);
		assertTrue(slow.length() < DATA.length && progress(row(fragment, "slow.bin")) < 100);

		contextMenu(fragment, 2, 0);
		await(() -> row(fragment, "a.bin") == null);
		assertEquals(1, fragment.getListView().getCount());
	}

	@Test
	public void syncTaskRunsChangesStateIsStoppedAndDeleted() throws Exception {
		SyncTaskActivity activity = Robolectric.buildActivity(SyncTaskActivity.class).setup().get();
		ListFragment fragment = list(activity, "SyncTaskFragment");
		((SyncTaskHelper) activity.getSystemService("synctask_service")).startTask(task("慢任务", files + "slow.mp4", new File(activity.getCacheDir(), "slow.mp4")));
		await(() -> row(fragment, "慢任务") != null && toggle(row(fragment, "慢任务")).isChecked());
		toggle(row(fragment, "慢任务")).performClick();
		await(() -> row(fragment, "慢任务") != null && !toggle(row(fragment, "慢任务")).isChecked() && progress(row(fragment, "慢任务")) < 100);
		contextMenu(fragment, 2, 0);
		await(() -> fragment.getListView().getCount() == 0);
	}

	@Test
	public void openedMp4IsServedDecryptedOverLoopbackAndPlayed() throws Exception {
		SyncTaskActivity activity = Robolectric.buildActivity(SyncTaskActivity.class).setup().get();
		ListFragment fragment = list(activity, "SyncTaskFragment");
		File mp4 = new File(activity.getCacheDir(), "a.mp4");
		((SyncTaskHelper) activity.getSystemService("synctask_service")).startTask(task("视频", files + "a.mp4", mp4));
		await(() -> row(fragment, "视频") != null && progress(row(fragment, "视频")) == 100);
		assertFalse(Arrays.equals(DATA, Files.readAllBytes(mp4.toPath())));

		contextMenu(fragment, 3, 0);
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertTrue(view.getDataString().startsWith("http://localhost:" + webPort + "/"));
		assertArrayEquals(DATA, get(view.getDataString()).getInputStream().readAllBytes());
		assertEquals(404, get("http://localhost:" + webPort + "/missing.mp4").getResponseCode());

		VideoActivity player = Robolectric.buildActivity(VideoActivity.class, view).setup().get();
		assertEquals(view.getDataString(), shadowOf((VideoView) player.getSupportFragmentManager().findFragmentById(R.id.videoFragment).getView()).getVideoPath());
	}

	@Test
	public void secondMp4OpenedBeforeTheWebServerConnectsIsTheOneOpened() throws Exception {
		SyncTaskActivity activity = Robolectric.buildActivity(SyncTaskActivity.class).setup().get();
		FileOpener opener = (FileOpener) activity.getSystemService("fileopener_service");
		opener.open(new File(activity.getCacheDir(), "a.mp4").getPath());
		opener.open(new File(activity.getCacheDir(), "b.mp4").getPath());
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		String url = shadowOf(activity).getNextStartedActivity().getDataString();
		assertTrue(url, url.startsWith("http://localhost:" + webPort + "/") && url.endsWith("/b.mp4"));
	}

	@Test
	public void dbActivityCountsAndSavesABean() throws Exception {
		Robolectric.buildActivity(DBActivity.class).setup();
		assertEquals("1", ShadowToast.getTextOfLatestToast());
		DBActivity again = Robolectric.buildActivity(DBActivity.class).setup().get();
		assertEquals("2", ShadowToast.getTextOfLatestToast());
		assertEquals(2, new SimpleDB<SimpleBean>(again, SimpleBean.class).count());
	}
}
