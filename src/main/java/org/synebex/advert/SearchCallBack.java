/*
 * Turns the network reply for an app-id search into the caller's AppSearchCallBack result.
 * Transport failures give -2, and a status-0 failure also makes the owner switch protocol. A reply
 * status below BaseMsg.suc, or a body that won't parse, gives -3. A parsed AppQueryModel is
 * delivered with code 0.
 */
package org.synebex.advert;

import android.util.Log;

import com.zenlavia.CloudService.Model.AppQueryModel;
import com.zenlavia.CloudService.SearchApp.AppSearchCallBack;
import com.zenlavia.base.BaseMsg;
import com.zenlavia.base.MSGCallBack;

import java.lang.reflect.Type;

import org.apache.http.Header;

/**
 * 通过AppId查询应用回调函数
 *
 */
class SearchCallBack implements MSGCallBack {

	final AppSearcher owner;
	private final JsonParser jsonHelper;
	private final AppSearchCallBack callback;

	SearchCallBack(AppSearcher owner,JsonParser jsonHelper,
			AppSearchCallBack callback) {
		this.owner = owner;
		this.jsonHelper = jsonHelper;
		this.callback = callback;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, String response) {
		// Only status 0 triggers the protocol switch.
		if(statusCode == 0){
			AppInfoUtils.switchProtocol(owner.context);
		}
		throwable.printStackTrace();
		Log.e("search", "onFailure:" + response);
		callback.onFailure(-2,
				"search An unexpected network error occurred.");

	}

	@Override
	public void onSuccess(BaseMsg msg) {
		// Any status at or above suc counts as success.
		if (msg.getStutes() >= BaseMsg.suc) {
			String result = msg.getMsg();
			
			AppQueryModel model;
			try {
				// The token supplies AppQueryModel<AppModel>, so the parser sees the element type.
				Type type = new SearchResultTypeToken(this).getType();
				model = (AppQueryModel) jsonHelper.fromJson(result, type);
			} catch (Exception e) {
				Log.e("search", "parse error:" + e);
				callback.onFailure(-3, "search response could not be parsed.");
				return;
			}
			callback.onSuccess(0, model);

		} else {
			callback.onFailure(-3, msg.log());
		}

	}

}
