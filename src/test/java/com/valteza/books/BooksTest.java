package com.valteza.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.valteza.AppHost.drain;
import static com.valteza.AppHost.open;
import static com.valteza.AppHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.ValtezaConfig;
import com.valteza.activity.BookCommentActivity;
import com.valteza.activity.BookSearchActivity;
import com.valteza.activity.BooksActivity;
import com.valteza.activity.ContainerActivity;
import com.valteza.activity.DecryptActivity;
import com.valteza.activity.DialogActivity;
import com.valteza.activity.ReadBookActivity;
import com.valteza.api.impl.AbstractApi;
import com.valteza.comm.service.SyncTaskService;
import com.valteza.fragment.BookDetailFragment;
import com.valteza.fragment.BookFragment;
import com.valteza.fragment.BookShelfFragment;
import com.valteza.fragment.MyBookFragment;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class BooksTest {
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = ApiServer.start(0);
		AbstractApi.setHost("http://127.0.0.1:" + server.port());
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SyncTaskService.class),
				Robolectric.setupService(SyncTaskService.class).onBind(null));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void storeShowsFeaturedRankingAndCategoryLists() throws Exception {
		BooksActivity store = Robolectric.buildActivity(BooksActivity.class).setup().get();
		waitFor(() -> seen(store).contains("高效管理"));
		assertFalse(seen(store).contains("沟通的艺术"));
		store.findViewById(R.id.tv_range).performClick();
		waitFor(() -> seen(store).contains("沟通的艺术"));
		assertTrue(seen(store).indexOf("沟通的艺术") < seen(store).indexOf("高效管理"));
		Intent detail = clickRow(store, "沟通的艺术");
		assertEquals(BookDetailFragment.class.getName(), detail.getStringExtra("className"));
		assertEquals(4, detail.getBundleExtra("bundleExtra1").getInt("coursewareId"));

		store.findViewById(R.id.tv_category).performClick();
		Intent leaf = clickRow(store, "管理书籍");
		assertEquals(BookFragment.class.getName(), leaf.getStringExtra("className"));
		ContainerActivity books = Robolectric.buildActivity(ContainerActivity.class, leaf).setup().get();
		waitFor(() -> seen(books).contains("沟通的艺术") && seen(books).contains("高效管理"));

		AbstractApi.setHost("http://127.0.0.1:1");
		PullToRefreshListView pull = find(books.getWindow().getDecorView(), PullToRefreshListView.class);
		for (int y = 0; y <= 600; y += 60)
			pull.dispatchTouchEvent(MotionEvent.obtain(0, y, y == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, 10 + y, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 700, MotionEvent.ACTION_UP, 100, 610, 0));
		drain();
		assertTrue(seen(books).contains("沟通的艺术") && seen(books).contains("高效管理"));
		assertFalse(pull.isRefreshing());
	}

	@Test
	public void recreatedStoreShowsOneTab() {
		ActivityController<BooksActivity> store = Robolectric.buildActivity(BooksActivity.class).setup();
		store.recreate();
		waitFor(() -> seen(store.get()).contains("高效管理"));
		assertEquals(1, store.get().getSupportFragmentManager().getFragments().stream().filter(f -> f != null && !f.isHidden()).count());
	}

	@Test
	public void searchFindsABookOrSaysNoneAndRefusesAnEmptyKey() {
		BookSearchActivity s = Robolectric.buildActivity(BookSearchActivity.class).setup().get();
		AutoCompleteTextView key = s.findViewById(R.id.et_book_search_content);
		s.findViewById(R.id.iv_book_search_button).performClick();
		assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
		key.setText("沟通");
		s.findViewById(R.id.iv_book_search_button).performClick();
		waitFor(() -> seen(s).contains("共有1条搜索结果"));
		assertTrue(seen(s).contains("沟通的艺术") && !seen(s).contains("高效管理"));
		key.setText("量子力学");
		s.findViewById(R.id.iv_book_search_button).performClick();
		waitFor(() -> seen(s).contains("你所搜的图书没有找到"));
	}

	@Test
	public void detailShowsInfoAndTakesACommentWithoutLoginButNotADownload() {
		ContainerActivity d = openDetail();
		assertTrue(seen(d).contains("高效管理\n作者：赵六\n版权：示例出版社\n大小：2.0KB\n下载次数：7次"));
		d.findViewById(R.id.llyt_download_button).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

		d.findViewById(R.id.tv_book_detail_icomment).performClick();
		Intent request = shadowOf(d).getNextStartedActivityForResult().intent;
		BookCommentActivity c = Robolectric.buildActivity(BookCommentActivity.class, request).setup().get();
		((RatingBar) c.findViewById(R.id.ratingbar)).setRating(5);
		((EditText) c.findViewById(R.id.et_comment_content)).setText("很实用的一本书");
		c.findViewById(R.id.btn_noname_comment).performClick();
		waitFor(c::isFinishing);
		shadowOf(d).receiveResult(request, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		waitFor(() -> seen(d).contains("很实用的一本书"));
		assertEquals(3, server.table("comments").get(0).i("resId"));
	}

	@Test
	public void detailOfABookTheServerDoesNotKnowStaysUp() {
		Bundle args = new Bundle();
		args.putInt(BookDetailFragment.COURSEWAREID, 999);
		ContainerActivity d = open(BookDetailFragment.class, args);
		waitFor(() -> seen(d).contains("作者：admin"));
		assertEquals("收藏", ((TextView) d.findViewById(R.id.collect)).getText().toString());
	}

	@Test
	public void collectShowsInMyBooksAndUncollectRemovesIt() {
		login();
		ContainerActivity d = openDetail();
		TextView collect = d.findViewById(R.id.collect);
		d.findViewById(R.id.llyt_collect_button).performClick();
		waitFor(() -> "取消收藏".contentEquals(collect.getText()));
		ContainerActivity mine = openMyBooks(1);
		waitFor(() -> seen(mine).contains("高效管理"));
		d.findViewById(R.id.llyt_collect_button).performClick();
		waitFor(() -> "收藏".contentEquals(collect.getText()));
		assertTrue(server.table("collects").isEmpty());
		ContainerActivity again = openMyBooks(1);
		waitFor(() -> seen(again).contains("您还没有收藏任何书籍"));
	}

	@Test
	public void downloadedBookIsOnTheShelfInTheHistoryOpensInTheReaderAndCanBeDeleted() throws Exception {
		login();
		ContainerActivity d = openDetail();
		TextView download = d.findViewById(R.id.download);
		d.findViewById(R.id.llyt_download_button).performClick();
		waitFor(() -> "打开".contentEquals(download.getText()));
		File book = new File(ValtezaConfig.getInstance().getBookDownloadPath().replace("{userId}", "1"), "高效管理.epub.valteza");
		assertTrue(book.exists());

		ContainerActivity history = openMyBooks(0);
		waitFor(() -> seen(history).contains("管理书籍"));
		find(history.getWindow().getDecorView(), ExpandableListView.class).expandGroup(0);
		waitFor(() -> seen(history).contains("高效管理"));

		assertTrue(new File(book.getParentFile(), "notes").createNewFile());
		ContainerActivity shelf = open(BookShelfFragment.class, null);
		// the cover saved beside the book is found in the app's dotted folder and shown in place of the name
		waitFor(() -> shelf.findViewById(R.id.iv_book1) != null && shelf.findViewById(R.id.iv_book1).getTag() != null);
		assertEquals(View.INVISIBLE, shelf.findViewById(R.id.tv_book_shelf_name1).getVisibility());
		shelf.findViewById(R.id.iv_book1).performClick();
		Intent decrypt = shadowOf(shelf).getNextStartedActivity();
		assertEquals(book.getPath(), decrypt.getStringExtra(DecryptActivity.PATH));
		DecryptActivity da = Robolectric.buildActivity(DecryptActivity.class, decrypt).setup().get();
		waitFor(() -> shadowOf(da).peekNextStartedActivityForResult() != null);
		Intent read = shadowOf(da).getNextStartedActivityForResult().intent;
		assertEquals(ReadBookActivity.class.getName(), read.getComponent().getClassName());
		ReadBookActivity r = Robolectric.buildActivity(ReadBookActivity.class, read).setup().get();
		Intent reader = shadowOf(r).getNextStartedActivityForResult().intent;
		assertEquals("org.geometerplus.android.fbreader.FBReader", reader.getComponent().getClassName());
		assertTrue(new String(Files.readAllBytes(new File(reader.getData().getPath()).toPath()), "UTF-8").startsWith("《高效管理》"));
		AbstractUserService.newInstance(shelf).commitUserOperate();
		waitFor(() -> server.table("behaviours").stream().anyMatch(b -> "BOOKS_READ".equals(b.s("numIndex"))));

		shelf.findViewById(R.id.iv_book1).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		shelf.findViewById(R.id.shelf_delete1).performClick();
		Intent ask = shadowOf(shelf).getNextStartedActivityForResult().intent;
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, ask).setup().get();
		dialog.findViewById(R.id.dialog_button_positive).performClick();
		shadowOf(shelf).receiveResult(ask, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		waitFor(() -> shelf.findViewById(R.id.iv_book1) == null || shelf.findViewById(R.id.iv_book1).getTag() == null);
		assertFalse(book.exists());
		waitFor(() -> "下载".contentEquals(download.getText()));
	}

	@Test
	public void returningFromTheReaderEarnsACoinAMinute() {
		login();
		Intent read = new Intent(RuntimeEnvironment.getApplication(), ReadBookActivity.class).setData(android.net.Uri.parse("file:///sdcard/a.epub"));
		ReadBookActivity r = Robolectric.buildActivity(ReadBookActivity.class, read).setup().get();
		Intent reader = shadowOf(r).getNextStartedActivityForResult().intent;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
		shadowOf(r).receiveResult(reader, Activity.RESULT_OK, null);
		waitFor(() -> shadowOf(r).peekNextStartedActivityForResult() != null);
		Intent coin = shadowOf(r).getNextStartedActivityForResult().intent;
		DialogActivity d = Robolectric.buildActivity(DialogActivity.class, coin).setup().get();
		assertEquals("本次阅读小说3分钟，获得金币3个。\n", texts(d.findViewById(R.id.dialog_content)));
		assertEquals(503, server.table("users").get(0).i("totalIntegral"));
		d.findViewById(R.id.dialog_button_neutral).performClick();
		shadowOf(r).receiveResult(coin, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		assertTrue(r.isFinishing());
	}

	private void login() {
		assertEquals("success", AbstractUserService.newInstance(RuntimeEnvironment.getApplication()).login("13800000000", "123456").resultString);
	}

	private static ContainerActivity openDetail() {
		Bundle args = new Bundle();
		args.putInt(BookDetailFragment.COURSEWAREID, 3);
		ContainerActivity d = open(BookDetailFragment.class, args);
		waitFor(() -> seen(d).contains("作者：赵六") && seen(d).contains("管理者的日常方法"));
		return d;
	}

	private static ContainerActivity openMyBooks(int tab) {
		ContainerActivity a = open(MyBookFragment.class, null);
		((TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
		return a;
	}

	/** Taps the visible list row showing the text and returns the screen it asks for. */
	private static Intent clickRow(Activity a, String text) {
		waitFor(() -> seen(a).contains(text));
		AdapterView<?> list = find(a.getWindow().getDecorView(), AdapterView.class);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (texts(list.getAdapter().getView(i, null, list)).contains(text))
				list.performItemClick(null, i, 0);
		return shadowOf(a).getNextStartedActivity();
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v) && v.isShown())
			return (T) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), type);
			if (t != null)
				return t;
		}
		return null;
	}

	private static String seen(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** The texts the user sees, list rows included as the adapters bind them. */
	private static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (v instanceof TextView)
			return ((TextView) v).length() > 0 ? ((TextView) v).getText() + "\n" : "";
		StringBuilder s = new StringBuilder();
		if (v instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
				s.append(texts(list.getAdapter().getView(i, null, list)));
		} else
			for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
				s.append(texts(((ViewGroup) v).getChildAt(i)));
		return s.toString();
	}

}
