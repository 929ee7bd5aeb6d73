package com.valteza.courseware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.valteza.AppHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.valteza.AppHost;
import com.valteza.activity.BookCommentActivity;
import com.valteza.activity.ContainerActivity;
import com.valteza.activity.CoursewareSearchActivity;
import com.valteza.activity.DecryptActivity;
import com.valteza.activity.DialogActivity;
import com.valteza.activity.VideoPlayActivity;
import com.valteza.api.impl.AbstractApi;
import com.valteza.comm.lowlevel.videoviewcompat.VideoView;
import com.valteza.comm.service.SyncTaskService;
import com.valteza.fragment.BrowseCoursewareFragment;
import com.valteza.fragment.ChoiceCoursewaresFragment;
import com.valteza.fragment.CourseCategoryFragment;
import com.valteza.fragment.CoursewareDetailFragment;
import com.valteza.fragment.CoursewareFragment;
import com.valteza.fragment.MyCourseFragment;
import com.valteza.fragment.RankingCoursewaresFragment;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.worklearn.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class CoursewareTest {
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = ApiServer.start(0);
		AbstractApi.setHost("http://127.0.0.1:" + server.port());
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SyncTaskService.class),
				Robolectric.setupService(SyncTaskService.class).onBind(null));
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void featuredListPagesUpAndRankingSortsByDownloads() {
		ContainerActivity a = open(ChoiceCoursewaresFragment.class, null);
		waitFor(() -> seen(a).contains("灭火器的使用"));
		AdapterView<?> list = view(a, AdapterView.class);
		assertEquals(10, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		((ChoiceCoursewaresFragment) fragment(a)).onPullUpToRefresh(null);
		waitFor(() -> rows(list).contains("消防安全第10讲"));
		assertEquals(11, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());

		ContainerActivity r = open(RankingCoursewaresFragment.class, null);
		waitFor(() -> seen(r).contains("火场逃生"));
		assertTrue(seen(r).indexOf("火场逃生") < seen(r).indexOf("灭火器的使用"));
	}

	@Test
	public void categoryTreeLeadsToTheCoursewaresOfALeafCategory() {
		ContainerActivity a = open(BrowseCoursewareFragment.class, null);
		Intent sub = clickRow(a, "安全生产");
		assertEquals(CourseCategoryFragment.class.getName(), sub.getStringExtra("className"));
		Intent leaf = clickRow(Robolectric.buildActivity(ContainerActivity.class, sub).setup().get(), "消防知识");
		assertEquals(CoursewareFragment.class.getName(), leaf.getStringExtra("className"));
		ContainerActivity c = Robolectric.buildActivity(ContainerActivity.class, leaf).setup().get();
		waitFor(() -> seen(c).contains("火场逃生"));
	}

	@Test
	public void searchFindsByKeywordKeepsHistoryAndRefusesAnEmptyKey() {
		CoursewareSearchActivity s = Robolectric.buildActivity(CoursewareSearchActivity.class).setup().get();
		AutoCompleteTextView key = s.findViewById(R.id.et_book_search_content);
		s.findViewById(R.id.iv_book_search_button).performClick();
		assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());

		key.setText("灭火");
		s.findViewById(R.id.iv_book_search_button).performClick();
		waitFor(() -> seen(s).contains("共有1条搜索结果"));
		assertTrue(seen(s).contains("灭火器的使用"));

		key.setText("量子力学");
		s.findViewById(R.id.iv_book_search_button).performClick();
		waitFor(() -> seen(s).contains("你所搜的课件没有找到"));

		key.performClick();
		assertEquals("灭火\n清除搜索历史\n", rows(key));
	}

	@Test
	public void detailShowsInfoAndAnAnonymousCommentWithItsScore() {
		ContainerActivity a = openDetail(1);
		waitFor(() -> seen(a).contains("下载次数：12次"));
		assertTrue(seen(a).contains("演示干粉灭火器的使用方法"));
		a.findViewById(R.id.tv_book_detail_icomment).performClick();
		Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
		BookCommentActivity c = Robolectric.buildActivity(BookCommentActivity.class, request).setup().get();
		c.findViewById(R.id.btn_noname_comment).performClick();
		assertEquals("评论内容不能为空！", ShadowToast.getTextOfLatestToast());
		((RatingBar) c.findViewById(R.id.ratingbar)).setRating(4);
		((EditText) c.findViewById(R.id.et_comment_content)).setText("讲得很清楚");
		c.findViewById(R.id.btn_noname_comment).performClick();
		waitFor(c::isFinishing);
		assertEquals(4, server.table("comments").get(0).i("score"));

		shadowOf(a).receiveResult(request, BookCommentActivity.RESULT_OK, shadowOf(c).getResultIntent());
		waitFor(() -> seen(a).contains("讲得很清楚"));
		assertTrue(seen(a).contains("匿名用户\n4.0分"));
	}

	@Test
	public void whoWatchedTabAsksAgainForAWatchHistoryWhoseFirstLoadFailed() throws Exception {
		login();
		AbstractUserService users = AbstractUserService.newInstance(open(MyCourseFragment.class, null));
		users.saveUserOperate("COURSEWARE_WATCH", "1", 95);
		users.commitUserOperate();
		waitFor(() -> !server.table("behaviours").isEmpty());
		ApiServer down = ApiServer.start(0);
		down.stop();
		AbstractApi.setHost("http://127.0.0.1:" + down.port()); // the detail's first loads fail
		ContainerActivity d = openDetail(1);
		View error = d.findViewById(com.valteza.comm.R.id.networkError_container);
		waitFor(error::isShown);
		AbstractApi.setHost("http://127.0.0.1:" + server.port());
		error.performClick();
		waitFor(() -> seen(d).contains("用户评论"));
		d.findViewById(R.id.tv_book_detail_usercomment).performClick();
		AppHost.drain(); // comments have loaded, the watch history has not
		d.findViewById(R.id.tv_book_detail_who_look).performClick();
		waitFor(() -> seen(d).contains("张三"));
	}

	@Test
	public void collectedCoursewareShowsInMyCollectUntilUncollected() {
		login();
		ContainerActivity d = openDetail(2);
		TextView collect = d.findViewById(R.id.collect);
		waitFor(() -> "收藏".contentEquals(collect.getText()));
		d.findViewById(R.id.llyt_collect_button).performClick();
		waitFor(() -> "取消收藏".contentEquals(collect.getText()));
		ContainerActivity mine = openMyCollect();
		waitFor(() -> seen(mine).contains("火场逃生"));

		d.findViewById(R.id.llyt_collect_button).performClick();
		waitFor(() -> "收藏".contentEquals(collect.getText()));
		ContainerActivity again = openMyCollect();
		waitFor(() -> seen(again).contains("您还没有收藏任何课件"));
	}

	@Test
	public void downloadEncryptsAppearsInHistoryDecryptsForPlaybackAndCountsTheWatch() throws Exception {
		login();
		ContainerActivity d = openDetail(1);
		TextView download = loaded(d, "灭火器的使用");
		d.findViewById(R.id.llyt_download_button).performClick();
		waitFor(() -> "播放".contentEquals(download.getText()));
		assertEquals("100%", ((TextView) d.findViewById(R.id.tv_progress)).getText().toString());

		ContainerActivity mine = open(MyCourseFragment.class, null);
		waitFor(() -> seen(mine).contains("消防知识\n1节"));
		ExpandableListView history = view(mine, ExpandableListView.class);
		history.expandGroup(0);
		assertTrue(rows(history).contains("灭火器的使用"));

		d.findViewById(R.id.llyt_download_button).performClick();
		Intent decrypt = shadowOf(d).getNextStartedActivity();
		assertTrue(decrypt.getStringExtra(DecryptActivity.PATH).endsWith("灭火器的使用.valteza"));
		DecryptActivity da = Robolectric.buildActivity(DecryptActivity.class, decrypt).setup().get();
		waitFor(() -> shadowOf(da).peekNextStartedActivityForResult() != null);
		Intent play = shadowOf(da).getNextStartedActivityForResult().intent;
		assertTrue(new String(Files.readAllBytes(new File(play.getData().getPath()).toPath()), "UTF-8").startsWith("《灭火器的使用》"));

		VideoPlayActivity v = Robolectric.buildActivity(VideoPlayActivity.class, play).setup().get();
		VideoView video = v.findViewById(R.id.videoView);
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		assertTrue(video.isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1800));
		v.onBackPressed();
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("本次观看已计入学时"));
		waitFor(() -> server.table("behaviours").stream().anyMatch(b -> "COURSEWARE_WATCH".equals(b.s("numIndex")) && b.i("watchTheTime") >= 1800));
	}

	@Test
	public void aWatchShorterThanTheClassHoursEarnsACoinAMinuteAndTheDialogLeaves() {
		login();
		Intent play = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class)
				.putExtra(VideoPlayActivity.PATH, "/sdcard/a.mp4").putExtra(VideoPlayActivity.COURSEID, 1);
		VideoPlayActivity v = Robolectric.buildActivity(VideoPlayActivity.class, play).setup().get();
		shadowOf((VideoView) v.findViewById(R.id.videoView)).getOnPreparedListener().onPrepared(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(130));
		v.onBackPressed();
		waitFor(() -> shadowOf(v).peekNextStartedActivityForResult() != null);
		Intent coin = shadowOf(v).getNextStartedActivityForResult().intent;
		DialogActivity d = Robolectric.buildActivity(DialogActivity.class, coin).setup().get();
		assertEquals("本次观看视频2分钟，获得金币2个。\n", texts(d.findViewById(R.id.dialog_content)));
		assertEquals(502, server.table("users").get(0).i("totalIntegral"));
		d.findViewById(R.id.dialog_button_positive).performClick();
		shadowOf(v).receiveResult(coin, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		assertTrue(v.isFinishing());
	}

	@Test
	public void watchingAgainRecordsOnlyTheNewSecondsAndAWatchReachingTheClassHoursWhole() {
		login();
		Intent play = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class)
				.putExtra(VideoPlayActivity.PATH, "/sdcard/a.mp4").putExtra(VideoPlayActivity.COURSEID, 1);
		VideoPlayActivity v = Robolectric.buildActivity(VideoPlayActivity.class, play).setup().get();
		shadowOf((VideoView) v.findViewById(R.id.videoView)).getOnPreparedListener().onPrepared(null);
		for (int seconds : new int[] {50, 50, 50}) { // no coin; 100 s earn a coin; no coin
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
			v.onBackPressed();
			waitFor(() -> shadowOf(v).peekNextStartedActivityForResult() != null);
			Intent coin = shadowOf(v).getNextStartedActivityForResult().intent;
			DialogActivity d = Robolectric.buildActivity(DialogActivity.class, coin).setup().get();
			d.findViewById(R.id.dialog_button_negative).performClick(); // "重新观看"
			shadowOf(v).receiveResult(coin, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1750));
		v.onBackPressed(); // 50 + 1750 s reach the class hours
		Supplier<List<Integer>> watched = () -> server.table("behaviours").stream()
				.filter(b -> "COURSEWARE_WATCH".equals(b.s("numIndex"))).map(b -> b.i("watchTheTime")).collect(Collectors.toList());
		waitFor(() -> watched.get().size() == 4);
		assertEquals(Arrays.asList(50, 50, 50, 1800), watched.get());
	}

	@Test
	public void deletingADownloadFromTheHistoryRemovesItsFile() {
		login();
		ContainerActivity d = openDetail(2);
		TextView download = loaded(d, "火场逃生");
		d.findViewById(R.id.llyt_download_button).performClick();
		waitFor(() -> "播放".contentEquals(download.getText()));
		File file = new File(com.valteza.ValtezaConfig.getInstance().getCoursewareDownloadPath().replace("{userId}", "1") + "火场逃生.valteza");
		assertTrue(file.exists());

		ContainerActivity mine = open(MyCourseFragment.class, null);
		waitFor(() -> seen(mine).contains("消防知识\n1节"));
		ExpandableListView history = view(mine, ExpandableListView.class);
		history.expandGroup(0);
		mine.findViewById(R.id.tv_book_history_edit).performClick();
		waitFor(() -> history.findViewById(R.id.llyt1) != null);
		history.findViewById(R.id.llyt1).performClick();
		assertTrue(mine.findViewById(R.id.tv_book_delete).isEnabled());
		mine.findViewById(R.id.tv_book_delete).performClick();
		Intent ask = shadowOf(mine).getNextStartedActivityForResult().intent;
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, ask).setup().get();
		dialog.findViewById(R.id.dialog_button_negative).performClick();
		shadowOf(mine).receiveResult(ask, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		waitFor(() -> !file.exists() && rows(history).contains("火场逃生\n") && rows(history).contains("下载"));
		waitFor(() -> "下载".contentEquals(download.getText()));
	}

	private void login() {
		assertEquals("success", AbstractUserService.newInstance(RuntimeEnvironment.getApplication()).login("13800000000", "123456").resultString);
	}

	private ContainerActivity open(Class<?> fragment, Bundle args) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class)
				.putExtra("className", fragment.getName()).putExtra("bundleExtra1", args);
		return Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
	}

	private ContainerActivity openDetail(int id) {
		Bundle args = new Bundle();
		args.putInt(CoursewareDetailFragment.COURSEWAREID, id);
		return open(CoursewareDetailFragment.class, args);
	}

	/** Waits until the detail shows the courseware, and returns its download button's label. */
	private static TextView loaded(ContainerActivity d, String name) {
		waitFor(() -> name.contentEquals(((TextView) d.findViewById(R.id.tv_book_detail_name)).getText()));
		return d.findViewById(R.id.download);
	}

	private ContainerActivity openMyCollect() {
		ContainerActivity a = open(MyCourseFragment.class, null);
		((TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		return a;
	}

	private static android.support.v4.app.Fragment fragment(ContainerActivity a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/** Taps the list row showing the text and returns the screen it asks for. */
	private static Intent clickRow(Activity a, String text) {
		waitFor(() -> seen(a).contains(text));
		AdapterView<?> list = view(a, AdapterView.class);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (texts(list.getAdapter().getView(i, null, list)).contains(text))
				list.performItemClick(null, i, 0);
		return shadowOf(a).getNextStartedActivity();
	}

	private static <T extends View> T view(Activity a, Class<T> type) {
		shadowOf(Looper.getMainLooper()).idle();
		return find(a.getWindow().getDecorView(), type);
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v) && v.isShown())
			return (T) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null)
					return t;
			}
		return null;
	}

	/** The texts of every row the list would show when scrolled through. */
	private static String rows(AdapterView<?> list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			s.append(texts(list.getAdapter().getView(i, null, list)));
		return s.toString();
	}

	private static String rows(AutoCompleteTextView key) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < key.getAdapter().getCount(); i++)
			s.append(texts(key.getAdapter().getView(i, null, null)));
		return s.toString();
	}

	private static String seen(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	private static String texts(View v) {
		if (v instanceof TextView)
			return v.getVisibility() == View.VISIBLE && ((TextView) v).length() > 0 ? ((TextView) v).getText() + "\n" : "";
		StringBuilder s = new StringBuilder();
		if (v instanceof ViewGroup && !(v instanceof AdapterView) && v.getVisibility() == View.VISIBLE)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s.append(texts(((ViewGroup) v).getChildAt(i)));
		if (v instanceof AdapterView && v.getVisibility() == View.VISIBLE)
			s.append(rows((AdapterView<?>) v));
		return s.toString();
	}

}
