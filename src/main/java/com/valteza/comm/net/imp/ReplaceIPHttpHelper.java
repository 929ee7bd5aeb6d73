/*
 * SimpleHttpHelper that sends plain-http requests to an IP address instead of a host name. It uses
 * the address stored in SharedPreferences, or else one from a DNS lookup. hostIsIP sets the host
 * field, and updateUrl calls it first, so the GET and POST overrides read host only after
 * updateUrl has run. When the first request returns null, the host is resolved again, and if the
 * address changed it is saved and the request is retried once. Exceptions from URL parsing or DNS
 * are printed, and null is returned.
 */
package com.valteza.comm.net.imp;

import android.content.Context;
import android.content.SharedPreferences;

import com.valteza.comm.cache.imp.SimpleDiscCache;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Map;

public class ReplaceIPHttpHelper extends SimpleHttpHelper{

	/**
	 * Host of the last URL passed to hostIsIP, shared across calls on this instance.
	 */
	private String host;
	
	private Context mContext;
	
	public ReplaceIPHttpHelper(SimpleDiscCache<String> discCache,Context context){
		super(discCache);
		mContext = context;
	}
	
	@Override
	public <T> T getForObjectNoCache(String url, Class<T> responseType, Map<String, ?> urlVariables) {
		T t = null;
		try {
			t = super.getForObjectNoCache(updateUrl(url), responseType, urlVariables);
			// A null result is taken as a failed request and starts the re-resolve path.
			if(t == null){
				if(host != null && !"".equals(host)){
					
					String beforeIp = getIp(host);
					String currentIp = InetAddress.getByName(host).getHostAddress();
					
					// Retries only when DNS gives a different address. With nothing saved,
					// beforeIp is "", so any address found counts as new.
					if(currentIp != null && !"".equals(currentIp) && !beforeIp.equals(currentIp)){
						
						saveIp(host, currentIp);
						
						// Starts again from the caller's original URL, not the rewritten one, and
						// swaps in the fresh address.
						url = url.replaceAll(host, currentIp);
						t = super.getForObjectNoCache(url, responseType, urlVariables);
					}
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return t;
	}
	
	@Override
	public <T> T postForObjectNoCache(String url, Object request, Class<T> responseType, Map<String, ?> uriVariables) {
		T t = null;
		try {
			// Same flow as the GET override: rewrite, try, then re-resolve and retry once if the
			// result is null.
			t = super.postForObjectNoCache(updateUrl(url), request, responseType, uriVariables);
			if(t == null){
				if(host != null && !"".equals(host)){
					
					String beforeIp = getIp(host);
					String currentIp = InetAddress.getByName(host).getHostAddress();
					
					if(currentIp != null && !"".equals(currentIp) && !beforeIp.equals(currentIp)){
						
						saveIp(host, currentIp);
						
						url = url.replaceAll(host, currentIp);
						t = super.postForObjectNoCache(url, request, responseType, uriVariables);
					}
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return t;
	}

	/**
	 * 刷新域名与ip的替换
	 * @param url
	 * @return
	 * @throws MalformedURLException
	 * @throws UnknownHostException
	 */
	private String updateUrl(String url) throws MalformedURLException, UnknownHostException{
		// Only http URLs with a named host are rewritten. Https, empty and other URLs pass through
		// unchanged.
		if(!hostIsIP(url)){
			String ip = getIp(host);
			if(ip != null && !"".equals(ip)){
				url = url.replaceAll(host, ip);
			}else{
				ip = InetAddress.getByName(host).getHostAddress();
				if(ip != null && !"".equals(ip)){
					saveIp(host, ip);
					url = url.replaceAll(host, ip);
				}
			}
		}
		
		return url;
	}
	
	/**
	 * 判断域名是否是ip
	 * @param url 请求的地址
	 * @return 为ip返回true
	 * @throws MalformedURLException 
	 */
	private boolean hostIsIP(String url) throws MalformedURLException{
		boolean isIp = true;
		if(url != null && !"".equals(url)){
			if(url.startsWith("http://")){
				URL URLDomain = new URL(url);
				host = URLDomain.getHost();
				if(isIP(host)){
					isIp = true;
				}else{
					isIp = false;
				}
			}
			// An https URL is reported as an IP whatever its host, so it is never rewritten.
			if(url.startsWith("https://")){
				// https://可以直接用域名访问
				isIp = true;
			}
		}
		return isIp;
	}
	  public boolean isIP(String IP){//判断是否是一个IP   
	         boolean b = false;   
	         IP = clearBlank(IP);  
	         if (IP.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}")) {   
	             String s[] = IP.split("\\.");   
	             if (Integer.parseInt(s[0]) < 255)   
	                 if (Integer.parseInt(s[1]) < 255)   
	                     if (Integer.parseInt(s[2]) < 255)   
	                         if (Integer.parseInt(s[3]) < 255)   
	                             b = true;   
	         }   
	         else{    
	             b = false;   
	         }  
	         return b;   
	     }  
	     public String clearBlank(String IP){  
	         // Strips leading and then trailing spaces. Each trim also removes other whitespace at
	         // both ends.
	         while (IP.startsWith(" ")) {  
	             IP = IP.substring(1, IP.length()).trim();  
	         }  
	         while (IP.endsWith(" ")) {  
	             IP = IP.substring(0, IP.length()-1).trim();  
	         }  
	         return IP;  
	     }
	
	private void saveIp(String domain,String ip){
		// One preference file per runtime class, with the domain as key. commit writes
		// synchronously before returning.
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(getClass().toString(), Context.MODE_PRIVATE);
		sharedPreferences.edit().putString(domain, ip).commit();
	}
	
	private String getIp(String domain){
		// Returns "" when no address is saved, which callers treat as no address.
		return mContext.getSharedPreferences(getClass().toString(), Context.MODE_PRIVATE).getString(domain, "");
	}
}
