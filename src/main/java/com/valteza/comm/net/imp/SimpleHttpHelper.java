/*
 * Wraps a Spring RestTemplate and falls back to cached responses when a request fails. Each
 * request first checks that the host resolves within one second, then calls the template. A
 * non-null result is stored as JSON in a memory cache and a disk cache under an MD5 key built from
 * the URL and variable values; a null result is replaced by the cached copy read back through
 * Gson. The inner builder assembles a GET query or POST form from named variables and switches
 * writing and reading the cache per request. One Gson instance serves the converter, the cache and
 * the logs, and setGson keeps them in step.
 */
package com.valteza.comm.net.imp;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valteza.comm.cache.imp.SimpleDiscCache;
import com.valteza.comm.cache.imp.SimpleMemoryCache;
import com.valteza.comm.net.HttpHelper;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.MediaType;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class SimpleHttpHelper extends HttpHelper {

	/**
	 * Passed for builder POSTs, whose variables travel in the form body, so no URI placeholders
	 * are expanded.
	 */
	@SuppressWarnings("rawtypes")
	static final Map<String, ?> EMPTY_MAP = new HashMap<String, Object>(0);
	
	private Logger logger = LoggerFactory.getLogger(getClass());
	
	// restTemplate
	private RestTemplate restTemplate;
	
	// Cache
	SimpleMemoryCache<String> memoryCache = new SimpleMemoryCache<String>();
	/**
	 * Must be non-null: getCache and putCache use it without a check.
	 */
	SimpleDiscCache<String> discCache;
	
	// MessageConverter
	private FormHttpMessageConverter formHttpMessageConverter;
	private GsonHttpMessageConverter gsonHttpMessageConverter;
	
	/**
	 * Setting the excluded modifiers replaces Gson's default of static plus transient, so
	 * transient fields are serialized here.
	 */
	Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC).create();
	
	/**
	 * Turns the joined cache key into a fixed-length hash usable as a file name.
	 */
	Md5FileNameGenerator md5FileNameGenerator = new Md5FileNameGenerator();
	
	
	public SimpleHttpHelper(SimpleDiscCache<String> discCache) {
		this.discCache = discCache;
		this.restTemplate = new StatefullRestTemplate();
		// StatefullRestTemplate installs an HttpComponents factory, so the first branch applies: 1
		// s to connect, 120 s to read.
		if(restTemplate.getRequestFactory() instanceof HttpComponentsClientHttpRequestFactory){
			((HttpComponentsClientHttpRequestFactory)restTemplate.getRequestFactory()).setConnectTimeout(1000);
			((HttpComponentsClientHttpRequestFactory)restTemplate.getRequestFactory()).setReadTimeout(120000);
		}else if (restTemplate.getRequestFactory() instanceof SimpleClientHttpRequestFactory) {
			((SimpleClientHttpRequestFactory)restTemplate.getRequestFactory()).setConnectTimeout(1000);
			((SimpleClientHttpRequestFactory)restTemplate.getRequestFactory()).setReadTimeout(120000);
		}
		
		//添加字符串转换器
		restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
	
		//添加多个参数拼接器
		formHttpMessageConverter = new FormHttpMessageConverter();
		// These converters are appended after the template's defaults, which are consulted first
		// when choosing one.
		restTemplate.getMessageConverters().add(formHttpMessageConverter);
		
		gsonHttpMessageConverter = new GsonHttpMessageConverter(true);
		// Accepting every media type lets JSON bodies be read even when the server labels them
		// otherwise.
		gsonHttpMessageConverter.setSupportedMediaTypes(Collections.singletonList(MediaType.ALL));
		gsonHttpMessageConverter.setGson(gson);
		
		restTemplate.getMessageConverters().add(gsonHttpMessageConverter);
		
	}


	private String getString(String url, Map<String,?> urlVariables) {
		String s = url;
		if(urlVariables != null){
			Iterator<String> i = urlVariables.keySet().iterator();
			while(i.hasNext()){
				String key = i.next();
				Object value = urlVariables.get(key);
				s = s.replaceAll("\\{"+key+"\\}", Matcher.quoteReplacement(value.toString()));
			}
			return s;
		}else{
			return s;
		}
	}

	/**
	 * <String,?> 表单名,表单值
	 */
	@Override
	public <T> T getForObject(String url,  Class<T> responseType, Map<String,?> urlVariables) {
		// Tries the network first; a fresh result refreshes the cache, while a null result falls
		// back to it.
		T t = getForObjectNoCache(url, responseType, urlVariables);
		if(t == null){
			t = getCache(url, responseType, urlVariables);
			if(t != null){
				logger.debug("get请求失败:"+getString(url, urlVariables)+";读取缓存:"+gson.toJson(t));
			}else{
				logger.debug("get请求失败:"+getString(url, urlVariables)+";无缓存");
			}
		}else{
			putCache(url, t, urlVariables);
		}
		return t;
	}
	
	@Override
	public <T> T postForObject(String url, Object request,
			Class<T> responseType, Map<String,?> uriVariables) {
		T t = postForObjectNoCache(url, request, responseType, uriVariables);
		if(t == null){
			// The cache key comes from the URL and uriVariables only, so the request body does not
			// affect which entry is used.
			t = getCache(url, responseType, uriVariables);
			if(t != null){
				logger.debug("post请求失败:"+getString(url, uriVariables)+";读取缓存:"+gson.toJson(t));
			}else{
				logger.debug("post请求失败:"+getString(url, uriVariables)+";无缓存");
			}
		}else{
			putCache(url, t, uriVariables);
		}
		return t;
	}

	@Override
	public <T> T getForObjectNoCache(String url, Class<T> responseType,
			Map<String,?> urlVariables) {
		T t = null;
		// An unresolvable host returns null without calling the template, which sends the caching
		// callers to the cache.
		if(!validIp(url)){
			return t;
		}
		try {
			t = restTemplate.getForObject(url,responseType, urlVariables);
			logger.debug("get请求:"+getString(url, urlVariables)+";返回:"+gson.toJson(t));
		} catch (Exception e) {
			e.printStackTrace();
			logger.debug("get请求:"+getString(url, urlVariables)+";抛异常");
		}
		// Called with the result even when it is null.
		responseHandle(t);
		return t;
	}
	
	@Override
	public <T> T postForObjectNoCache(String url, Object request,
			Class<T> responseType, Map<String,?> uriVariables) {
		T t = null;
		if(!validIp(url)){
			return t;
		}
		try {
			t = restTemplate.postForObject(url, request, responseType, uriVariables);
			logger.debug("post请求:"+getString(url, uriVariables)+";返回:"+gson.toJson(t));
		} catch (Exception e) {
			e.printStackTrace();
			logger.debug("get请求:"+getString(url, uriVariables)+";抛异常");
		}
		responseHandle(t);
		return t;
	}

	
	private String getKey(String url, Map<String,?> urlVariables) {
		String key = url+";";
		for(Object o : urlVariables.values()){
			key +=o.toString()+";";
		}
		return md5FileNameGenerator.generate(key);
	}
	/**
	 * 读取缓存
	 */
	private <T> T getCache(String url, Class<T> responseType, Map<String,?> urlVariables) {
		// Memory is tried first and disk only when memory has nothing or an empty string; Gson
		// turns a null string into a null result.
		String response = memoryCache.getCache(getKey(url, urlVariables));
		if(null == response || "".equals(response)){
			response = discCache.getCache(getKey(url, urlVariables));
		}
		return gson.fromJson(response, responseType);
	}
	
	/**
	 * 存入缓存
	 */
	private void putCache(String url, Object response, Map<String,?> urlVariables) {
		// Both caches receive the same JSON under the same key.
		memoryCache.updateCache(getKey(url, urlVariables), gson.toJson(response));
		discCache.updateCache(getKey(url, urlVariables), gson.toJson(response));
	}

	/**
	 * Optional callback; builder requests notify it with code 1 when the network call returns
	 * null.
	 */
	private HttpHelper.NetworkInformationTips informationTips;
	
	public void setNetworkInformationTips(HttpHelper.NetworkInformationTips networkInformationTips) {
		this.informationTips = networkInformationTips;
	}
	
	public HttpHelper.NetworkInformationTips getNetworkInformationTips(){
		return informationTips;
	}
	
	
	public Gson getGson() {
		return gson;
	}

	/**
	 * The converter is updated too, so responses and cache entries use the same Gson.
	 */
	public void setGson(Gson gson) {
		this.gson = gson;
		gsonHttpMessageConverter.setGson(gson);
	}


	/**
	 * Hook that does nothing here; both NoCache methods call it after each request.
	 */
	public void responseHandle(Object response){
	}


	/**
	 * Resolves the host on a new thread and waits at most 1000 ms. A timeout, an interruption or a
	 * failure such as a malformed URL or an unknown host leaves ip null and returns false. The
	 * thread is not stopped after a timeout.
	 */
	private boolean validIp(final String url) {
		FutureTask<String> futureTask = new FutureTask<String>(new Callable<String>() {
			@Override
			public String call() throws Exception {
				InetAddress ia = InetAddress.getByName(new URL(url).getHost());
				String ip = ia.getHostAddress();
				System.out.println(ip);
				return ip;
			}
		});
		new Thread(futureTask).start();
		String ip = null;
		try {
			ip = futureTask.get(1000, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		}
		return ip != null;
	}


	/**
	 * Per-request state: cache controls storing a fresh result and useCache controls falling back
	 * to a stored one, both true by default. Variables are kept in a HashMap, so their order is
	 * not the insertion order.
	 */
	class _Builder implements Builder{
		String url;
		boolean cache = true;
		boolean useCache = true;
		Map<String,String> urlVariables = new HashMap<String,String>();
		@Override
		public Builder setUrl(String url) {
			this.url = url;
			return this;
		}

		@Override
		public Builder addVariable(String name, String value) {
			// Null string values are skipped, so they appear neither in the query nor in the cache
			// key.
			if(value != null){
				this.urlVariables.put(name, value);
			}
			return this;
		}

		@Override
		public Builder addVariable(String name, int value) {
			this.urlVariables.put(name, String.valueOf(value));
			return this;
		}

		@Override
		public Builder addVariable(String name, long value) {
			this.urlVariables.put(name, String.valueOf(value));
			return this;
		}

		@Override
		public Builder addVariable(String name, float value) {
			this.urlVariables.put(name, String.valueOf(value));
			return this;
		}

		@Override
		public Builder addVariable(String name, double value) {
			this.urlVariables.put(name, String.valueOf(value));
			return this;
		}

		@Override
		public Builder addVariable(String name, boolean value) {
			this.urlVariables.put(name, String.valueOf(value));
			return this;
		}
		
		@Override
		public Builder cache(boolean cache) {
			this.cache = cache;
			return this;
		}
		
		@Override
		public Builder UseCache(boolean useCache) {
			this.useCache = useCache;
			return this;
		}

		@Override
		public <T> T get(Class<T> responseType) {
			// The query is built as a template and RestTemplate fills it from urlVariables; the
			// cache key uses the template URL plus the values.
			String url = makeUpUrl();
			T t = SimpleHttpHelper.this.getForObjectNoCache(url, responseType, urlVariables);
			if(t == null){
				if(informationTips != null)informationTips.networkInformationTip(1);//请求失败
				if(useCache){
					t = getCache(url, responseType, urlVariables);
					if(t != null){
						logger.debug("get请求失败:"+getString(url, urlVariables)+";读取缓存:"+gson.toJson(t));
					}else{
						logger.debug("get请求失败:"+getString(url, urlVariables)+";无缓存");
					}
				}
			}else{
				if(cache){
					putCache(url, t, urlVariables);
				}
			}
			return t;
		}

		@SuppressWarnings("unchecked")
		@Override
		public <T> T post(Class<T> responseType) {
			String url = this.url;
			// POST sends the variables as a form body rather than in the URL.
			MultiValueMap<String, String> request = new LinkedMultiValueMap<String, String>();
			if(urlVariables.size() > 0){
				for(String key : urlVariables.keySet()){
					String value = urlVariables.get(key);
					request.add(key, value);
				}
			}
			T t = postForObjectNoCache(url, request, responseType, EMPTY_MAP);
			if(t == null){
				if(informationTips != null)informationTips.networkInformationTip(1);//请求失败
				if(useCache){
					t = getCache(url, responseType, urlVariables);
					if(t != null){
						logger.debug("post请求失败:"+getString(url, urlVariables)+";读取缓存:"+gson.toJson(t));
					}else{
						logger.debug("post请求失败:"+getString(url, urlVariables)+";无缓存");
					}
				}
			}else{
				if(cache){
					putCache(url, t, urlVariables);
				}
			}
			return t;
		}
		
		private String makeUpUrl(){
			String url = this.url;
			if(urlVariables.size() > 0){
				url += "?";
				for(String key : urlVariables.keySet()){
					url += key+"={"+key+"}&";
				}
				url = url.substring(0, url.length()-1);
				return url;
			}else{
				return url;
			}
		}
	};


	@Override
	public Builder build(String url) {
		// Each call returns a new builder, so variables never carry over between requests.
		return new _Builder().setUrl(url);
	}

}
