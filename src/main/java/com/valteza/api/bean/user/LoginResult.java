/*
 * Login response bean that extends no base class, so it carries only these fields.
 */
package com.valteza.api.bean.user;

public class LoginResult {
    public String servicePhone;
    public String sessionId;
    public int totalIntegral;
    public String userId;
    public String userType;
    //登录结果,仅免登录时有
    public String resultString;
}
