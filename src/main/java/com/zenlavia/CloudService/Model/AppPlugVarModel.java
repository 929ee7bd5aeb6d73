package com.zenlavia.CloudService.Model;

/**
 * var为键值对的JSON字符串
 */
public class AppPlugVarModel<T> {
    private T var;

    public T getVar() {
        return var;
    }
}
