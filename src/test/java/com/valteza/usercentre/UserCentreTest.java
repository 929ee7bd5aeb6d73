package com.valteza.usercentre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.valteza.AppHost;
import com.valteza.activity.ContainerActivity;
import com.valteza.activity.DialogActivity;
import com.valteza.activity.MainActivity;
import com.valteza.api.impl.AbstractApi;
import com.valteza.fragment.ApplicationCertificateFragment;
import com.valteza.fragment.BookDetailFragment;
import com.valteza.fragment.ContactsFragment;
import com.valteza.fragment.CoursewareDetailFragment;
import com.valteza.fragment.EnterpriseDataFragment;
import com.valteza.fragment.FeedbackFragment;
import com.valteza.fragment.FeedbackSuccessFragment;
import com.valteza.fragment.MessageDetailFragment;
import com.valteza.fragment.MessageFragment;
import com.valteza.fragment.MessageWebFragment;
import com.valteza.fragment.MyClassHoursFragment;
import com.valteza.fragment.MyGoldCoinFragment;
import com.valteza.fragment.RecommendFragment;
import com.valteza.fragment.SeeCertificateFragment;
import com.valteza.fragment.ShareFragment;
import com.valteza.fragment.SubmitApplicationCertificFragment;
import com.valteza.service.impl.AbstractPushMessageService;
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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {
	ApiServer server;
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		AppHost.start();
		server = ApiServer.start(0);
		AbstractApi.setHost("http://127.0.0.1:" + server.port());
		assertEquals("success", AbstractUserService.newInstance(app).login("13800000000", "123456").resultString);
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void applyForCertificateWithPhotoThenSeeAndDownloadIt() throws Exception {
		Activity list = open(ApplicationCertificateFragment.class, null).get();
		view(list, "未获得");
		view(list, "申请").performClick();
		IntentForResult apply = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(SubmitApplicationCertificFragment.class.getName(), apply.intent.getStringExtra("className"));
		Activity form = start(apply.intent).get();
		File picture = new File(app.getCacheDir(), "photo.png");
		Bitmap.createBitmap(40, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picture));
		form.findViewById(R.id.upload_icon).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_photoAlbum).performClick();
		reply(form, shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		AppHost.await(() -> shadowOf(form).peekNextStartedActivityForResult() != null);
		Intent crop = shadowOf(form).getNextStartedActivityForResult().intent;
		Files.copy(picture.toPath(), new File(((Uri) crop.getParcelableExtra("output")).getPath()).toPath());
		reply(form, crop, Activity.RESULT_OK, null);
		form.findViewById(R.id.btn_upload_photo).performClick();
		toast("上传成功");
		type(form, R.id.et_appliction_edit_name, "张三");
		type(form, R.id.et_appliction_edit_no, "1101051949");
		form.findViewById(R.id.btn_submit_application).performClick();
		toast("身份证号码格式错误");
		type(form, R.id.et_appliction_edit_no, "11010519491231002X");
		form.findViewById(R.id.btn_submit_application).performClick();
		toast("提交证书申请成功");
		assertEquals("11010519491231002X", server.table("diplomas").get(0).s("idCardNo"));
		reply(list, apply.intent, shadowOf(form).getResultCode(), null);
		view(list, "已获得");

		view(list, "查看").performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(SeeCertificateFragment.class.getName(), intent.getStringExtra("className"));
		Activity see = start(intent).get();
		view(see, "消防知识结业证书");
		view(see, "下载证书").performClick();
		view(see, "打开证书").performClick();
		Activity choice = start(shadowOf(see).peekNextStartedActivityForResult().intent, DialogActivity.class);
		choice.findViewById(R.id.dialog_button_negative).performClick();
		reply(see, shadowOf(see).getNextStartedActivityForResult().intent, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
		Intent open = shadowOf(see).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		byte[] png = Files.readAllBytes(new File(open.getData().getPath()).toPath());
		assertEquals("PNG", new String(png, 1, 3));
	}

	@Test
	public void classHoursAndEnterpriseDataShowTheServersFigures() throws Exception {
		AbstractUserService users = AbstractUserService.newInstance(open(MyClassHoursFragment.class, null).get());
		users.saveUserOperate("COURSEWARE_WATCH", "1", 5700);
		users.saveUserOperate("COURSEWARE_WATCH", "2", 1500); // shorter than learnDuration (1800 s): no class hour
		users.commitUserOperate();
		AppHost.await(() -> server.table("behaviours").size() >= 2);
		Activity hours = open(MyClassHoursFragment.class, null).get();
		view(hours, "消防知识");
		assertEquals("3学时", text(hours, R.id.tv_all_classhours));

		Activity stats = open(EnterpriseDataFragment.class, null).get();
		view(stats, "企业名称：示例企业");
		view(stats, "课程名称：消防知识");
		view(stats, "7200学时");
		view(stats, "2人");
	}

	@Test
	public void submitFeedbackThenSeeItInMyFeedback() throws Exception {
		Activity feedback = open(FeedbackFragment.class, null).get();
		View submit = feedback.findViewById(R.id.btn_submit_feedback);
		type(feedback, R.id.et_feedback_address, "qq 10001");
		assertFalse(submit.isEnabled()); // no content yet
		type(feedback, R.id.et_feedback_content, "希望增加离线考试");
		submit.performClick();
		AppHost.await(() -> shadowOf(feedback).peekNextStartedActivityForResult() != null);
		assertEquals("希望增加离线考试", server.table("feedback").get(0).s("content"));
		IntentForResult done = shadowOf(feedback).getNextStartedActivityForResult();
		assertEquals(FeedbackSuccessFragment.class.getName(), done.intent.getStringExtra("className"));
		Activity success = start(done.intent).get();
		success.findViewById(R.id.btn_see_feedback).performClick();
		reply(feedback, done.intent, shadowOf(success).getResultCode(), null);
		view(feedback, "希望增加离线考试");

		feedback.findViewById(R.id.btn_feedback_teleno).performClick();
		assertEquals("tel:400-800-0000", shadowOf(feedback).getNextStartedActivity().getDataString());
	}

	@Test
	public void pushedNotificationIsStoredShownReadAndDeleted() throws Exception {
		String link = "http://127.0.0.1:" + server.port() + "/mlearning/files/drill.html";
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, 7, "{\"type\":\"2\"}", "周五消防演练，<a href=\"" + link + "\">详情</a>");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_face_red_point).getVisibility());
		assertEquals("(1)", text(main, R.id.tv_message_number));

		push(JPushInterface.ACTION_NOTIFICATION_OPENED, 7, null, null);
		Intent tapped = shadowOf(app).getNextStartedActivity();
		main = Robolectric.buildActivity(MainActivity.class, tapped).setup().get();
		Activity messages = start(shadowOf(main).getNextStartedActivity()).get();
		clickRow(messages, "周五消防演练，详情");
		Intent intent = shadowOf(messages).getNextStartedActivity();
		assertEquals(MessageDetailFragment.class.getName(), intent.getStringExtra("className"));
		Activity detail = start(intent).get();
		TextView content = (TextView) view(detail, "周五消防演练，详情");
		View dot = main.findViewById(R.id.iv_face_red_point);
		AppHost.await(() -> dot.getVisibility() == View.GONE);
		assertEquals("(0)", text(main, R.id.tv_message_number));
		Spanned text = (Spanned) content.getText();
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(content);
		intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(MessageWebFragment.class.getName(), intent.getStringExtra("className"));
		Activity web = start(intent).get();
		assertEquals(link, shadowOf((WebView) ((ViewGroup) web.findViewById(com.valteza.comm.R.id.content_container)).getChildAt(0)).getLastLoadedUrl());

		messages.findViewById(R.id.tv_book_history_edit).performClick();
		clickRow(messages, "周五消防演练，详情");
		messages.findViewById(R.id.tv_book_delete).performClick();
		IntentForResult confirm = shadowOf(messages).getNextStartedActivityForResult();
		Activity dialog = start(confirm.intent, DialogActivity.class);
		dialog.findViewById(R.id.dialog_button_positive).performClick();
		reply(messages, confirm.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		view(messages, "暂无任何消息");
		assertEquals(0, AbstractPushMessageService.newInstance(app).countsOfAllMessage());

		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, 10, "{\"type\":\"2\"}", "周六安全培训");
		view(messages, "周六安全培训"); // the empty layout gives way to the list again
	}

	@Test
	public void customMessageIsRelayedAndTappedCoursewareOrBookNotificationOpensItsDetail() throws Exception {
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, 0, "{\"cardId\":\"1\"}", null);
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.ventoo.relay".equals(i.getAction())
				&& "{\"cardId\":\"1\"}".equals(i.getStringExtra(JPushInterface.EXTRA_EXTRA))));
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, 8, "{\"type\":\"1\",\"coursewareId\":\"2\"}", "课件更新");
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, 9, "{\"type\":\"3\",\"coursewareId\":\"3\"}", "新书上架");
		String[] screens = { CoursewareDetailFragment.class.getName(), BookDetailFragment.class.getName() };
		for (int i = 0; i < 2; i++) {
			push(JPushInterface.ACTION_NOTIFICATION_OPENED, 8 + i, null, null);
			MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
			Intent detail = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i], detail.getStringExtra("className"));
			assertEquals(2 + i, detail.getBundleExtra("bundleExtra1").getInt("coursewareId"));
		}
	}

	@Test
	public void shareAndRecommendToContactsEarnCoins() throws Exception {
		ActivityController<ContainerActivity> share = open(ShareFragment.class, null);
		share.get().findViewById(R.id.llyt_wechat).performClick();
		share.pause().resume(); // back from the share app
		AppHost.await(() -> shadowOf(share.get()).peekNextStartedActivityForResult() != null);
		assertEquals(505, server.table("users").get(0).i("totalIntegral"));
		assertEquals("505", coins()); // the balance shown is the server's total, not the award added on top

		share.get().findViewById(R.id.llyt_sms).performClick();
		Intent intent = shadowOf(share.get()).getNextStartedActivity();
		assertEquals(RecommendFragment.class.getName(), intent.getStringExtra("className"));
		Activity recommend = start(intent).get();
		app.sendOrderedBroadcast(new Intent("SENT_SMS_ACTION"), null, null, null, Activity.RESULT_OK, null, null); // a report left from an earlier screen's send
		AppHost.drain();
		ProviderInfo info = new ProviderInfo();
		info.authority = ContactsContract.AUTHORITY;
		Robolectric.buildContentProvider(Phones.class).create(info);
		recommend.findViewById(R.id.btn_select_receiver).performClick();
		IntentForResult pick = shadowOf(recommend).getNextStartedActivityForResult();
		assertEquals(ContactsFragment.class.getName(), pick.intent.getStringExtra("className"));
		Activity contacts = start(pick.intent).get();
		clickRow(contacts, "李四  13700000001");
		contacts.findViewById(R.id.btn_ensure).performClick();
		reply(recommend, pick.intent, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
		assertEquals("13700000001;", text(recommend, R.id.tv_receiver));
		type(recommend, R.id.tv_receiver, ""); // the picked contact is cleared again
		recommend.findViewById(R.id.btn_send).performClick();
		toast("请输入或选择收件人");
		assertNull(shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams());
		type(recommend, R.id.tv_receiver, "13700000001;");
		recommend.findViewById(R.id.btn_send).performClick();
		assertEquals("13700000001", shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		app.sendOrderedBroadcast(new Intent("SENT_SMS_ACTION"), null, null, null, Activity.RESULT_OK, null, null); // the radio's report
		toast("短信发送成功");
		AppHost.await(() -> server.table("users").get(0).i("totalIntegral") == 510);
		assertEquals("已发送", text(recommend, R.id.btn_send));
		assertEquals("510", coins());
	}

	String coins() {
		return text(open(MyGoldCoinFragment.class, null).get(), R.id.tv_my_gold_coin);
	}

	public static class Phones extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(columns);
			c.addRow(new Object[] { "李四", "13700000001" });
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	void push(String action, int id, String extra, String alert) throws Exception {
		app.sendBroadcast(new Intent(action).addCategory("com.valteza.worklearn").setPackage(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, id).putExtra(JPushInterface.EXTRA_EXTRA, extra)
				.putExtra(JPushInterface.EXTRA_ALERT, alert).putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "通知"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	ActivityController<ContainerActivity> open(Class<?> fragment, Bundle args) {
		return start(new Intent(app, ContainerActivity.class).putExtra("className", fragment.getName()).putExtra("bundleExtra1", args));
	}

	static ActivityController<ContainerActivity> start(Intent intent) {
		return Robolectric.buildActivity(ContainerActivity.class, intent).setup();
	}

	static <T extends Activity> T start(Intent intent, Class<T> type) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void reply(Activity to, Intent request, int code, Intent data) {
		shadowOf(to).receiveResult(request, code, data);
	}

	static void toast(String text) throws Exception {
		AppHost.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits until a shown text view holds the text, and returns it. */
	static View view(Activity a, String text) throws Exception {
		View[] found = new View[1];
		AppHost.await(() -> (found[0] = find(a.getWindow().getDecorView(), text)) != null);
		return found[0];
	}

	static View find(View v, String text) {
		if (!v.isShown())
			return null;
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null)
				return f;
		}
		return null;
	}

	/** Taps the list row that shows the text. */
	static void clickRow(Activity a, String text) throws Exception {
		View v = view(a, text);
		while (!(v.getParent() instanceof AbsListView))
			v = (View) v.getParent();
		AbsListView list = (AbsListView) v.getParent();
		int position = list.getPositionForView(v);
		list.performItemClick(v, position, list.getItemIdAtPosition(position));
	}
}
