/*
 * Sign-up response bean that extends no base class and returns the new userId.
 */
package com.valteza.api.bean.user;

/**
 * 用户注册返回数据
 * 
 * 
 */
public class SignUpResult {    
    public String resultString;    
    public String userId;
}
