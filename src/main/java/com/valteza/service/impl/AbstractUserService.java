/*
 * Manages the signed-in user and the calls made on their behalf. Most methods forward to the
 * remote user API and then mirror successful results into local storage through the user, behavior
 * and system-parameter DAOs. Login state is split between a static cached UserBean and a "logout"
 * flag in this class's SharedPreferences file, and getCurrentUser checks the flag before the
 * cache. A successful login saves the user, marks them current, refreshes their profile and pulls
 * system parameters, in that order. Behavior records pile up locally and are pushed through a sync
 * task once a full page of ten exists.
 */
package com.valteza.service.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Handler;

import com.google.gson.Gson;
import com.valteza.api.bean.Result;
import com.valteza.api.bean.app.AppVersionResult;
import com.valteza.api.bean.feedback.FeedbackResult;
import com.valteza.api.bean.user.CheckNameResult;
import com.valteza.api.bean.user.LoginResult;
import com.valteza.api.bean.user.ParameterDataResult;
import com.valteza.api.bean.user.ResetPasswordResult;
import com.valteza.api.bean.user.SecretKeyResult;
import com.valteza.api.bean.user.SignUpResult;
import com.valteza.api.bean.user.SmsValidationResult;
import com.valteza.api.bean.user.UpdateUserResult;
import com.valteza.api.bean.user.UserDataResult;
import com.valteza.api.bean.user.UserListResult;
import com.valteza.api.impl.AbstractUserApi;
import com.valteza.comm.sync.SyncTask;
import com.valteza.comm.sync.SyncTaskInfo;
import com.valteza.comm.sync.imp.synctask.paramBean.DownloadParamBean;
import com.valteza.comm.test.activity.i.SyncTaskHelper;
import com.valteza.service.UserService;
import com.valteza.service.bean.user.SystemParameter;
import com.valteza.service.bean.user.UserBean;
import com.valteza.service.bean.user.UserBehaviorBean;
import com.valteza.service.dao.SystemParameterDao;
import com.valteza.service.dao.UserBehaviorDao;
import com.valteza.service.dao.UserDao;
import com.valteza.service.synctask.paramBean.SubmitUserBehaviorParamBean;
import com.valteza.service.synctask.paramBean.TaskInfo;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public abstract class AbstractUserService extends AbstractService implements UserService {

	public AbstractUserService(Context context)
	{
		super(context);
	}
	
	/**
	 * Each call builds a new _UserService with its own DAOs and observer lists; only the static
	 * userBean is shared between instances.
	 */
	public static AbstractUserService newInstance(Context context)
	{
		return new _UserService(context);
	}
	
	public static class _UserService extends AbstractUserService
	{

		static final String LOGOUT = "logout";
		
		/**
		 * Static, so every instance in the process sees the same cached user; it is set by
		 * setCurrentUser and lazily refilled from history by getCurrentUser.
		 */
		static UserBean userBean;
		
		UserDao userDao;
		
		SharedPreferences sharedPreferences;
		
		SyncTaskHelper  syncTaskHelper;
		
		/**
		 * Serves both as the behavior-upload batch size and as the fallback page size for feedback
		 * queries.
		 */
		static final int DEFAULT_PAGESIZE = 10;
		
		Gson gson = new Gson();
		
		/**
		 * Prefixed with "V" and stored on every behavior record; it stays empty if the package
		 * lookup fails.
		 */
		String versionName = "";
		
		UserBehaviorDao userBehaviorDao;
		
		/**
		 * Notifies login observers; it is fed by a preference-change listener that is created
		 * once, on the first registerLoginObserver call.
		 */
		DataSetObservable dataSetObservable = new DataSetObservable();
		
		SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener;
		
		/**
		 * Notifies user-info observers; it is fed by a ContentObserver on the user table's URI.
		 */
		DataSetObservable dataSetObservable2 = new DataSetObservable();
		
		private ContentObserver contentObserver;
		
		/**
		 * Counts registrations on dataSetObservable2 so the ContentObserver can be removed when
		 * the last one is unregistered.
		 */
		private int userInfoObserverCount;
		
		public _UserService(Context context)
		{
			super(context);
			try {
				versionName = "V" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
				
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			userDao = new UserDao(context);
			userBehaviorDao = new UserBehaviorDao(context);
			sharedPreferences = context.getSharedPreferences(_UserService.class.getName(), Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
			// The helper may be null, and commitUserOperate and downloadAPP skip their work in
			// that case.
			syncTaskHelper = (SyncTaskHelper) getContext().getSystemService("synctask_service");
		}
		
		/**
		 * The flag goes true and then false around the swap, so the logout key is written on each
		 * call and preference listeners, which drive login observers, get a chance to fire.
		 */
		private void setCurrentUser(UserBean userBean)
		{
			sharedPreferences.edit().putBoolean(LOGOUT, true).commit();
			_UserService.userBean = userBean;
			sharedPreferences.edit().putBoolean(LOGOUT, false).commit();
		}
		
		/**
		 * An absent flag defaults to true, so a user is only reported after setCurrentUser has
		 * run. When the static cache is empty, for example in a fresh process, the first row of
		 * page 1 with page size 1 from the stored history is used, in whatever order the DAO
		 * returns rows.
		 */
		@Override
		public UserBean getCurrentUser() {
			if(sharedPreferences.getBoolean(LOGOUT, true))
			{
				return null;
			}
			
			if(userBean == null)
			{
				List<UserBean> userBeans = getHistoryUserList(1, 1);
				if(userBeans.size() > 0)
				{
					userBean = userBeans.get(0);
				}
			}
				
			return userBean;
		}
		
		/**
		 * Returns -1 when no one is signed in, and the API calls below pass that value on
		 * unchanged.
		 */
		protected int getUserId() {
			UserBean user = getCurrentUser();
			return user == null ? -1 : user.userId;
		}

		@Override
		public List<UserBean> getHistoryUserList(int page, int pageSize) {
			return userDao.queryForDB(page, pageSize);
		}

		@Override
		public void deleteHistoryUserList(UserBean user) {
			// Wraps the single user in a one-element list because the DAO deletes in batches.
			userDao.deleteForDB(Arrays.asList(new UserBean[]{user}));
		}

		/**
		 * Two round trips: fetch a secret key for the mobile number, then send the SMS with that
		 * key. A null key response yields null. A nonzero key resultCode produces a synthetic
		 * result that carries the same code without sending any SMS.
		 */
		@Override
		public SmsValidationResult sendSmsValidation(String mobile, int msgType) {
			SmsValidationResult smsValidationResult = null;
			// Gson serializes the inner class's field names as JSON keys, so renaming mobile or
			// secretKey changes the request body.
			GetSecretKeyJsonStr jsonStr = new GetSecretKeyJsonStr();
			jsonStr.mobile = mobile;
			SecretKeyResult secretKeyResult = AbstractUserApi.getInstance().getSecretKey(gson.toJson(jsonStr));
			if(secretKeyResult != null)
			{
				if(secretKeyResult.resultCode == 0)
				{
					SendSmsValidationJsonStr jsonStr2 = new SendSmsValidationJsonStr();
					jsonStr2.mobile = mobile;
					jsonStr2.secretKey = secretKeyResult.secretKey;
					smsValidationResult = AbstractUserApi.getInstance().sendSmsValidation(gson.toJson(jsonStr2), msgType);
				}
				else
				{
					smsValidationResult = new SmsValidationResult();
					smsValidationResult.resultCode = secretKeyResult.resultCode;
				}
			}
			return smsValidationResult;
		}

		/**
		 * Only a resultString of "success" updates local state. An existing stored row with the
		 * same userId is loaded first so that fields not returned by login are kept, and then the
		 * credentials, integral, session and service phone are overwritten.
		 */
		@Override
		public LoginResult login(String userName, String passWord) {
			LoginResult loginResult = AbstractUserApi.getInstance().login(userName, passWord);
			if(loginResult != null && "success".equals(loginResult.resultString))
			{
				UserBean userBean = new UserBean();
				userBean.userId = Integer.valueOf(loginResult.userId);
				List<UserBean> userBeans = userDao.queryForDB(userBean);
				if(userBeans.size() > 0)
				{
					userBean = userBeans.get(0);
				}
				userBean.userName = userName;
				userBean.passWord = passWord;
				userBean.totalIntegral = loginResult.totalIntegral;
				userBean.sessionId = loginResult.sessionId;
				userBean.servicePhone = loginResult.servicePhone;
				userDao.saveForDB(userBean);
				// This must run before getUserData, which reads getUserId and getCurrentUser and
				// so needs the flag cleared and the cache set.
				setCurrentUser(userBean);
				getUserData();
				updateSystemParameterFromServer();
			}
			return loginResult;
		}
		
		/**
		 * Only the flag is set; the static cache and the stored row stay, so getCurrentUser
		 * returns null until the next login.
		 */
		@Override
		public void logout() {
			sharedPreferences.edit().putBoolean(LOGOUT, true).commit();	
		}
		
		/**
		 * A successful sign-up logs in straight away with the same credentials; the login result
		 * itself is not returned.
		 */
		@Override
		public SignUpResult signUp(String userName, String passWord, String phone, String nickName, String unit, String smsCode) {
			SignUpResult signUpResult  = AbstractUserApi.getInstance().signUp(userName, passWord, phone, nickName, unit, smsCode);
			if(signUpResult != null && "success".equals(signUpResult.resultString))
			{
				login(userName, passWord);
			}

			return signUpResult;
		}

		@Override
		public CheckNameResult checkName(String userName) {
			
				return AbstractUserApi.getInstance().checkName(userName);
		}

		@Override
		public ResetPasswordResult resetPassword(String mobile, String newPassword, String smsCode) {
			
				return AbstractUserApi.getInstance().resetPassword(mobile, newPassword, smsCode);
		}

		/**
		 * On resultCode 0 the profile fields are copied onto the object returned by
		 * getCurrentUser, which is the static cached instance, and then saved. Callers holding
		 * that object see the change at once, and user-info observers hear of it through the
		 * table's URI.
		 */
		@Override
		public UserDataResult getUserData() {
			UserDataResult userDataResult = AbstractUserApi.getInstance().getUserData(getUserId());
			if(userDataResult != null && userDataResult.resultCode == 0)
			{
				UserBean user = getCurrentUser();
				user.picUrl = userDataResult.picUrl;
				user.name = userDataResult.name;
				user.userType = userDataResult.userType;
				user.sex = userDataResult.sex;
				user.unit = userDataResult.unit;
				user.email = userDataResult.email;
				user.mobile = userDataResult.mobile;
				userDao.updataForDB(user);
			}
			return userDataResult;
		}

		/**
		 * While this is null, updateSystemParameterFromServer does nothing; each listed code costs
		 * one API request.
		 */
		static public String[] SystemParameterCodes = null;
		/**
		 * Every data entry in each non-null response is saved as its own SystemParameter row.
		 * Codes whose response or data is null are skipped without stopping the loop.
		 */
		protected void updateSystemParameterFromServer()
		{
			if(SystemParameterCodes == null)
			{
				return;
			}
			
			SystemParameterDao systemParameterDao = new SystemParameterDao(context);
			for(String code : SystemParameterCodes)
			{
				ParameterDataResult parameterDataResult = AbstractUserApi.getInstance().getParameter(code);
				if(parameterDataResult != null)
				{
					if(parameterDataResult.data != null)
					{
						for(ParameterDataResult.Data d : parameterDataResult.data)
						{
							SystemParameter systemParameter = new SystemParameter();
							systemParameter.name = d.name;
							systemParameter.code = d.code;
							systemParameter.value = d.value;
							systemParameter.defaultValue = d.defaultValue;
							systemParameterDao.saveForDB(systemParameter);
						}	
					}
				}
			}
		}
		
		/**
		 * This overload passes null for email and smsCode.
		 */
		@Override
		public UpdateUserResult updateUserData(String phone, String newPassWord, String oldPassWord, String nickName, int sex) {
			return updateUserData(phone, newPassWord, oldPassWord, nickName, sex, null, null);
		}

		@Override
		public UpdateUserResult updateUserData(String phone, String newPassWord, String oldPassWord, String nickName, int sex, String email, String smsCode) {
			// A successful update reloads the profile so the local row matches the server.
			UpdateUserResult updateUserResult = AbstractUserApi.getInstance().updateUserData(getUserId(), phone, newPassWord, oldPassWord, nickName, sex, email, smsCode);
			if(updateUserResult != null && updateUserResult.resultCode == 0)
			{
				getUserData();
			}
			return updateUserResult;
		}

		@Override
		public UserListResult getUserList(int currentPage, int pageSize) {
			return AbstractUserApi.getInstance().getUserList(currentPage, pageSize);
		}

		/**
		 * The record is inserted first, and then the first page of up to ten records is read back.
		 * If exactly ten come back, an upload starts: with nine pending, the tenth save triggers
		 * commitUserOperate. A missing user is stored as userId -1 and null content as an empty
		 * string.
		 */
		@Override
		public void saveUserOperate(String behavior, String content, int watchtime) {
			UserBehaviorBean userBehaviorBean = new UserBehaviorBean();
			UserBean user = getCurrentUser();
			userBehaviorBean.versionName = versionName;
			userBehaviorBean.userId = user == null ? -1 : user.userId;
			userBehaviorBean.behavior = behavior;
			userBehaviorBean.content = content == null ? "" : content;
			userBehaviorBean.watchTheTime = watchtime;
			userBehaviorDao.createForDB(userBehaviorBean);
			List<UserBehaviorBean> userBehaviorBeans = userBehaviorDao.queryForDB(1L, (long) DEFAULT_PAGESIZE);
			if(userBehaviorBeans.size() == DEFAULT_PAGESIZE)
			{
				commitUserOperate();
			}
		}

		/**
		 * Uses a watch time of 0.
		 */
		@Override
		public void saveUserOperate(String behavior, String content) {
			saveUserOperate(behavior, content, 0);
		}

		/**
		 * Uses null content, which is stored as "".
		 */
		@Override
		public void saveUserOperate(String behavior) {
			saveUserOperate(behavior, null);
		}

		/**
		 * A pending behavior task is found by parsing each task's id string as TaskInfo JSON and
		 * matching TYPE_USERBEHAVIOR, so repeat calls restart one task rather than queueing more.
		 * Otherwise a new task is built with id and userId -1, INVALID state and an upload param
		 * bean before it is started.
		 */
		@Override
		public void commitUserOperate() {
			
			if(syncTaskHelper != null)
			{
				List<SyncTaskInfo> syncTaskInfos = syncTaskHelper.getAllSyncTaskInfo();
				Gson gson = new Gson();
				SyncTaskInfo syncTaskInfo = null;
				for(SyncTaskInfo i : syncTaskInfos)
				{
					TaskInfo taskId = gson.fromJson(i.id, TaskInfo.class);
					if(taskId.taskType == TaskInfo.TYPE_USERBEHAVIOR)
					{
						syncTaskInfo = i;
						break;
					}
				}
				if(syncTaskInfo == null)
				{
					syncTaskInfo = new SyncTaskInfo();
					TaskInfo taskInfo = new TaskInfo();
					taskInfo.id = -1;
					taskInfo.taskType = TaskInfo.TYPE_USERBEHAVIOR;
					taskInfo.userId = -1;
					syncTaskInfo.id  = new Gson().toJson(taskInfo);
					syncTaskInfo.name = "上传用户行为";
					syncTaskInfo.state = SyncTask.State.INVALID.getValue();
					SubmitUserBehaviorParamBean submitUserBehaviorParamBean = new SubmitUserBehaviorParamBean(getContext());
					syncTaskInfo.setParamBean(submitUserBehaviorParamBean);
				}
				syncTaskHelper.startTask(syncTaskInfo);
			}

		}

		/**
		 * Request bodies for getSecretKey; they are used only through Gson.
		 */
		class GetSecretKeyJsonStr
		{
			public String mobile;
		}
		
		class SendSmsValidationJsonStr
		{
			public String mobile;
			public String secretKey;
		}

		/**
		 * After a successful upload the profile is reloaded so the stored picUrl follows the
		 * server's value.
		 */
		@Override
		public Result uploadFace(String iconPath) {
			Result result = AbstractUserApi.getInstance().uploadFace(getUserId(), iconPath);
			if(result != null && result.resultCode == 0)
			{
				getUserData();
			}
			return result;
		}

		/**
		 * The single listener reacts to any key in this preference file, and the only key written
		 * here is the logout flag. Keeping it in a field matters because SharedPreferences holds
		 * listeners weakly.
		 */
		@Override
		public void registerLoginObserver(final DataSetObserver dataSetObserver) {
			dataSetObservable.registerObserver(dataSetObserver);
			if(onSharedPreferenceChangeListener == null)
			{
				onSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
					
					@Override
					public void onSharedPreferenceChanged(
							SharedPreferences sharedPreferences, String key) {
						dataSetObservable.notifyChanged();
					}
				};
				sharedPreferences.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
			}
		}

		@Override
		public void unregisterLoginObserver(DataSetObserver dataSetObserver) {
			dataSetObservable.unregisterObserver(dataSetObserver);
		}
		
		@Override
		public void registerUserInfoObserver(final DataSetObserver dataSetObserver) {
			dataSetObservable2.registerObserver(dataSetObserver);
			userInfoObserverCount++;
			if(contentObserver == null)
			{
				// new Handler() binds to the calling thread's Looper, so registration must happen
				// on a thread that has one, usually the main thread.
				contentObserver = new ContentObserver(new Handler()) {

					@Override
					public void onChange(boolean selfChange) {
						dataSetObservable2.notifyChanged();
					}
				};
				// Passing true also reports changes to descendant URIs of the user table.
				context.getContentResolver().registerContentObserver(userDao.getUri(), true, contentObserver);
			}
		}

		@Override
		public void unregisterUserInfoObserver(DataSetObserver dataSetObserver) {
			dataSetObservable2.unregisterObserver(dataSetObserver);
			// The count is clamped back to 0 so that extra unregister calls cannot leave it
			// negative and stop later registrations from working.
			if(--userInfoObserverCount <= 0 && contentObserver != null)
			{
				userInfoObserverCount = 0;
				context.getContentResolver().unregisterContentObserver(contentObserver);
				contentObserver = null;
			}
		}

		@Override
		public Result submitFeedback(String suggestionFeedbackContent, String contactPerson) {
			return AbstractUserApi.getInstance().submitFeedback(getUserId(), suggestionFeedbackContent, contactPerson);
		}
		
		@Override
		public FeedbackResult getSuggestionFeedback(int currentPage, int pageSize) {
			// Zero or negative sizes fall back to 10, so a pageSize of 0 requests ten items.
			pageSize = pageSize <= 0 ? DEFAULT_PAGESIZE : pageSize;
			return AbstractUserApi.getInstance().getSuggestionFeedback(getUserId(), currentPage, pageSize);
		}

		@Override
		public AppVersionResult checkAppVersion(String url) {
			return AbstractUserApi.getInstance().checkAppVersion(url);
		}

		/**
		 * Any existing file at destPath is deleted first, even when no sync helper exists, in
		 * which case null is returned. Each call creates a new TYPE_APP task and does not reuse
		 * one already running.
		 */
		@Override
		public SyncTaskInfo downloadAPP(String url, String destPath) {
			new File(destPath).delete();
			SyncTaskInfo syncTaskInfo = null;
			if(syncTaskHelper != null)
			{
				syncTaskInfo = new SyncTaskInfo();
				TaskInfo taskInfo = new TaskInfo();
				taskInfo.id = -1;
				taskInfo.taskType = TaskInfo.TYPE_APP;
				taskInfo.userId = -1;
				syncTaskInfo.id = new Gson().toJson(taskInfo);
				syncTaskInfo.name = "下载“随时学”APP";
				syncTaskInfo.state = SyncTask.State.INVALID.getValue();
				DownloadParamBean resourceDownloadParamBean = new DownloadParamBean(url, destPath);
				syncTaskInfo.setParamBean(resourceDownloadParamBean);
				syncTaskHelper.startTask(syncTaskInfo);
			}
			return syncTaskInfo;
		}

		@Override
		public List<SystemParameter> getSystemParameter() {
			SystemParameterDao systemParameterDao = new SystemParameterDao(context);
			// Reads every stored parameter as a single page of size Integer.MAX_VALUE.
			List<SystemParameter> systemParameters = systemParameterDao.queryForDB(1L, (long) Integer.MAX_VALUE);
			return systemParameters;
		}

	}
}
