package com.valteza.newsstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.valteza.AppHost.open;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.valteza.AppHost;
import com.valteza.activity.ContainerActivity;
import com.valteza.activity.DialogActivity;
import com.valteza.activity.ExchangeStoreSearchActivity;
import com.valteza.activity.MainActivity;
import com.valteza.activity.NewCommentActivity;
import com.valteza.activity.NewDetailActivity;
import com.valteza.api.impl.AbstractApi;
import com.valteza.api.impl.AbstractCoinApi;
import com.valteza.comm.service.SyncTaskService;
import com.valteza.fragment.AddressFragment;
import com.valteza.fragment.ExchageStroreFragment;
import com.valteza.fragment.GiftDetailFragment;
import com.valteza.fragment.MyGoldCoinFragment;
import com.valteza.fragment.NewsCategoryFragment;
import com.valteza.fragment.OrderDetailFragment;
import com.valteza.fragment.OrderFragment;
import com.valteza.fragment.OrderHistoryFragment;
import com.valteza.service.impl.AbstractCoinService;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class NewsStoreTest {
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = ApiServer.start(0);
		AbstractApi.setHost("http://127.0.0.1:" + server.port());
		assertEquals("success", AbstractUserService.newInstance(RuntimeEnvironment.getApplication()).login("13800000000", "123456").resultString);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void channelsThenArticlesOfAChannelWithPaging() throws Exception {
		MainActivity main = news();
		NewsCategoryFragment first = channel(main.getSupportFragmentManager(), 1);
		ListView list = articles(main, first);
		first.onPullUpToRefresh(null);
		until(() -> {
			list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
			return found(list, "全国安全生产月启动");
		});
		ViewPager pager = (ViewPager) main.findViewById(R.id.news).findViewById(R.id.viewPager);
		view(main, "通知").performClick(); // the channel tab in the title bar
		assertEquals(1, pager.getCurrentItem());
		assertTrue(found(channel(main.getSupportFragmentManager(), 2).getView(), "关于开展消防演练的通知"));
	}

	@Test
	public void pullDownShowsTheChannelsNewFirstArticle() throws Exception {
		MainActivity main = news();
		NewsCategoryFragment first = channel(main.getSupportFragmentManager(), 1);
		ListView list = articles(main, first);
		server.table("articles").stream().filter(a -> a.i("id") == 12).findFirst().get().put("channelId", 2); // 第10期 moves to another channel
		first.onPullDownToRefresh(null);
		until(() -> {
			list.setSelection(0);
			return found(list, "安全简讯第9期") && !found(list, "安全简讯第10期");
		});
	}

	@Test
	public void openArticleAndCommentOnIt() throws Exception {
		MainActivity main = news();
		articles(main, channel(main.getSupportFragmentManager(), 1));
		clickRow(main, "安全简讯第9期");
		Activity detail = Robolectric.buildActivity(NewDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		view(detail, "安全简讯第9期");
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.wv_new_detail_content)).getLastLoadedUrl().endsWith("/news/11.html"));

		detail.findViewById(R.id.tv_comment_send).performClick();
		assertEquals("评论内容不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) detail.findViewById(R.id.et_reply_content)).setText("消防演练很有必要");
		detail.findViewById(R.id.tv_comment_send).performClick();
		until(() -> shadowOf(detail).peekNextStartedActivity() != null);
		assertEquals("评论提交成功", ShadowToast.getTextOfLatestToast());
		Activity comments = Robolectric.buildActivity(NewCommentActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		view(comments, "消防演练很有必要");
		((EditText) comments.findViewById(R.id.et_reply_content)).setText("下次一定参加");
		comments.findViewById(R.id.tv_comment_send).performClick();
		until(() -> found(comments.findViewById(android.R.id.list), "下次一定参加"));
		assertEquals(2, server.table("newsReplies").size());
	}

	@Test
	public void commentScreenOpenedWithoutAnArticleStillSends() throws Exception {
		Activity comments = Robolectric.buildActivity(NewCommentActivity.class).setup().get();
		view(comments, "新闻评论");
		((EditText) comments.findViewById(R.id.et_reply_content)).setText("好文章");
		comments.findViewById(R.id.tv_comment_send).performClick();
		until(() -> "评论提交失败".equals(ShadowToast.getTextOfLatestToast())); // there is no article 0
	}

	@Test
	public void storeCategoriesGiftsAndSearch() throws Exception {
		Activity coin = open(MyGoldCoinFragment.class, null);
		view(coin, "500");
		coin.findViewById(R.id.btn_exchanged_store).performClick();
		Activity store = next(coin, ExchageStroreFragment.class);
		clickRow(store, "办公用品");
		view(store, "兑换价：20金币");
		clickRow(store, "笔记本");
		view(next(store, GiftDetailFragment.class), "A5 笔记本");

		store.findViewById(R.id.coursewares_search).performClick();
		Intent intent = shadowOf(store).getNextStartedActivity();
		assertEquals(ExchangeStoreSearchActivity.class.getName(), intent.getComponent().getClassName());
		Activity search = Robolectric.buildActivity(ExchangeStoreSearchActivity.class, intent).setup().get();
		EditText key = (EditText) search.findViewById(R.id.et_book_search_content);
		key.setText("杯");
		search.findViewById(R.id.iv_book_search_button).performClick();
		view(search, "共有1条搜索结果...");
		clickRow(search, "保温杯");
		view(next(search, GiftDetailFragment.class), "不锈钢保温杯");
		key.setText("电脑");
		search.findViewById(R.id.iv_book_search_button).performClick();
		view(search, "你所搜的礼品没有找到");
	}

	@Test
	public void orderGiftWithAddressThenBalanceAndHistory() throws Exception {
		Activity gift = open(GiftDetailFragment.class, giftId(1));
		view(gift, "A5 笔记本");
		gift.findViewById(R.id.tv_giftdetail_exchange_button).performClick();
		Activity order = next(gift, OrderFragment.class);
		view(order, "100金币");
		order.findViewById(R.id.btn_order_ensure).performClick();
		assertEquals("请先填写收货地址", ShadowToast.getTextOfLatestToast());
		order.findViewById(R.id.btn_gift_plus).performClick();
		assertEquals("2", ((TextView) order.findViewById(R.id.tv_order_item_counts)).getText().toString());

		order.findViewById(R.id.btn_order_edit).performClick();
		ShadowActivity.IntentForResult request = shadowOf(order).getNextStartedActivityForResult();
		assertEquals(AddressFragment.class.getName(), request.intent.getStringExtra("className"));
		Activity address = Robolectric.buildActivity(ContainerActivity.class, request.intent).setup().get();
		((EditText) address.findViewById(R.id.et_address)).setText("示例市人民路8号");
		((EditText) address.findViewById(R.id.et_linkman)).setText("张三");
		((EditText) address.findViewById(R.id.et_contactNumber)).setText("13800000000");
		address.findViewById(R.id.btn_address_save).performClick();
		reply(order, request, address);
		view(order, "示例市人民路8号");
		confirm(order);
		until(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, server.table("orders").get(0).i("quantity"));
		assertEquals(13800000000L, server.table("orders").get(0).l("addresseePhone"));

		Activity coin = open(MyGoldCoinFragment.class, null);
		view(coin, "300");
		coin.findViewById(R.id.btn_exchanged_history).performClick();
		Activity history = next(coin, OrderHistoryFragment.class);
		view(history, "数量：2");
		clickRow(history, "笔记本");
		Activity detail = next(history, OrderDetailFragment.class);
		view(detail, "200金币");
		view(detail, "示例市人民路8号");
		detail.findViewById(R.id.btn_order_gift_detail).performClick();
		view(next(detail, GiftDetailFragment.class), "A5 笔记本"); // the gift that was ordered
		view(open(OrderFragment.class, giftId(2)), "示例市人民路8号"); // the address was saved as default
	}

	@Test
	public void orderStillSavesTheBalanceWhenTheScreenTurnsWhileItIsSent() throws Exception {
		AbstractCoinService coins = AbstractCoinService.newInstance(RuntimeEnvironment.getApplication());
		coins.saveAddressInfo("示例市人民路8号", "张三", "13800000000");
		ActivityController<ContainerActivity> order = Robolectric.buildActivity(ContainerActivity.class, AppHost.intent(OrderFragment.class, giftId(1))).setup();
		view(order.get(), "100金币");
		confirm(order.get());
		order.recreate();
		AppHost.drain();
		assertEquals(1, server.table("orders").size());
		assertEquals(400, coins.getTotalCountsOfCoin());
	}

	@Test
	public void orderAboveTheBalanceIsRefused() throws Exception {
		AbstractCoinService.newInstance(RuntimeEnvironment.getApplication()).saveAddressInfo("示例市人民路8号", "张三", "13800000000");
		Activity order = open(OrderFragment.class, giftId(3));
		view(order, "300金币");
		order.findViewById(R.id.btn_gift_plus).performClick();
		assertEquals("金币不足", ShadowToast.getTextOfLatestToast());
		// meanwhile 300 of the 500 coins are spent on another device
		assertEquals(0, AbstractCoinApi.getInstance().submitOrder(3, 1, "张三", "示例市人民路8号", "13800000000", 1).resultCode);
		confirm(order);
		until(() -> "兑换失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.table("orders").size());
		assertEquals(200, server.table("users").get(0).i("totalIntegral"));
	}

	private static MainActivity news() throws Exception {
		Application app = RuntimeEnvironment.getApplication(); // bound as the system would: the home screen uses it
		Intent intent = new Intent(app, SyncTaskService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SyncTaskService.class),
				Robolectric.buildService(SyncTaskService.class, intent).create().get().onBind(intent));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((TabHost) main.findViewById(R.id.main_fragment)).setCurrentTab(4);
		view(main, "要闻");
		view(main, "安全简讯第10期"); // the first channel's newest article is its banner
		return main;
	}

	private static Bundle giftId(int id) {
		Bundle b = new Bundle();
		b.putInt(GiftDetailFragment.GIFTID, id);
		return b;
	}

	/** Answers the order's confirmation dialog with its positive button. */
	private static void confirm(Activity order) throws Exception {
		order.findViewById(R.id.btn_order_ensure).performClick();
		ShadowActivity.IntentForResult request = shadowOf(order).getNextStartedActivityForResult();
		Activity dialog = Robolectric.buildActivity(DialogActivity.class, request.intent).setup().get();
		dialog.findViewById(R.id.dialog_button_positive).performClick();
		reply(order, request, dialog);
	}

	private static void reply(Activity to, ShadowActivity.IntentForResult request, Activity from) {
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(request.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** The article list of the news channel with the given id, among the fragments shown. */
	private static NewsCategoryFragment channel(FragmentManager fm, int id) {
		for (Fragment f : fm.getFragments() == null ? new ArrayList<Fragment>() : fm.getFragments()) {
			if (f == null || f.getView() == null)
				continue;
			if (f instanceof NewsCategoryFragment && f.getArguments().getInt("titleId") == id)
				return (NewsCategoryFragment) f;
			NewsCategoryFragment child = channel(f.getChildFragmentManager(), id);
			if (child != null)
				return child;
		}
		return null;
	}

	/** The channel's article list, scrolled to the first article under the banner. */
	private static ListView articles(Activity main, NewsCategoryFragment channel) throws Exception {
		ListView list = (ListView) channel.getView().findViewById(android.R.id.list);
		until(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		list.setSelection(list.getHeaderViewsCount());
		return list;
	}

	private static Activity start(Intent intent) {
		return Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
	}

	private static Activity next(Activity from, Class<?> fragment) throws Exception {
		until(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(fragment.getName(), intent.getStringExtra("className"));
		return start(intent);
	}

	private static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
	}

	/** Waits until a shown text view on the screen holds the text, and returns it. */
	private static View view(Activity a, String text) throws Exception {
		until(() -> found(a.getWindow().getDecorView(), text));
		return views(a.getWindow().getDecorView(), text).get(0);
	}

	private static boolean found(View root, String text) {
		return !views(root, text).isEmpty();
	}

	private static List<View> views(View root, String text) {
		List<View> found = new ArrayList<>();
		collect(root, text, found);
		return found;
	}

	private static void collect(View v, String text, List<View> found) {
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text))
			found.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), text, found);
	}

	/** Taps the list row that holds the text. */
	private static void clickRow(Activity a, String text) throws Exception {
		View v = view(a, text);
		while (!(v.getParent() instanceof AbsListView))
			v = (View) v.getParent();
		AbsListView list = (AbsListView) v.getParent();
		int position = list.getPositionForView(v);
		list.performItemClick(v, position, list.getItemIdAtPosition(position));
	}
}
