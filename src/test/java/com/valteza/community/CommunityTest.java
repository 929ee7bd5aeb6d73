package com.valteza.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.valteza.AppHost.open;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.valteza.activity.ContainerActivity;
import com.valteza.api.bean.bbs.PostBean;
import com.valteza.api.impl.AbstractApi;
import com.valteza.comm.test.view.PullToRefreshStickyListHeadersListView;
import com.valteza.fragment.AtMePostsFragment;
import com.valteza.fragment.ColumnSearchResultFragment;
import com.valteza.fragment.ColumnsFragment;
import com.valteza.fragment.CommunityFragment;
import com.valteza.fragment.MyAttentionColumnsFragment;
import com.valteza.fragment.MyCollectPostsFragment;
import com.valteza.fragment.MyPostsFragment;
import com.valteza.fragment.PostFragment;
import com.valteza.fragment.PostsFragment;
import com.valteza.fragment.SendPostFragment;
import com.valteza.service.impl.AbstractBBSService;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.worklearn.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import cn.jpush.android.api.JPushInterface;
import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = ApiServer.start(0);
		AbstractApi.setHost("http://127.0.0.1:" + server.port());
		login("13800000000");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void browseColumnsDownToPostsAndSearch() throws Exception {
		Activity home = open(CommunityFragment.class, null);
		view(home, "我的帖子");
		until(() -> "1".equals(text(home, R.id.tv_myPost)));
		home.findViewById(R.id.llyt_myPost).performClick();
		view(next(home, MyPostsFragment.class), "灭火器多久检查一次？");
		clickRow(home, "学习交流");
		Activity columns = next(home, ColumnsFragment.class);
		clickRow(columns, "消防问答");
		Activity posts = next(columns, PostsFragment.class);
		view(posts, "灭火器多久检查一次？");

		((EditText) posts.findViewById(R.id.et_book_search_content)).setText("灭火器");
		posts.findViewById(R.id.iv_book_search_button).performClick();
		Activity found = next(posts, ColumnSearchResultFragment.class);
		clickRow(found, "灭火器多久检查一次？");
		view(next(found, PostFragment.class), "建议每月检查一次压力表。");
	}

	@Test
	public void pullUpOnMyPostsShowsTheNextPageOnce() throws Exception {
		AbstractBBSService bbs = AbstractBBSService.newInstance(RuntimeEnvironment.getApplication());
		for (int i = 1; i <= 10; i++)
			assertEquals(0, bbs.post(2, "第" + i + "帖", "内容", null, null, null).resultCode);
		ContainerActivity mine = open(MyPostsFragment.class, null);
		View row = view(mine, "第10帖");
		while (!(row.getParent() instanceof AbsListView))
			row = (View) row.getParent();
		AbsListView list = (AbsListView) row.getParent();
		((MyPostsFragment) mine.getSupportFragmentManager().findFragmentById(R.id.container)).onPullUpToRefresh(null);
		List<String> titles = new ArrayList<>();
		until(() -> {
			titles.clear();
			for (int i = 0; i < list.getCount(); i++)
				if (list.getItemAtPosition(i) instanceof PostBean)
					titles.add(((PostBean) list.getItemAtPosition(i)).title);
			return titles.size() > 10;
		});
		assertEquals(11, titles.size());
		assertEquals("灭火器多久检查一次？", titles.get(10));
	}

	@Test
	public void readReplyWithTextAndImageAndRelayedReply() throws Exception {
		Activity post = open(PostFragment.class, PostFragment.getBundle(1));
		view(post, "单位的灭火器需要多久检查一次？");
		view(post, "建议每月检查一次压力表。");

		((EditText) post.findViewById(R.id.et_reply_content)).setText("谢谢老师f_static_012");
		post.findViewById(R.id.tv_reply_send).performClick();
		TextView reply = (TextView) view(post, "谢谢老师");
		assertEquals(1, ((Spanned) reply.getText()).getSpans(0, reply.length(), ImageSpan.class).length); // the face shows as a picture

		post.findViewById(R.id.iv_send_img).performClick();
		post.findViewById(R.id.iv_carmen_send_button).performClick();
		takePhoto(post);
		until(() -> server.table("replies").size() == 3);
		until(() -> shown(post, R.id.iv_image) == 1);
		assertFalse(server.table("replies").get(2).s("attrIds").isEmpty());

		login("13900000000");
		AbstractBBSService.newInstance(post).reply(1, "不客气", null, null);
		login("13800000000");
		post.sendBroadcast(new Intent("com.ventoo.relay").putExtra(JPushInterface.EXTRA_MESSAGE, "{\"replyPeopleID\":2}"));
		StickyListHeadersListView list = ((PullToRefreshStickyListHeadersListView) post.findViewById(R.id.list)).getRefreshableView();
		until(() -> list.getCount() == 5);
		list.setSelection(4); // the user scrolls down to the newest reply
		view(post, "不客气");
		assertEquals("有新回复", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sendPostWithImageAndAtUser() throws Exception {
		Bundle args = PostsFragment.getBundle(2);
		args.putInt("rootCategoryId", 1);
		Activity posts = open(PostsFragment.class, args);
		view(posts, "灭火器多久检查一次？");
		posts.findViewById(R.id.tv_sendPost).performClick();
		Activity send = next(posts, SendPostFragment.class);
		until(() -> "消防问答".equals(text(send, R.id.et_column_name)));

		((EditText) send.findViewById(R.id.et_content)).setText("灭火器放在哪里f_static_001");
		send.findViewById(R.id.tv_sendPost).performClick();
		assertEquals("标题或者内容不能为空", ShadowToast.getTextOfLatestToast());

		((EditText) send.findViewById(R.id.et_title)).setText("消防通道能堆放杂物吗");
		send.findViewById(R.id.iv_image).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_takePicture).performClick();
		takePhoto(send);
		send.findViewById(R.id.iv_at).performClick();
		Dialog at = ShadowDialog.getLatestDialog();
		clickRow(view(at.getWindow().getDecorView(), "王老师"));
		at.cancel();
		send.findViewById(R.id.tv_sendPost).performClick();
		Activity post = next(send, PostFragment.class);
		assertTrue(send.isFinishing());
		view(post, "消防通道能堆放杂物吗");
		until(() -> shown(post, R.id.iv_image) == 1);

		view(open(PostsFragment.class, PostsFragment.getBundle(2)), "消防通道能堆放杂物吗");
		view(open(MyPostsFragment.class, null), "消防通道能堆放杂物吗");
		login("13900000000");
		view(open(AtMePostsFragment.class, null), "消防通道能堆放杂物吗");
	}

	@Test
	public void collectAndUncollectPost() throws Exception {
		Activity post = open(PostFragment.class, PostFragment.getBundle(1));
		view(post, "建议每月检查一次压力表。");
		TextView collect = (TextView) post.findViewById(R.id.tv_collect);
		collect.performClick();
		until(() -> "取消收藏".equals(collect.getText().toString()));
		view(open(MyCollectPostsFragment.class, null), "灭火器多久检查一次？");
		collect.performClick();
		until(() -> "收藏".equals(collect.getText().toString()));
		assertTrue(server.table("bbsCollects").isEmpty());
	}

	@Test
	public void followUnfollowAndAddColumn() throws Exception {
		Bundle args = ColumnsFragment.getBundle(1);
		args.putInt("rootCategoryId", 1);
		Activity columns = open(ColumnsFragment.class, args);
		View row = view(columns, "消防问答");
		while (row.findViewById(R.id.toggle_attention) == null)
			row = (View) row.getParent();
		row.findViewById(R.id.toggle_attention).performClick();
		until(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));

		Activity mine = open(MyAttentionColumnsFragment.class, null);
		clickRow(mine, "学习交流");
		view(mine, "消防问答");
		mine.findViewById(R.id.tv_book_history_edit).performClick();
		mine.findViewById(R.id.toggle_attention).performClick();
		until(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.table("bbsCollects").isEmpty());

		columns.findViewById(R.id.btn_create_column).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_add_column)).setText("安");
		dialog.findViewById(R.id.btn_add_ensure).performClick();
		assertEquals("输入的名称字数不能小于2或者大于15！", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.et_add_column)).setText("安全常识");
		dialog.findViewById(R.id.btn_add_ensure).performClick();
		view(columns, "安全常识");
	}

	private void login(String acct) {
		assertEquals("success", AbstractUserService.newInstance(RuntimeEnvironment.getApplication()).login(acct, "123456").resultString);
	}

	private static Activity start(Intent intent) {
		return Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
	}

	/** The screen that the given one opened next, started as the host would start it. */
	private static Activity next(Activity from, Class<?> fragment) throws Exception {
		Intent intent;
		do {
			until(() -> shadowOf(from).peekNextStartedActivity() != null);
			intent = shadowOf(from).getNextStartedActivity();
		} while (intent.getStringExtra("className") == null); // the camera's intents come first
		assertEquals(fragment.getName(), intent.getStringExtra("className"));
		return start(intent);
	}

	/** Answers the camera and the crop screen as the user would, with a picture file. */
	private static void takePhoto(Activity a) throws Exception {
		ShadowActivity sa = shadowOf(a);
		for (int i = 0; i < 2; i++) {
			until(() -> sa.peekNextStartedActivityForResult() != null);
			ShadowActivity.IntentForResult request = sa.getNextStartedActivityForResult();
			Uri out = request.intent.getParcelableExtra("output");
			Files.write(new File(out.getPath()).toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2, 3 });
			sa.receiveResult(request.intent, Activity.RESULT_OK, null);
		}
	}

	private static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits until a shown text view on the screen holds the text, and returns it. */
	private static View view(Activity a, String text) throws Exception {
		return view(a.getWindow().getDecorView(), text);
	}

	private static View view(View root, String text) throws Exception {
		List<View> found = new ArrayList<>();
		until(() -> {
			found.clear();
			collect(root, text, found);
			return !found.isEmpty();
		});
		return found.get(0);
	}

	private static int shown(Activity a, int id) {
		List<View> found = new ArrayList<>();
		collect(a.getWindow().getDecorView(), id, found);
		return found.size();
	}

	private static void collect(View v, Object what, List<View> found) {
		if (!v.isShown())
			return;
		if (what instanceof Integer ? v.getId() == (Integer) what
				: v instanceof TextView && ((TextView) v).getText().toString().contains((String) what))
			found.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), what, found);
	}

	private static void clickRow(Activity a, String text) throws Exception {
		clickRow(view(a, text));
	}

	private static void clickRow(View v) {
		while (!(v.getParent() instanceof AbsListView))
			v = (View) v.getParent();
		AbsListView list = (AbsListView) v.getParent();
		int position = list.getPositionForView(v);
		list.performItemClick(v, position, list.getItemIdAtPosition(position));
	}
}
