/*
 * Version-check response whose result field is a list of Details entries. Each entry describes one
 * release with an int force-update flag, a version code and name as strings, a remark, a type and
 * a download path.
 */
package com.valteza.api.bean.app;

import com.valteza.api.bean.Result;

import java.io.Serializable;
import java.util.List;

public class AppVersionResult extends Result {
    private static final long serialVersionUID = 1L;
    
    public List<Details> result;
    
    public static class Details implements Serializable {
        private static final long serialVersionUID = 1L;

        public int forceUpdate;
        public String remark;
        public String type;
        public String verionCode;
        public String verionName;
        public String downloadPath;
    }
}
