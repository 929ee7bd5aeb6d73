package com.valteza.api;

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
import com.valteza.api.bean.user.saveUserOperateResult;

/**
 * Contract for user account, feedback and app version calls; each method returns a Result subtype
 * carrying resultCode and msg alongside its payload.
 */
public interface UserApi {
    /**
     * 登录
     * 
     * @param userName 用户名
     * @param userPaw 用户密码
     * @return
     */
    LoginResult login(String userName, String userPaw);

    /**
     * 用户注册
     * @param orgId
     * @param projectId
     * @param userName
     * @param noId
     * @param userPaw
     * @param parUserPaw
     * @return
     */
    SignUpResult signUp(String orgId, String projectId, String userName, String noId, String userPaw, String parUserPaw);
    
    /**
     * 查询帐号是否已注册
     * @param noId 用户名
     * @return
     */
    CheckNameResult checkName(String noId);
    /**
     * 保存用户操作记录
     * @param msg
     * @return
     */
    saveUserOperateResult saveUserOperate(String msg);
    
    /**
     * 获取手机验证码
     * @param mobile 手机号码
     * @param businessId 业务id(1-注册 2-忘记密码)
     */
    SmsValidationResult sendSmsValidation(String mobile , int businessId);

    /**
     * 重置密码
     * @param userId 用户id
     * @param secretKey 密钥
     * @param newPassword 用户新密码
     * @return
     */
    ResetPasswordResult resetPassword(String userId, String secretKey, String newPassword);

    /**
     * 获取用户帐号密钥
     * @param noId 用户帐号
     * @return
     */
    SecretKeyResult getSecretKey(String noId);

    /**
     * 获取用户基本信息
     * 
     * @param userId 用户ID
     * @return
     */
    UserDataResult getUserData(int userId);
    
    /**
     * 编辑用户基本信息
     * @param userId 用户id
     * @param phone 手机号
     * @param newPassword 新密码
     * @param oldPassword 旧密码
     * @param nickname 昵称
     * @param sex 用户性别
     * @param email 邮箱
     * @param smsCode 短信验证码
     * @return
     */
    UpdateUserResult updateUserData(int userId, String phone, String newPassword, String oldPassword,
    		String nickname, int sex, String email, String smsCode);
    
    /**
     * 获取参数参数设置时获取参数信息
     * @param version 版本号
     * @return
     */
    ParameterDataResult getParameter(String version);
    
    /**
     * 获取用户列表
     * @param pageSize
     * @param pageCount
     * @return
     */
    UserListResult getUserList(int pageSize, int pageCount);
    
    /**
     * 提交用户反馈
     * @param userId 用户id
     * @param feedbackContent 反馈内容
     * @param feedbackCategory 反馈类型(1-服务改进,2-功能改进,3-软件bug反馈)
     * @return
     */
    Result submitFeedback(int userId, String feedbackContent, String feedbackCategory);
    
    /**
     * 获取所有的反馈
     * @param userId 用户id
     * @param pageSize 每页条数
     * @param pageCount 当前页
     * @return
     */
    FeedbackResult getSuggestionFeedback(int userId, int pageSize, int pageCount);
    
    /**
     * 检测App版本
     * @param versionNum
     * @return
     */
    AppVersionResult checkAppVersion(String versionNum);
    
    /**
     * 上传用户人脸
     * @param userId 用户id
     * @param userFace 人脸
     * @return
     */
    Result uploadFace(int userId, String userFace);
}
