/*
 * Serializable attachment entry whose fields default to id -1 and empty strings, so a bean left
 * unfilled has no null strings.
 */
package com.valteza.api.bean.bbs;

import java.io.Serializable;

public class AttachBean implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public int id = -1;
    public String name = "";
    public String type = "";
    public String url = "";
}
