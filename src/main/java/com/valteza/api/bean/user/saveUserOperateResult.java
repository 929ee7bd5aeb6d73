package com.valteza.api.bean.user;

import com.valteza.api.bean.Result;

/**
 * 保存用户操作进度结果。
 * 
 *
 */
public class saveUserOperateResult extends Result {

}
