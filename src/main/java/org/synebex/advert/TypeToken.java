package org.synebex.advert;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Subclassed as TypeToken<X>, it captures the type X at run time.
 */
public class TypeToken<T> {
	private final Type type;

	protected TypeToken() {
		type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
	}

	public Type getType() {
		return type;
	}
}
