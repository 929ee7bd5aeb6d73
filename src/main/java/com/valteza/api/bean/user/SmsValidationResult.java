/*
 * Response bean that returns the mobile number and its SMS code.
 */
package com.valteza.api.bean.user;

import com.valteza.api.bean.Result;

/**
 * 验证有没有该手机号码
 * 
 * 
 */
public class SmsValidationResult extends Result {
    private static final long serialVersionUID = 1L;
    /** 手机号 */
    public String mobile;
    /** 验证码 */
    public String smsCode;

}
