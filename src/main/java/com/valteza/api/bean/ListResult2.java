/*
 * Generic list response that carries its items as a typed list of T, alongside the ListResult
 * count fields.
 */
package com.valteza.api.bean;

import java.util.List;

public class ListResult2<T> extends ListResult {
    private static final long serialVersionUID = 1L;
    
    public List<T> data;
}
