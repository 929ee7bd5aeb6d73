package com.valteza.exam;

import static com.valteza.AppHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.valteza.AppHost.open;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.AppHost;
import com.valteza.activity.ContainerActivity;
import com.valteza.activity.DialogActivity;
import com.valteza.api.bean.exam.SubmitExamResult;
import com.valteza.api.impl.AbstractApi;
import com.valteza.comm.service.SyncTaskService;
import com.valteza.fragment.AnswerSheetFragment;
import com.valteza.fragment.ExamAnalysisSheetFragment;
import com.valteza.fragment.ExamCategoryFragment;
import com.valteza.fragment.ExamFragment;
import com.valteza.fragment.ExamResultFragment;
import com.valteza.fragment.ExamResultRankingFragment;
import com.valteza.fragment.ExamsFragment;
import com.valteza.fragment.MyEvaluationFragment;
import com.valteza.service.NetListenService;
import com.valteza.service.bean.exam.AnswerRecord;
import com.valteza.service.impl.AbstractExamService;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ExamTest {
	static ApiServer server;

	@Before
	public void startAndLogin() throws Exception {
		serve(0);
		AbstractUserService.newInstance(RuntimeEnvironment.getApplication()).login("13800000000", "123456");
	}

	static void serve(int port) throws Exception {
		server = ApiServer.start(port);
		AbstractApi.setHost("http://127.0.0.1:" + server.port());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Texts of a row or page, whether or not it is attached. */
	static List<String> texts(View v, List<String> out) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	static String text(Activity a) {
		return AppHost.texts(a).toString();
	}

	/** Opens the screen the activity started last, checking which fragment it hosts. */
	static Activity follow(Activity from, Class<?> fragment) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(fragment.getName(), next.getStringExtra("className"));
		return Robolectric.buildActivity(ContainerActivity.class, next).setup().get();
	}

	/** Clicks the row of the list (with its header rows) whose item view shows the text. */
	static void click(AbsListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row, new ArrayList<String>()).contains(text)) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				return;
			}
		}
		throw new AssertionError(text + " not listed");
	}

	static AbsListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(com.valteza.api.R.id.listView)).getRefreshableView();
	}

	static String score(Activity result) {
		return ((TextView) result.findViewById(R.id.tv_score)).getText().toString();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Waits for the paper to load and taps "开始考试" in the start dialog. */
	static Activity started(Activity exam) throws Exception {
		await(() -> dialog() != null && dialog().isShowing());
		dialog().findViewById(R.id.dialog_button_negative).performClick();
		return exam;
	}

	/** The answer list of the page showing the question. */
	static AbsListView topic(Activity a, String question) {
		ViewGroup pager = (ViewGroup) a.findViewById(com.valteza.api.R.id.viewPager);
		for (int i = 0; i < pager.getChildCount(); i++)
			if (texts(pager.getChildAt(i), new ArrayList<String>()).toString().contains(question))
				return (AbsListView) pager.getChildAt(i).findViewById(com.valteza.api.R.id.listView);
		throw new AssertionError(question + " not shown");
	}

	static boolean marked(View view, int drawable) {
		return view.getBackground().getConstantState() == view.getResources().getDrawable(drawable).getConstantState();
	}

	/** Stores answers for a new batch of paper 1 and submits it, as a finished exam does. */
	static SubmitExamResult submitted(String topic11, String topic13) {
		AbstractExamService service = AbstractExamService.newInstance_2(RuntimeEnvironment.getApplication());
		int batch = service.getNewAnswerbatches(1, 1);
		AnswerRecord record = service.getAnswerRecord(batch);
		record.put(11, topic11);
		record.put(13, topic13);
		return service.submitExam(batch);
	}

	static Activity evaluation(int tab) {
		Activity a = open(MyEvaluationFragment.class, null);
		((TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
		return a;
	}

	@Test
	public void categoryOpensItsPapers() throws Exception {
		final Activity category = open(ExamCategoryFragment.class, null);
		await(() -> text(category).contains("安全考试"));
		click(list(category), "安全考试");
		final Activity papers = follow(category, ExamsFragment.class);
		await(() -> text(papers).contains("消防安全测试") && text(papers).contains("逃生常识小测"));
	}

	@Test
	public void takeAnswerJumpThroughSheetSubmitAndSeeServerScore() throws Exception {
		final Activity exam = started(open(ExamFragment.class, ExamFragment.getBundle(1, 1, -1)));
		click(topic(exam, "发现火情首先应该"), "拨打119报警");
		exam.findViewById(R.id.tv_exam_sheet).performClick();
		ShadowActivity.IntentForResult sheetIntent = shadowOf(exam).getNextStartedActivityForResult();
		assertEquals(AnswerSheetFragment.class.getName(), sheetIntent.intent.getStringExtra("className"));
		Activity sheet = Robolectric.buildActivity(ContainerActivity.class, sheetIntent.intent).setup().get();
		AbsListView grid = (AbsListView) sheet.findViewById(com.valteza.api.R.id.gridview);
		assertTrue(text(sheet).contains("单选题") && text(sheet).contains("判断题"));
		click(grid, "3");
		shadowOf(exam).receiveResult(sheetIntent.intent, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(text(exam).contains("3/3"));
		click(topic(exam, "电器着火"), "错误");
		AbsListView multi = topic(exam, "常见的灭火器");
		click(multi, "汽油");
		click(multi, "汽油"); // un-picking the only choice leaves the question unanswered
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(marked(multi.getChildAt(2).findViewById(R.id.tv_no), R.drawable.exam_xh2));
		exam.findViewById(R.id.btn_submit).performClick();
		assertEquals("还有1道题未做，是否确定提交试卷？", ((TextView) dialog().findViewById(R.id.dialog_content)).getText().toString());
		dialog().findViewById(R.id.dialog_button_negative).performClick();
		await(() -> exam.isFinishing());
		final Activity result = follow(exam, ExamResultFragment.class);
		await(() -> "70分".equals(score(result)));
		assertTrue(text(result).contains("多选题：答对0道，答错1道"));
	}

	/** The result screen of an exam sent with A, A: 50 points. */
	private Activity halfRightResult() throws Exception {
		SubmitExamResult done = submitted("A", "A");
		final Activity result = open(ExamResultFragment.class, ExamResultFragment.getBundle(1, 1, done.counter, done.createTime));
		await(() -> "50分".equals(score(result)));
		return result;
	}

	@Test
	public void resultLeadsToRankingAndAnalysisMarkingRightAndWrong() throws Exception {
		final Activity result = halfRightResult();
		result.findViewById(R.id.btn_ranking).performClick();
		final Activity ranking = follow(result, ExamResultRankingFragment.class);
		await(() -> text(ranking).contains("张三") && text(ranking).contains("50分"));
		result.findViewById(R.id.btn_analysis).performClick();
		final Activity analysis = follow(result, ExamAnalysisSheetFragment.class);
		final AbsListView grid = (AbsListView) analysis.findViewById(com.valteza.api.R.id.gridview);
		await(() -> grid.getChildCount() > 0);
		List<String> cells = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			String no = cell instanceof TextView ? ((TextView) cell).getText().toString() : "";
			if (cell.isShown() && no.matches("\\d"))
				cells.add(no + (marked(cell, R.drawable.exam_datika1) ? "right" : marked(cell, R.drawable.exam_datika2) ? "wrong" : "none"));
		}
		assertEquals(List.of("1right", "2none", "3wrong"), cells);
	}

	@Test
	public void rankingPagesThatFailKeepTheScreenUp() throws Exception {
		final Activity result = halfRightResult();
		result.findViewById(R.id.btn_ranking).performClick();
		final Activity ranking = follow(result, ExamResultRankingFragment.class);
		await(() -> text(ranking).contains("张三"));
		AbstractApi.setHost("http://127.0.0.1:1");
		((ExamResultRankingFragment) ((ContainerActivity) ranking).getSupportFragmentManager().getFragments().get(0)).more(2);
		AppHost.drain();
		assertTrue(text(ranking).contains("张三"));
		ranking.findViewById(R.id.tv_top20).performClick();
		AppHost.drain();
		assertTrue(ranking.findViewById(R.id.networkError_container).isShown());
	}

	@Test
	public void historyListsAndDeletesARecord() throws Exception {
		submitted("A", "B");
		final Activity history = evaluation(0);
		await(() -> text(history).contains("消防安全测试"));
		history.findViewById(R.id.tv_book_history_edit).performClick();
		click(list(history), "消防安全测试");
		history.findViewById(R.id.tv_book_delete).performClick();
		ShadowActivity.IntentForResult ask = shadowOf(history).getNextStartedActivityForResult();
		Activity confirm = Robolectric.buildActivity(DialogActivity.class, ask.intent).setup().get();
		confirm.findViewById(R.id.dialog_button_negative).performClick();
		shadowOf(history).receiveResult(ask.intent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
		await(() -> text(history).contains("您还没有考试记录"));
		assertTrue(server.table("records").isEmpty());
	}

	@Test
	public void wrongTopicsListTheWrongAnswers() throws Exception {
		submitted("B", "B");
		final Activity wrong = evaluation(1);
		await(() -> text(wrong).contains("消防安全测试") && text(wrong).contains("做错2道"));
	}

	@Test
	public void collectAndUncollectAPaper() throws Exception {
		final Activity exam = started(open(ExamFragment.class, ExamFragment.getBundle(2, 1, -1)));
		final TextView collect = (TextView) exam.findViewById(R.id.tv_collect);
		collect.performClick();
		await(() -> "取消收藏".equals(collect.getText().toString()));
		final Activity collected = evaluation(2);
		await(() -> text(collected).contains("逃生常识小测"));
		collect.performClick();
		await(() -> "收藏".equals(collect.getText().toString()));
		final Activity none = evaluation(2);
		await(() -> text(none).contains("您还没有收藏试卷"));
	}

	@Test
	public void unfinishedPaperResumesWithItsSavedAnswers() throws Exception {
		final Activity papers = open(ExamsFragment.class, ExamsFragment.getBundle(4));
		await(() -> text(papers).contains("消防安全测试"));
		click(list(papers), "消防安全测试");
		Activity first = started(follow(papers, ExamFragment.class));
		click(topic(first, "发现火情首先应该"), "自行离开");
		first.finish();
		click(list(papers), "消防安全测试");
		Intent again = shadowOf(papers).peekNextStartedActivity();
		Activity resumed = started(open(ExamFragment.class, again.getBundleExtra("bundleExtra1")));
		AbsListView options = topic(resumed, "发现火情首先应该");
		assertTrue(marked(options.getChildAt(1).findViewById(R.id.tv_no), R.drawable.exam_xh));
		assertTrue(marked(options.getChildAt(0).findViewById(R.id.tv_no), R.drawable.exam_xh2));
	}

	@Test
	public void submissionMadeWhileServerIsDownIsSentLaterByAutoSubmit() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SyncTaskService sync = Robolectric.buildService(SyncTaskService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, SyncTaskService.class),
				new ComponentName(app, SyncTaskService.class), sync.onBind(null));
		final Activity exam = started(open(ExamFragment.class, ExamFragment.getBundle(2, 1, -1)));
		click(topic(exam, "火场逃生时应乘坐电梯"), "错误");
		int port = server.port();
		server.stop();
		exam.findViewById(R.id.btn_submit).performClick();
		dialog().findViewById(R.id.dialog_button_negative).performClick();
		// the result screen opens 100 ms after the failed submission
		await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			return exam.isFinishing();
		});
		final Activity result = follow(exam, ExamResultFragment.class);
		await(() -> "100分".equals(score(result)));
		serve(port);
		assertTrue(server.table("records").isEmpty());
		Robolectric.buildService(NetListenService.class).create().get();
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		await(() -> server.table("records").size() == 1);
		assertEquals(100, server.table("records").get(0).i("score"));
	}

	@Test
	public void submittingWithNoAnswersAsksFirstAndStillScoresZero() throws Exception {
		final Activity exam = started(open(ExamFragment.class, ExamFragment.getBundle(1, 1, -1)));
		exam.findViewById(R.id.btn_submit).performClick();
		assertEquals("还有3道题未做，是否确定提交试卷？", ((TextView) dialog().findViewById(R.id.dialog_content)).getText().toString());
		dialog().findViewById(R.id.dialog_button_positive).performClick();
		assertTrue(!exam.isFinishing());
		exam.findViewById(R.id.btn_submit).performClick();
		dialog().findViewById(R.id.dialog_button_negative).performClick();
		await(() -> exam.isFinishing());
		final Activity result = follow(exam, ExamResultFragment.class);
		await(() -> "0分".equals(score(result)));
	}
}
