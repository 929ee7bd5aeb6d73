/*
 * Response bean for sending a verification code, which echoes the mobile number.
 */
package com.valteza.api.bean.user;

import com.valteza.api.bean.Result;

/**
 * 发送验证码返回结果
 * 
 * 
 */
public class SecretKeyResult extends Result {
    private static final long serialVersionUID = 1L;
    /** 手机号 */
    public String mobile;
    /** 验证码 重置密码返回此验证码 */
    public String secretKey;
}
