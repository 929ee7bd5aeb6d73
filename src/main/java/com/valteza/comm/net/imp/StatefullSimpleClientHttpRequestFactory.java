/*
 * Request factory on the JDK URL-connection base that takes an HttpContext at construction and
 * keeps it in a final field; createRequest returns the request built by the parent factory as it
 * is.
 */
package com.valteza.comm.net.imp;

import java.io.IOException;
import java.net.URI;

import org.apache.http.protocol.HttpContext;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpRequest;
import org.springframework.http.client.SimpleClientHttpRequestFactory;

class StatefullSimpleClientHttpRequestFactory extends SimpleClientHttpRequestFactory {

	private final HttpContext httpContext;

	public StatefullSimpleClientHttpRequestFactory(HttpContext httpContext) {
		this.httpContext = httpContext;
	}

	@Override
	public ClientHttpRequest createRequest(URI uri, HttpMethod httpMethod) throws IOException {
		ClientHttpRequest request = super.createRequest(uri, httpMethod);
		return request;
	}
}
