package org.synebex.advert;

import java.io.IOException;

public class Base64DecodeException extends IOException {
	public Base64DecodeException(String message) {
		super(message);
	}
}
