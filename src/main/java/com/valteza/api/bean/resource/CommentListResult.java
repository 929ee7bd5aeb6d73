/*
 * List response for comments, with one Data per comment. Each Data points to the commenting user
 * through appraiser, typed with this class's own nested User.
 */
package com.valteza.api.bean.resource;

import com.valteza.api.bean.ListResult;

import java.util.List;

public class CommentListResult extends ListResult {
    
    public List<Data> data;
    
    public static class Data {
        /**
         * Typed as CommentListResult.User, which is a different type from
         * CoursewareCommentResult.User.
         */
        public User appraiser;
        public long evaTime;
        public String content;
        public int score;
        public int id;
    }
    
    /**
     * Declares the same fields as CoursewareCommentResult.User, but the two types cannot be
     * assigned to each other.
     */
    public static class User {
        public int userType;// 0 表示普通用户；1表示VIP用户
        public int id;
        public String mobile;
        public String email;
        public int sex;// 0 表示保密 1表示男 2表示女
        public int studyTime;// 已学习时间
        public String name;
        public String fileUrl;
        public String acct;
    }
}
