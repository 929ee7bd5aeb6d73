package com.valteza.api.impl;

/**
 * Api实现类的父类
 * 
 * 
 */
public abstract class AbstractApi {  
    
    /**
     * Shared by all Api instances; must be set before any getFullUrl call.
     */
    static String host;
    
    /**
     * 设置Api接口的服务器地址前缀
     * @param host 如 http://host/cs/
     */
    public static void setHost(String host){
        AbstractApi.host = host;
    }
    
    /**
     * 获取Api接口的服务器地址前缀
     * @return
     */
    public static String getHost(){
        return host;
    }

    /**
     * 获取完整的URL
     * @param url
     * @return
     */
    public String getFullUrl(String url) {
        return url.startsWith("http://") ? url : getHost() + url;
    }
}
