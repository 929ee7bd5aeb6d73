/*
 * List response for courseware comments, with one Data per comment. Each comment also carries the
 * courseware name and image, and its author as this class's own nested User.
 */
package com.valteza.api.bean.resource;

import com.valteza.api.bean.ListResult;

import java.util.List;

public class CoursewareCommentResult extends ListResult {
    private static final long serialVersionUID = 1L;

    public List<Data> data;
    
    public static class Data {
        public String coursewareName;
        public long evaTime;
        // 评论的内容
        public String content;
        // 1-5分
        public int score;
        public int id;
        public String imageFileUrl;
        /**
         * Typed with the nested User below, not CommentListResult.User.
         */
        public User appraiser;
    }
    
    /**
     * Declares the same fields as CommentListResult.User but is a separate type, so a value of one
     * cannot be reused as the other.
     */
    public static class User{
        public int userType;// 0 表示普通用户；1表示VIP用户
        public int id;
        public String mobile;
        public String email;
        public int sex;// 0 表示保密 1表示男 2表示女
        public int studyTime;//已学习时间
        public String name;
        public String fileUrl;
        public String acct;
    }
}
