/*
 * Drives the user, exam and push-message services against the test context and logs what they
 * return, without any assertions. test checks a user name, logs in, reads user data and lists
 * history users. test2 and test4 walk category, exam and record lists and fetch details for only
 * the first matching entry. test3 runs an answer batch from creation to submission. test5 times a
 * host lookup under a one-second limit, and test6 stores a push message, reads it back, counts
 * unread messages and fetches a page.
 */
package com.valteza;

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

@SuppressLint("NewApi")
public class UserServiceTest extends LoaderTestCase {
	Logger logger = LoggerFactory.getLogger(getClass());

	public void test() {
		UserService userService = AbstractUserService.newInstance(getContext());
		CheckNameResult checkNameResult = userService.checkName("13800000000");
		if (checkNameResult != null) {
			// A resultCode of 0 is logged as the name not existing yet; any other code is logged
			// as already taken.
			if (checkNameResult.resultCode == 0) {
				logger.debug("不存在用户名：13800000000");
			} else {
				logger.debug("已存在用户名：13800000000");
			}
		}
		LoginResult loginResult = userService.login("13800000000", "password");
		// Login counts as successful only when resultString equals "success"; putting the literal
		// first keeps a null resultString from throwing.
		if (loginResult != null && "success".equals(loginResult.resultString)) {
			logger.debug("登录成功：用户名13800000000；密码password");
			UserDataResult userDataResult = userService.getUserData();
			logger.debug("用户信息\n" + userDataResult.toString());
		}
		// The arguments 1 and 10 go with the log line announcing the first ten history users.
		List<UserBean> userBeans = userService.getHistoryUserList(1, 10);
		logger.debug("打印头10个历史用户");
		if (userBeans != null && userBeans.size() > 0) {
			for (UserBean userBean : userBeans) {
				logger.debug("用户ID" + userBean.userId + "用户名" + userBean.userName);
			}
		}
		logger.debug("-------------");
	}

	public void test2() {
		AbstractExamService abstractExamService = AbstractExamService.newInstance_2(getContext());
		CategoryListResult categoryListResult = abstractExamService.getCategorys(0, 1);
		if (categoryListResult != null && categoryListResult.resultCode == 0 && categoryListResult.data != null && categoryListResult.data.size() > 0) {
			for (CategoryBean categoryBean : categoryListResult.data) {
				// Only leaf categories (isLeaf == 1) with at least one exam paper qualify, and the
				// break at the end stops after the first such category.
				if (categoryBean.isLeaf == 1 && categoryBean.examPaperCnt > 0) {
					// Integer.MAX_VALUE as the last argument sets no smaller limit on this call.
					ExamListResult examListResult = abstractExamService.getExams(categoryBean.id, 1, Integer.MAX_VALUE);
					if (examListResult != null && examListResult.resultCode == 0 && examListResult.data != null) {
						for (ExamListResult.Exam exam : examListResult.data) {
							if (exam.createNumList != null) {
								for (ExamListResult.Exam.Item item : exam.createNumList) {
									// The break right after this call means only the first item of
									// each exam's createNumList is fetched.
									ExamResult examResult = abstractExamService.getExam(item.examinationPaperId,
											item.examinationPaperNum);
									logger.debug(examResult.toString());
									break;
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

	public void test3() {
		AbstractExamService abstractExamService = AbstractExamService.newInstance_2(getContext());
		// The int returned here keys every later getAnswerRecord and submitExam call in this test.
		int answerbatches = abstractExamService.getNewAnswerbatches(1, 1);
		abstractExamService.getAllAnswerbatches(1, 1);
		AnswerRecord answerRecord = abstractExamService.getAnswerRecord(answerbatches);
		// The record is fetched again after this put and again after submitExam, so the logged
		// record shows the state after submission.
		answerRecord.put(1, "A");
		answerRecord = abstractExamService.getAnswerRecord(answerbatches);
		abstractExamService.submitExam(answerbatches);
		AnswerRecord answerRecord3 = abstractExamService.getAnswerRecord(answerbatches);
		logger.debug(answerRecord3.toString());
	}

	public void test4() {
		AbstractExamService abstractExamService = AbstractExamService.newInstance_2(getContext());
		// Logging in first makes the collect, record and error-topic calls below run for that
		// user.
		abstractExamService.login("13800000000", "password");
		abstractExamService.getCollects(1, Integer.MAX_VALUE);
		ExamListResult2 examListResult22 = abstractExamService.getExamRecord(1, Integer.MAX_VALUE);
		if (examListResult22 != null && examListResult22.resultCode == 0 && examListResult22.data != null) {
			for (ExamListResult.Exam.Item item : examListResult22.data) {
				// Each item's paper id, paper number, counter and createTime.time identify one
				// record; the break limits this to the first item.
				ExamRecordResult  examRecordResult = abstractExamService.getExamRecord(item.examinationPaperId, item.examinationPaperNum, item.counter, item.createTime.time);
				logger.debug(examRecordResult.toString());
				break;
			}
		}
		ExamListResult2 examListResult23 = abstractExamService.getErrorTopic(1, Integer.MAX_VALUE);
		logger.debug(examListResult23.toString());
	}

	
	public void test5(){
		// The lookup resolves the URL's host to an IP string on a separate thread, so the caller
		// can wait on it with a time limit.
		FutureTask task = new FutureTask<String>(new Callable<String>() {

			@Override
			public String call() throws Exception {
				URL url = new URL("https://paper.example/mlearning/uploadVersion.ver");
				InetAddress inetAddress = InetAddress.getByName(url.getHost());
				String ip = inetAddress.getHostAddress();

				System.out.println(ip);
				return ip;
			}
		});
		// The start time is taken before the thread starts, so the printed difference covers
		// thread start-up plus the wait.
		long l =System.currentTimeMillis();
		System.out.println(l);
		new Thread(task).start();
		String s = "";
		try {
			// get waits at most 1000 ms; on timeout, interruption or a failed lookup, the
			// exception is printed and s stays "".
			s = (String) task.get(1000, TimeUnit.MILLISECONDS);
		}catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		}
		long l2 = System.currentTimeMillis();
		// The elapsed milliseconds are printed; a timed-out lookup shows roughly 1000 or more.
		System.out.println(l2 -l);

	}
	
	public void test6(){
		int unreadCounts = 0;
		/*插入*/
		PushMessageBean messageBean2 = new PushMessageBean();
		// The message is built unread and unopened, so once stored it can add to the unread count
		// logged below.
		messageBean2.type = 2;
		messageBean2.notifactionId = 10;
		messageBean2.title = "标题";
		messageBean2.content = "内容";
		messageBean2.coursewareId = 1000;
		messageBean2.isOpen = false;
		messageBean2.isRead = false;
		int retValue = AbstractPushMessageService.newInstance_2(getContext()).addMessageBean(messageBean2);
		logger.debug("addMessageBean="+retValue);
		/*获取*/
		if(retValue > 0){
		// The message is looked up by the notification id it was stored with, then that bean is
		// used as the query for queryForDB.
		PushMessageBean messageBean3 = AbstractPushMessageService.newInstance_2(getContext()).getDataByNotifactionId(messageBean2.notifactionId);
		List<PushMessageBean> datas = AbstractPushMessageService.newInstance_2(getContext()).queryForDB(messageBean3);
		PushMessageBean messageBean = null;
		if (datas != null && datas.size() > 0) {
			 messageBean = datas.get(0);
			 messageBean = AbstractPushMessageService.newInstance_2(getContext()).queryById(messageBean2._id);
		}
		if(messageBean != null){
			logger.debug("type=="+messageBean.type);
			logger.debug("content=="+messageBean.content);
			logger.debug("isRead=="+messageBean.isRead);
			logger.debug("isOpen=="+messageBean.isOpen);
			unreadCounts = AbstractPushMessageService.newInstance_2(getContext()).countsOfUnreadMessage();
			logger.debug("unReadCounts="+unreadCounts);
		}else{
			// A null result after the queries is logged as the record having been deleted.
			logger.debug("推送类型为课件更新，记录已经被删除！");
		}
		}
		PushMessageResult  messageResult = AbstractPushMessageService.newInstance_2(getContext()).getDatas(2,2,7);
		// dataCount is logged as totalCounts and pageCount as size.
		logger.debug("totalCounts="+messageResult.dataCount+"--size="+messageResult.pageCount+"--data="+messageResult.data);
	}
}
