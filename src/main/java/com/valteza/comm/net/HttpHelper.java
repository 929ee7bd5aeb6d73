/*
 * Abstract HTTP client singleton that sends GET and POST requests and converts each response to a
 * requested type, in cached and uncached variants. A fluent Builder collects the URL, variables
 * and a cache flag before a get or post. The most recently constructed subclass is the one
 * getInstance returns, and it returns null until one is built.
 */
package com.valteza.comm.net;

import java.util.Map;

public abstract class HttpHelper {
	public static interface NetworkInformationTips{
		/**
		 * The only tip code defined here, passed to networkInformationTip.
		 */
		public final static int CANNOT_CONNECT_TO_SERVER = 1;
		public void networkInformationTip(int tipType);
	}

	private static HttpHelper httpHelper = null;

	public static HttpHelper getInstance() {
		return httpHelper;
	}

	/**
	 * Each new instance registers itself as the shared one, so constructing a second subclass
	 * replaces the first.
	 */
	protected HttpHelper(){
		httpHelper = this;
	}

	public abstract void setNetworkInformationTips(NetworkInformationTips networkInformationTips);
	public abstract NetworkInformationTips getNetworkInformationTips();
	public abstract <T> T   getForObject(String url,Class<T> responseType,Map<String, ?> urlVariables);
	public abstract <T> T   getForObjectNoCache(String url,Class<T> responseType,Map<String, ?> urlVariables);
	public abstract <T> T   postForObject(String url,Object request,Class<T> responseType,Map<String, ?> uriVariables);
	public abstract <T> T   postForObjectNoCache(String url,Object request,Class<T> responseType,Map<String, ?> uriVariables);

	/**
	 * Each setter returns a Builder so calls can chain. Calling get or post sends the request.
	 */
	public static interface Builder{
		public Builder UseCache(boolean useCache);
		public Builder addVariable(String key,String value);
		public Builder addVariable(String key,double value);
		public Builder addVariable(String key,float value);
		public Builder addVariable(String key,long value);
		public Builder addVariable(String key,int value);
		public Builder addVariable(String key,boolean value);
		public Builder setUrl(String url);
		public Builder cache(boolean cache);
		public <T> T get(Class<T> responseType);
		public <T> T post(Class<T> responseType);
	}
	public abstract Builder build(String url);
}
