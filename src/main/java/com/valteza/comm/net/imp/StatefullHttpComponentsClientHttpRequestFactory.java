/*
 * Request factory that hands every request the same HttpContext given at construction, so state
 * kept in that context, such as a cookie store, carries over between requests.
 */
package com.valteza.comm.net.imp;

import java.net.URI;

import org.apache.http.protocol.HttpContext;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;

class StatefullHttpComponentsClientHttpRequestFactory extends HttpComponentsClientHttpRequestFactory {

	private final HttpContext httpContext;

	public StatefullHttpComponentsClientHttpRequestFactory(HttpContext httpContext) {
		this.httpContext = httpContext;
	}

	@Override
	protected HttpContext createHttpContext(HttpMethod httpMethod, URI uri) {
		return this.httpContext;
	}
}
