/*
 * RestTemplate that keeps cookies across requests by putting one cookie store into one shared HTTP
 * context. It installs a request factory that passes that context to every request. The store and
 * the context are exposed so callers can read or seed cookies.
 */
package com.valteza.comm.net.imp;

import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

public class StatefullRestTemplate extends RestTemplate {

	private final CookieStore cookieStore = new BasicCookieStore();
	private final HttpContext httpContext = new BasicHttpContext();
	private final ClientHttpRequestFactory clientHttpRequestFactory;

	public StatefullRestTemplate() {
		// The store is attached before the factory is built, so the first request already uses it.
		httpContext.setAttribute(ClientContext.COOKIE_STORE, getCookieStore());
		clientHttpRequestFactory = new StatefullHttpComponentsClientHttpRequestFactory(httpContext);
		super.setRequestFactory(clientHttpRequestFactory);
	}

	public CookieStore getCookieStore() {
		return cookieStore;
	}

	public HttpContext getHttpContext() {
		return httpContext;
	}
}
