/*
 * Exercises the service layer with the test's Android context, one method per area: name check,
 * login and history users; category and exam browsing; answering and submitting one exam; exam
 * history, collects and error topics; a timed host-name lookup; and push message records. Each
 * method gets its service from a static newInstance or newInstance_2 factory with getContext() and
 * calls it in the order the feature needs. The methods only log what comes back. No assert calls
 * are made, so a method fails only if a call throws.
 */
package com.valteza.test;

import android.annotation.SuppressLint;
import android.test.LoaderTestCase;

import com.valteza.api.bean.exam.ExamListResult;
import com.valteza.api.bean.exam.ExamListResult2;
import com.valteza.api.bean.exam.ExamRecordResult;
import com.valteza.api.bean.exam.ExamResult;
import com.valteza.api.bean.resource.CategoryBean;
import com.valteza.api.bean.resource.CategoryListResult;
import com.valteza.api.bean.user.CheckNameResult;
import com.valteza.api.bean.user.LoginResult;
import com.valteza.api.bean.user.UserDataResult;
import com.valteza.service.UserService;
import com.valteza.service.bean.exam.AnswerRecord;
import com.valteza.service.bean.push.PushMessageBean;
import com.valteza.service.bean.push.PushMessageResult;
import com.valteza.service.bean.user.UserBean;
import com.valteza.service.impl.AbstractExamService;
import com.valteza.service.impl.AbstractPushMessageService;
import com.valteza.service.impl.AbstractUserService;

import java.net.InetAddress;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * 用户中心接口测试
 * </p>
 */
@SuppressLint("NewApi")
public class UserServiceTest extends LoaderTestCase {

	Logger logger = LoggerFactory.getLogger(getClass());

	public void test() {

		// The service is built from the test context. Every call below goes through this one
		// instance, so the login further down and getUserData share it.
		UserService userService = AbstractUserService.newInstance(getContext());

		// 用户名检测
		CheckNameResult checkNameResult = userService.checkName("13800000000");
		// A null result is skipped without logging. Otherwise resultCode 0 means the name is free,
		// and any other code means it is taken.
		if (checkNameResult != null) {
			if (checkNameResult.resultCode == 0) {
				logger.debug("不存在用户名：13800000000");
			} else {
				logger.debug("已存在用户名：13800000000");
			}
		}

		// 用户登录
		LoginResult loginResult = userService.login("13800000000", "1");
		// Login counts as successful only when resultString equals "success" exactly. getUserData
		// is called only inside this branch.
		if (loginResult != null && "success".equals(loginResult.resultString)) {
			logger.debug("登录成功：用户名13800000000；密码1");

			// 获取用户信息
			UserDataResult userDataResult = userService.getUserData();
			logger.debug("用户信息\n" + userDataResult.toString());

		}

		// History users are requested as page 1 with 10 per page. A null or empty list logs only
		// the header line.
		List<UserBean> userBeans = userService.getHistoryUserList(1, 10);
		logger.debug("打印头10个历史用户");
		if (userBeans != null && userBeans.size() > 0) {
			for (UserBean userBean : userBeans) {
				logger.debug("用户ID" + userBean.userId + "用户名" + userBean.userName);
			}
		}

		logger.debug("-------------");
	}

	/**
	 * 试卷/随机组卷
	 */
	public void test2() {
		// The exam service is the only object this method talks to: categories, then exams of one
		// category, then single papers.
		AbstractExamService abstractExamService = AbstractExamService.newInstance_2(getContext());
		// 获取总目录
		CategoryListResult categoryListResult = abstractExamService.getCategorys(0, 1);
		// getCategorys(0, 1) supplies the top-level list. Nothing else is logged unless resultCode
		// is 0 and data is non-empty.
		if (categoryListResult != null && categoryListResult.resultCode == 0) {
			// 获取有试卷的叶子目录
			if (categoryListResult.data != null && categoryListResult.data.size() > 0) {
				for (CategoryBean categoryBean : categoryListResult.data) {
					// Only leaf categories (isLeaf == 1) that hold at least one paper are opened.
					// The break at the end of this block stops after the first such category.
					if (categoryBean.isLeaf == 1 && categoryBean.examPaperCnt > 0) {
						// 获取目录下试卷列表
						ExamListResult examListResult = abstractExamService.getExams(categoryBean.id, 1,
								Integer.MAX_VALUE);
						// All exams of the category are requested in one page by passing
						// Integer.MAX_VALUE as the page size.
						if (examListResult != null && examListResult.resultCode == 0) {
							// 获取每套试卷的第一份
							if (examListResult.data != null) {
								for (ExamListResult.Exam exam : examListResult.data) {
									if (exam.createNumList != null) {
										// The break after the first item means only the first
										// generated paper of each exam is fetched and logged, and
										// then the loop moves on to the next exam.
										for (ExamListResult.Exam.Item item : exam.createNumList) {
											ExamResult examResult = abstractExamService.getExam(
													item.examinationPaperId, item.examinationPaperNum);
											logger.debug(examResult.toString());
											break;
										}
									}
								}
							}
						}
						logger.debug(examListResult.toString());
						break;
					}
				}
			}

		}
	}

	/**
	 * 答题
	 */
	public void test3() {
		// Fixed ids 1 and 1 are used for exam and group.
		int examId = 1;
		int groupId = 1;

		// The batch number returned by getNewAnswerbatches keys every later answer-record call, so
		// the answer put, the submit and the final read all refer to the same batch.
		AbstractExamService abstractExamService = AbstractExamService.newInstance_2(getContext());

		// 根据试卷与组，生成批次号
		int answerbatches = abstractExamService.getNewAnswerbatches(examId, groupId);
		// 获取所有批次
		abstractExamService.getAllAnswerbatches(examId, groupId);

		// 答题，第一个参数为试题Id，第二个为答案
		abstractExamService.getAnswerRecord(answerbatches).put(1, "A");
		// 获取当前做题情况
		abstractExamService.getAnswerRecord(answerbatches);

		// 提交答题结果
		abstractExamService.submitExam(answerbatches);

		// 获取答题结果
		AnswerRecord answerRecord3 = abstractExamService.getAnswerRecord(answerbatches);
		// The record is read after submitExam, so the logged text shows its state after
		// submission.
		logger.debug(answerRecord3.toString());
	}

	/**
	 * 试卷做题历史/收藏/错题
	 */
	public void test4() {
		// 获取试卷测试
		AbstractExamService abstractExamService = AbstractExamService.newInstance_2(getContext());
		// Logs in first so that the collects, history and error-topic calls below run after login.
		abstractExamService.login("13800000000", "1");

		// 获取做题历史
		abstractExamService.getCollects(1, Integer.MAX_VALUE);
		// getExamRecord is overloaded. The two-int form returns a page of history items. The
		// four-argument form below loads one attempt by paper id, paper number, counter and
		// creation time.
		ExamListResult2 examListResult2 = abstractExamService.getExamRecord(1, Integer.MAX_VALUE);
		if (examListResult2 != null && examListResult2.resultCode == 0) {
			if (examListResult2.data != null) {
				for (ExamListResult.Exam.Item item : examListResult2.data) {
					ExamRecordResult examRecordResult = abstractExamService.getExamRecord(item.examinationPaperId,
							item.examinationPaperNum, item.counter, item.createTime.time);
					logger.debug(examRecordResult.toString());
					// Only the first history item is loaded in detail.
					break;
				}
			}
		}
		ExamListResult2 errorList = abstractExamService.getErrorTopic(1, Integer.MAX_VALUE);
		logger.debug(errorList.toString());

	}

	/**
	 * Times a host-name lookup done on a separate thread, and waits for it at most one second.
	 */
	public void test5() {
		FutureTask<String> surveyFutureTask = new FutureTask<String>(new Callable<String>() {

			@Override
			public String call() throws Exception {
				// Only the host part of the URL is resolved. No connection is opened.
				InetAddress inetAddress = InetAddress.getByName(new URL("https://updates.example/mlearning/uploadVersion.ver").getHost());
				String host = inetAddress.getHostAddress();
				System.out.println(host);
				return inetAddress.getHostAddress();
			}

		});
		long t1 = System.currentTimeMillis();
		System.out.println(t1);
		new Thread(surveyFutureTask).start();
		try {
			// get blocks for at most 1000 ms. On timeout the exception is printed and the worker
			// thread is left running. The elapsed time printed below includes the wait either way.
			String str = surveyFutureTask.get(1000, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		}
		long t2 = System.currentTimeMillis();
		System.out.println(t2 - t1);

	}

	/**
	 * 推送消息
	 */
	public void test6() {
		PushMessageBean bean = new PushMessageBean();
		bean.type = 2;// 课件更新：2
		// notifactionId 10 is the key used below to read the stored record back.
		bean.notifactionId = 10;
		bean.title = "标题";
		bean.content = "内容";
		bean.coursewareId = 1000;
		bean.isOpen = false;
		bean.isRead = false;

		// addMessageBean returns a count. The read-back and query steps run only when that count
		// is above zero.
		int count = AbstractPushMessageService.newInstance_2(getContext()).addMessageBean(bean);
		logger.debug("addMessageBean=" + count);

		if (count > 0) {
			PushMessageBean bean2 = AbstractPushMessageService.newInstance_2(getContext()).getDataByNotifactionId(
					bean.notifactionId);
			// 消息交互测试
			List<PushMessageBean> beans = AbstractPushMessageService.newInstance_2(getContext())
					.queryForDB(bean2);
			// bean4 stays null when queryForDB returns nothing, and that leads to the else branch
			// below.
			PushMessageBean bean4 = null;
			if (beans != null && beans.size() > 0) {
				PushMessageBean bean3 = beans.get(0);

				// 消息已读、已开
				bean4 = AbstractPushMessageService.newInstance_2(getContext()).queryById(
						bean._id);
			}

			if (bean4 != null) {
				logger.debug("type==" + bean4.type);
				logger.debug("content==" + bean4.content);
				logger.debug("isRead==" + bean4.isRead);
				logger.debug("isOpen==" + bean4.isOpen);
				int unReadCounts = AbstractPushMessageService.newInstance_2(getContext()).countsOfUnreadMessage();
				logger.debug("unReadCounts=" + unReadCounts);
			} else {
				// 推送类型为课件更新，我们已经删除该条消息记录
				logger.debug("推送类型为课件更新，记录已经被删除！");
			}
		}

		// 获取消息列表
		PushMessageResult pushMessageResult = AbstractPushMessageService.newInstance_2(getContext())
				.getDatas(2, 2, 7);
		// Logs dataCount, pageCount and the data list of the page that getDatas returns.
		logger.debug("totalCounts=" + pushMessageResult.dataCount + "--size=" + pushMessageResult.pageCount + "--data="
				+ pushMessageResult.data);
	}
}
