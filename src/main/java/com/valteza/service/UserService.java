package com.valteza.service;

import android.database.DataSetObserver;

import com.valteza.api.bean.Result;
import com.valteza.api.bean.app.AppVersionResult;
import com.valteza.api.bean.feedback.FeedbackResult;
import com.valteza.api.bean.user.CheckNameResult;
import com.valteza.api.bean.user.LoginResult;
import com.valteza.api.bean.user.ResetPasswordResult;
import com.valteza.api.bean.user.SignUpResult;
import com.valteza.api.bean.user.SmsValidationResult;
import com.valteza.api.bean.user.UpdateUserResult;
import com.valteza.api.bean.user.UserDataResult;
import com.valteza.api.bean.user.UserListResult;
import com.valteza.comm.sync.SyncTaskInfo;
import com.valteza.service.bean.user.SystemParameter;
import com.valteza.service.bean.user.UserBean;

import java.util.List;

/**
 * Account, profile, feedback and app version operations, plus locally queued user operations.
 * Operations saved with saveUserOperate wait until commitUserOperate pushes them, which
 * NetListenService does when the network comes back.
 */
public interface UserService {

	/** 保存用户操作, saveType 1 为增加建宽带，2 为减一个宽带 3为赠送学币*/
	public void saveUserOperate(String operateName, String operateId,
			int saveType);

	/** 保存用户操作 */
	public void saveUserOperate(String operateId, String operateName);

	/**
	 * Saves an operation given as a single data string.
	 */
	public void saveUserOperate(String data);

	/** 推送用户操作 */
	public void commitUserOperate();

	/** 用户登录 */
	public LoginResult login(String userName, String password);

	/** 用户注销 */
	public void logout();
	
	/** 返回当前登录用户 */
	public UserBean getCurrentUser();

	/** 获取系统参数更新，不能重复请求 */
	public List<SystemParameter> getSystemParameter();

	/**
	 * 历史用户列表
	 */
	public List<UserBean> getHistoryUserList(int filePickerTempMark, int page);

	/**
	 * 删除历史用户
	 * 
	 * @param user
	 */
	public void deleteHistoryUserList(UserBean user);

	/**
	 * 用户注册
	 * 
	 * @param vertifyCode
	 */
	public SignUpResult signUp(String userName, String accountName,
			String userPass, String phoneNo, String email, String vertifyCode);
	/**
	 * 
	 * 重置密码
	 * 
	 */
	public ResetPasswordResult resetPassword(String userPass, String phoneNo,
			String vertifyCode);

	/**
	 * 发送手机验证码<br>
	 * 
	 * @param toPhoneNo
	 * @param smsValidType
	 */
	public SmsValidationResult sendSmsValidation(String toPhoneNo,
			int smsValidType);

	/**
	 * 检查Name是否可用
	 * 
	 * @param name
	 */
	public CheckNameResult checkName(String name);

	/** 获取用户资料 */
	public UserDataResult getUserData();

	/**
	 * 更新用户资料
	 */
	public UpdateUserResult updateUserData(String name, String nickName,
			String email, String phone, int sex);

	/**
	 * 更新用户资料
	 * 
	 * @param name
	 * @param email
	 * @param position
	 * @param phone
	 * @param sex
	 * @param branch
	 * @param department
	 */
	public UpdateUserResult updateUserData(String name, String email,
			String position, String phone, int sex,
			String branch, String department);

	/** 上传用户头像 */
	public Result uploadFace(String photoUri);

	/**
	 * 用户反馈
	 * 
	 * @param title
	 * @param content
	 */
	public Result submitFeedback(String title, String content);

	/**
	 * 获取反馈
	 * 
	 * @param pageIndex
	 * @param pageSize
	 */
	public FeedbackResult getSuggestionFeedback(int pageIndex, int pageSize);
	
	/**
	 * 用户列表
	 * 
	 * @param page
	 * @param pageSize
	 */
	public UserListResult getUserList(int page, int pageSize);

	/**
	 * 检查APP新版本<br>
	 * clientType[required] 客户端类型 (ANDROID_PHONE/IOS_PHONE/ANDROID_ PAD/IOS_PAD)
	 * fileType[required] 文件类型 (APK/IPA)
	 * 
	 * @param appNewVersion
	 */
	public AppVersionResult checkAppVersion(String appNewVersion);

	/**
	 * 下载APP <br>
	 * fullUrl 全路径 savePath 本地存储路径
	 * 
	 * @param fullUrl
	 * @param savePath
	 */
	public SyncTaskInfo downloadAPP(String fullUrl, String savePath);

	/**
	 * 注册用户登录观察者
	 * @param observer 观察者
	 */
	public void registerLoginObserver(DataSetObserver observer);

	/**
	 * 接触用户登录观察者注册
	 * @param observer
	 */
	public void unregisterLoginObserver(DataSetObserver observer);

	/**
	 * 注册用户数据观察者
	 * @param observer 观察者
	 */
	public void registerUserInfoObserver(DataSetObserver observer);

	/**
	 * 接触用户数据观察者注册
	 * @param observer
	 */
	public void unregisterUserInfoObserver(DataSetObserver observer);

}
