/*
 * Sends the app's user account requests, including secret key, SMS code, login, sign-up, name
 * check, password reset, profile read and update, user listing, operation logging, photo upload,
 * feedback and parameter lookup, and decodes each reply into a result class. Most calls build a
 * request on the shared HttpHelper, add named form variables and finish with get or post. Relative
 * action paths go through getFullUrl, while the version check takes a complete URL. Photo upload
 * skips HttpHelper and posts a multipart form itself. One instance is exposed through getInstance;
 * the constructor stores itself in a static field, so creating the nested implementation is what
 * fills the singleton.
 */
package com.valteza.api.impl;

import com.google.gson.Gson;
import com.valteza.api.UserApi;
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
import com.valteza.comm.net.HttpHelper;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public abstract class AbstractUserApi extends AbstractApi implements UserApi {
	/**
	 * Holds the instance handed out by getInstance; it stays null until the first _UserApi is
	 * constructed.
	 */
	private static UserApi clientApi = null;
	/**
	 * Storing this here is what makes getInstance work, since getInstance only calls new and then
	 * reads the field back; constructing any other subclass would replace the stored instance.
	 */
	protected AbstractUserApi() {
		clientApi=this;
	}

	/**
	 * The concrete implementation of the calls below; it also holds the action paths and form
	 * field names each call sends, so a renamed server field means changing only its constant.
	 */
	static class _UserApi extends AbstractUserApi {
// 获取加密后密钥
		@Override
		public SecretKeyResult getSecretKey(String jsonStr) {
			// Sends the JSON string as one variable on a get, with both cache flags turned off, as
			// the other one-off calls do.
			return HttpHelper
					.getInstance()
					.build(getFullUrl(URL_GETSECRETKEY))
					.addVariable(URL_GETSECRETKEY_JSONSTR, jsonStr)
					.UseCache(false).cache(false).get(SecretKeyResult.class);
		};

		// 短信验证码
		@Override
		public SmsValidationResult sendSmsValidation(String jsonStr, int type) {
			// type is not checked here; it is sent as given next to the JSON payload.
			return HttpHelper
					.getInstance()
					.build(getFullUrl(URL_SENDSMSVALIDATION))
					.addVariable(URL_SENDSMSVALIDATION_JSONSTR, jsonStr)
					.addVariable(URL_SENDSMSVALIDATION_TYPE, type)
					.UseCache(false).cache(false)
					.get(SmsValidationResult.class);
		};

		// 登录接口
		@Override
		public LoginResult login(String username, String password) {
			// Posts the account name and password with caching disabled; the decoded LoginResult
			// is returned as is, with no check here.
			return HttpHelper.getInstance()
					.build(getFullUrl(URL_LOGIN))
					.addVariable(URL_LOGIN_ACCT, username)
					.addVariable(URL_LOGIN_PASSWORD, password).UseCache(false)
					.cache(false).post(LoginResult.class);
		};

		// 注册接口
		@Override
		public SignUpResult signUp(String username, String password,
						String phone, String nickname, String unit, String smsCode) {
			// Adds all six values with no null checks, unlike updateUserData, which skips absent
			// fields.
			return HttpHelper.getInstance().build(getFullUrl(URL_SIGNUP))
					.addVariable(URL_SIGNUP_ACCT, username)
					.addVariable(URL_SIGNUP_PASSWORD, password)
					.addVariable(URL_SIGNUP_MOBILE, phone)
					.addVariable(URL_SIGNUP_NAME, nickname)
					.addVariable(URL_SIGNUP_UNIT, unit)
					.addVariable(URL_SIGNUP_SMSCODE, smsCode).UseCache(false)
					.cache(false).post(SignUpResult.class);
		};

		// 检查名称是否可用
		@Override
		public CheckNameResult checkName(String username) {
			return HttpHelper.getInstance()
					.build(getFullUrl(URL_CHECKNAME))
					.addVariable(URL_CHECKNAME_ACCT, username).UseCache(false)
					.cache(false).get(CheckNameResult.class);
		};

		// 重置密码接口
		@Override
		public ResetPasswordResult resetPassword(String mobile,
						String password, String smsCode) {
			// The user is identified by mobile number rather than account name, sent together with
			// the new password and the SMS code.
			return HttpHelper
					.getInstance()
					.build(getFullUrl(URL_RESETPASSWORD))
					.addVariable(URL_RESETPASSWORD_MOBILE, mobile)
					.addVariable(URL_RESETPASSWORD_PASSWORD, password)
					.addVariable(URL_RESETPASSWORD_SMSCODE, smsCode)
					.UseCache(false).cache(false)
					.post(ResetPasswordResult.class);
		};

		// 取得用户信息接口
		@Override
		public UserDataResult getUserData(int userId) {
			// No cache flags are set here, so this call runs with whatever caching the builder has
			// by default; getUserList, getSuggestionFeedback, checkAppVersion and getParameter do
			// the same.
			return HttpHelper.getInstance()
					.build(getFullUrl(URL_GETUSERDATA))
					.addVariable(URL_GETUSERDATA_ID, userId)
					.get(UserDataResult.class);
		};

		// 修改用户信息接口
		@Override
		public UpdateUserResult updateUserData(int userId, String phone,
							String newPassword, String oldPassword, String nickname,
							int sex, String email, String smsCode) {
			// The id is always sent; every other field is added only when present, so a partial
			// update sends just what changed.
			HttpHelper.Builder builder = HttpHelper.getInstance()
					.build(getFullUrl(URL_UPDATEUSERDATA)).addVariable(URL_UPDATEUSERDATA_ID, userId);
			if (phone != null) {
				builder.addVariable(URL_UPDATEUSERDATA_MOBILE, phone);
			}
			if (newPassword != null) {
				builder.addVariable(URL_UPDATEUSERDATA_NEWPASSWORD,
						newPassword);
			}
			// The old password goes under authUserData.password, while the new one uses
			// authUserData.newPassword.
			if (oldPassword != null) {
				builder.addVariable(URL_UPDATEUSERDATA_PASSWORD, oldPassword);
			}
			if (nickname != null) {
				builder.addVariable(URL_UPDATEUSERDATA_NAME, nickname);
			}
			// sex is an int and cannot be null, so -1 marks it as absent. Example:
			// updateUserData(7, null, null, null, "nick", -1, null, null) posts only
			// authUserData.id=7 and authUserData.name=nick.
			if (sex != -1) {
				builder.addVariable(URL_UPDATEUSERDATA_SEX, sex);
			}
			if (email != null) {
				builder.addVariable(URL_UPDATEUSERDATA_EMIAL, email);
			}
			if (smsCode != null) {
				builder.addVariable(URL_UPDATEUSERDATA_SMSCODE, smsCode);
			}
			return builder.UseCache(false).cache(false)
					.post(UpdateUserResult.class);
		}

		// 分页显示账户接口
		@Override
		public UserListResult getUserList(int page, int pageSize) {
			// page and pageSize are sent as given under the pager names; no range check is made
			// here.
			return HttpHelper.getInstance()
					.build(getFullUrl(URL_GETUSERLIST))
					.addVariable(URL_GETUSERLIST_PAGE, page)
					.addVariable(URL_GETUSERLIST_PAGESIZE, pageSize)
					.get(UserListResult.class);
		}

		// 记录用户操作
		@Override
		public saveUserOperateResult saveUserOperate(String json) {
			// The caller serializes the operation record beforehand, and it is sent as a single
			// jsonStr field.
			return HttpHelper.getInstance()
					.build(getFullUrl(URL_SAVEUSEROPERATE))
					.addVariable(URL_SAVEUSEROPERATE_JSON, json)
					.UseCache(false).cache(false)
					.post(saveUserOperateResult.class);
		};

		// 上传用户照片
		@Override
		public Result uploadFace(int userId, String filePath){
			// Stays null unless the server answers 200 and the body is decoded, so callers see
			// null both for network failures and for any other status code.
			Result result = null;
			// Any failure in building or sending is caught below, printed and turned into a null
			// return; the two narrower catches must come before IOException because both extend
			// it.
			try {
				MultipartEntity mp = new MultipartEntity();
				// The id is turned into text for the form part, so 42 becomes "42".
				mp.addPart(URL_UPLOADFACE_ID, new StringBody(userId+""));
				// FileBody reads the file when the request is written, so a missing path surfaces
				// as an IOException that is caught below and ends in a null return.
				mp.addPart(URL_UPLOADFACE_IMAGE, new FileBody(new File(filePath)));
				HttpPost httpRequest = new HttpPost(getFullUrl(URL_UPLOADFACE));
				httpRequest.setEntity(mp);
				// A fresh DefaultHttpClient is created for each upload, independent of HttpHelper
				// and its settings.
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// Gson decodes the body into the generic Result; a body that is not valid JSON
					// throws Gson's unchecked JsonSyntaxException, which none of the catches below
					// covers.
					String json = EntityUtils.toString(httpResponse.getEntity());
					result=new Gson().fromJson(json, Result.class);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}catch(ClientProtocolException e){
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		// 意见反馈接口
		@Override
		public Result submitFeedback(int userId, String content,
					String contactInformation) {
			// Content and contact are always sent; the user id is added only when it is not -1, so
			// feedback can be submitted with no user attached.
			HttpHelper.Builder builder = HttpHelper
					.getInstance()
					.build(getFullUrl(URL_SUGGESTION))
					.addVariable(URL_SUGGESTION_CONTENT, content)
					.addVariable(URL_SUGGESTION_CONTACT, contactInformation);
			if (userId != -1) {
				builder.addVariable(URL_SUGGESTION_ID, userId);
			}
			return builder.UseCache(false).cache(false).post(Result.class);
		}

		// 取得意见反馈接口
		@Override
		public FeedbackResult getSuggestionFeedback(int userId,
							int currentPage, int pageSize) {
			// Posts the user id and the paging values; unlike submitFeedback, -1 gets no special
			// treatment here.
			return HttpHelper
					.getInstance()
					.build(getFullUrl(URL_GETFEEDBACK))
					.addVariable(URL_GETFEEDBACK_ID, userId)
					.addVariable(URL_GETFEEDBACK_CURRENTPAGE, currentPage)
					.addVariable(URL_GETFEEDBACK_PAGESIZE, pageSize)
					.post(FeedbackResult.class);
		}

		// 检查更新
		@Override
		public AppVersionResult checkAppVersion(String url) {
			// A null url falls back to the built-in version address, and the url goes to build
			// directly rather than through getFullUrl, so a supplied url has to be complete
			// already.
			if (url == null) {
				url = URL_CHECKAPPVERSION;
			}
			return HttpHelper.getInstance().build(url)
					.get(AppVersionResult.class);
		}
//取得参数数据接口
		@Override
		public ParameterDataResult getParameter(String code){
			// Looks up parameter data by code with a post, leaving the cache settings at their
			// defaults.
			return HttpHelper
					.getInstance()
					.build(getFullUrl(URL_GETPARAMETER))
					.addVariable(URL_GETPARAMETER_CODE, code)
					.post(ParameterDataResult.class);
		};

		/**
		 * Each group below pairs an action path, which its call resolves through getFullUrl, with
		 * the form field names that call sends.
		 */
		public static final String URL_GETSECRETKEY = "/mlearning/RsSrvAction!getSecretKey.action";
		public static final String URL_GETSECRETKEY_JSONSTR = "jsonStr";

		public static final String URL_SENDSMSVALIDATION = "/mlearning/RsSrvAction!sendSmsValidation.action";
		public static final String URL_SENDSMSVALIDATION_JSONSTR = "jsonStr";
		public static final String URL_SENDSMSVALIDATION_TYPE = "type";

		public static final String URL_LOGIN = "/mlearning/RsSrvAction!login.action";
		public static final String URL_LOGIN_ACCT = "authUserData.acct";
		public static final String URL_LOGIN_PASSWORD = "authUserData.password";

		public static final String URL_SIGNUP = "/mlearning/RsSrvAction!signUp.action";
		public static final String URL_SIGNUP_ACCT = "authUserData.acct";
		public static final String URL_SIGNUP_PASSWORD = "authUserData.password";
		public static final String URL_SIGNUP_MOBILE = "authUserData.mobile";
		public static final String URL_SIGNUP_NAME = "authUserData.name";
		public static final String URL_SIGNUP_UNIT = "authUserData.unit";
		public static final String URL_SIGNUP_SMSCODE = "smsCode";

		public static final String URL_CHECKNAME = "/mlearning/RsSrvAction!checkNameRepeat.action";
		public static final String URL_CHECKNAME_ACCT = "authUserData.acct";

		public static final String URL_RESETPASSWORD = "/mlearning/RsSrvAction!resetUserPassWord.action";
		public static final String URL_RESETPASSWORD_MOBILE = "authUserData.mobile";
		public static final String URL_RESETPASSWORD_PASSWORD = "authUserData.password";
		public static final String URL_RESETPASSWORD_SMSCODE = "smsCode";

		public static final String URL_GETUSERDATA = "/mlearning/RsSrvAction!getUserData.action";
		public static final String URL_GETUSERDATA_ID = "authUserData.id";

		public static final String URL_UPDATEUSERDATA = "/mlearning/RsSrvAction!updateUserData.action";
		public static final String URL_UPDATEUSERDATA_ID = "authUserData.id";
		public static final String URL_UPDATEUSERDATA_MOBILE = "authUserData.mobile";
		public static final String URL_UPDATEUSERDATA_NEWPASSWORD = "authUserData.newPassword";
		public static final String URL_UPDATEUSERDATA_PASSWORD = "authUserData.password";
		public static final String URL_UPDATEUSERDATA_NAME = "authUserData.name";
		public static final String URL_UPDATEUSERDATA_SEX = "authUserData.sex";
		public static final String URL_UPDATEUSERDATA_EMIAL = "authUserData.email";
		public static final String URL_UPDATEUSERDATA_SMSCODE = "smsCode";

		public static final String URL_GETUSERLIST = "/mlearning/RsSrvAction!getUserInfo.action";
		/**
		 * The same pager.currentPage and pager.pageSize names are used again by the feedback
		 * listing.
		 */
		public static final String URL_GETUSERLIST_PAGE = "pager.currentPage";
		public static final String URL_GETUSERLIST_PAGESIZE = "pager.pageSize";

		public static final String URL_SAVEUSEROPERATE = "/mlearning/RsSrvAction!saveUserOperateAction.action";
		public static final String URL_SAVEUSEROPERATE_JSON = "jsonStr";

	//上传用户照片接口
		public static final String URL_UPLOADFACE = "/mlearning/RsSrvAction!uploadUserPic.action";
		public static final String URL_UPLOADFACE_ID = "authUserData.id";
		public static final String URL_UPLOADFACE_IMAGE = "image";
		
		public static final String URL_SUGGESTION = "/mlearning/RsSrvAction!suggestionFeedback.action";
		public static final String URL_SUGGESTION_ID = "authUserData.id";
		public static final String URL_SUGGESTION_CONTENT = "suggestionFeedbackData.content";
		public static final String URL_SUGGESTION_CONTACT = "suggestionFeedbackData.contactInformation";

		public static final String URL_GETFEEDBACK = "/mlearning/RsSrvAction!getSuggestionFeedback.action";
		public static final String URL_GETFEEDBACK_ID = "authUserData.id";
		public static final String URL_GETFEEDBACK_CURRENTPAGE = "pager.currentPage";
		public static final String URL_GETFEEDBACK_PAGESIZE = "pager.pageSize";

		/**
		 * Unlike the other paths this is a full address, which is why checkAppVersion passes it to
		 * build without getFullUrl.
		 */
		public static final String URL_CHECKAPPVERSION = "https://updates.example/mlearning/uploadVersion.ver";
		
//取得参数数据接口
		public static final String URL_GETPARAMETER = "/mlearning/RsSrvAction!getParameter.action";
		public static final String URL_GETPARAMETER_CODE = "parameterData.code";

	}

	/**
	 * Lazy creation relies on a side effect of the constructor: new _UserApi() stores itself in
	 * clientApi, so the result of the new expression can be dropped.
	 */
	public static UserApi getInstance(){
		if(clientApi == null){
			new _UserApi();
		}
		return clientApi;
	}



}
