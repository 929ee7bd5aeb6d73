package com.zenlavia.base;

/**
 * 服务器应答：{"stutes":状态,"msg":内容}，stutes小于0为失败
 */
public class BaseMsg {
    public static final int suc = 0;
    private int stutes;
    private String msg;

    public int getStutes() {
        return stutes;
    }

    public String getMsg() {
        return msg;
    }

    public String log() {
        return "stutes:" + stutes + " msg:" + msg;
    }
}
