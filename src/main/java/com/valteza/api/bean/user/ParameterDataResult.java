/*
 * List response for parameters, with ListResult2 typed with Data. Each Data holds a code, a name,
 * a default value and a current value.
 */
package com.valteza.api.bean.user;

import com.valteza.api.bean.ListResult2;

public class ParameterDataResult extends ListResult2<ParameterDataResult.Data> {
    /**
     * Only takes effect if a superclass makes this class Serializable.
     */
    private static final long serialVersionUID = 1L;

    public static class Data {
        
        public int id;
        public String code;
        public String defaultValue;
        public String name;
        /** 根据具体的参数值作为key取回 */
        public String value;        
    }       
}
