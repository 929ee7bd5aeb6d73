package com.valteza.api.bean.user;

import com.valteza.api.bean.Result;

/**
 * 
 * 查询用户名返回结果。
 * 
 */
public class CheckNameResult extends Result {

}
