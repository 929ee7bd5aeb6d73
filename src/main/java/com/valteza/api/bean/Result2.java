/*
 * Single-object response that adds one data field of type T to the common result fields.
 */
package com.valteza.api.bean;

public class Result2<T> extends Result {
    private static final long serialVersionUID = 1L;
    
    public T data;
}
