/*
 * Holds a task's parameters as a string map and converts between that map and a flat
 * "key:value;key:value;" string; subclasses turn the stored parameters into the SyncTask that acts
 * on them.
 */
package com.valteza.comm.sync.imp.synctask;

import com.valteza.comm.sync.SyncTask;

import java.util.HashMap;
import java.util.Map;

/** SyncTask参数父类*/
public abstract class ParamBean {

    /** 参数*/
    protected Map<String, String> param = new HashMap<String, String>();

    /** 标准参数解析为Map格式
     * @return 返回this*/
    public ParamBean parse(String param) {
        // Clearing first makes parse replace earlier values rather than merge into them; a null
        // argument leaves the map empty.
        this.param.clear();
        if(param != null) {
            String[] values = param.split(";");
            for (String line : values) {
                int i = line.indexOf(":");
                if(i > 0) {
                    this.param.put(line.substring(0, i), line.substring(i + 1));
                }
            }
        }

        return this;
    }

    /** 将Map格式解析为标准的String参数*/
    @Override
    public String toString() {
        String str = "";
        for(String key : param.keySet()) {
            // Null values are dropped, and pairs come out in HashMap iteration order, which is not
            // fixed.
            if(param.get(key) == null) continue;
            str += key + ":" + param.get(key) + ";";
        }

        return str;
    }

    /** 获取正确的SyncTask*/
    public abstract SyncTask<?> getSyncTask();
}
