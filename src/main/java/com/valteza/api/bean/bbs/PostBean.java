/*
 * Forum post bean: author fields, counters, an attachment list, an optional latest reply and two
 * boolean flags.
 */
package com.valteza.api.bean.bbs;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PostBean {
    public int boutique;

    public String userIcon;
    /**
     * With Gson, the dotted JSON keys "createBy.id" and "createBy.name" are matched literally onto
     * these flat fields; a nested createBy object would not fill them.
     */
    @SerializedName("createBy.id")
    public int createBy_id;
    @SerializedName("createBy.name")
    public String createBy_name;
    
    public int id;
    public String title;
    public String content;
    public long createTime;
    public int browseNum;
    public int classifyId;
    public int bbsCardReplyCnt;
    
    // 是否收藏
    public boolean collect;

    public List<AttachBean> attachList;
    
    // 如果有最新回复，会有1条数据，否则为null
    public ReplyBean bbsCardReplyData;
    
    /**
     * Starts as false and keeps that value when the incoming data leaves it out.
     */
    public boolean canModify = false;

}
