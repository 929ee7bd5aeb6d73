/*
 * Reports a decoded JSON map on success, or failure either as HTTP details or as a plain code and
 * message.
 */
package com.zenlavia.AdsPlug.RegisterService;

import java.util.Map;

import org.apache.http.Header;

public interface VarCallBack {
    void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString);
    void onSuccess(Map decodeJson);
    void onFailure(int stateCode, String message);
}
