/*
 * Base for list responses: adds four integer count fields to the common result code, message and
 * access flag.
 */
package com.valteza.api.bean;

public class ListResult extends Result {
    private static final long serialVersionUID = 1L;
    
    public int dataCount;
    public int pageCount;
    public int pagerCount;
    public int count;
}
