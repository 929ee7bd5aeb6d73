package org.synebex.advert;

/**
 * The kinds of token a JsonReader can be at (the same as Gson's).
 */
public enum JsonToken {
	BEGIN_ARRAY, END_ARRAY, BEGIN_OBJECT, END_OBJECT, NAME, STRING, NUMBER, BOOLEAN, NULL, END_DOCUMENT
}
