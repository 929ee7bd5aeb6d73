/*
 * Response bean for the feedback list: ListResult supplies the shared fields and data adds one
 * Data per feedback entry with its reply.
 */
package com.valteza.api.bean.feedback;

import com.valteza.api.bean.ListResult;

import java.util.List;

public class FeedbackResult extends ListResult {
    
    
    public List<Data> data;
    
    public static class Data {
        public long createTime;
        public String replyContent;
        public String content;
        public int id;
        public String replyByName;
    }
    
}
