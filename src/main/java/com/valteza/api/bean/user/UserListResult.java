/*
 * List response for users, with one Data per user.
 */
package com.valteza.api.bean.user;

import com.valteza.api.bean.ListResult;

import java.util.List;

public class UserListResult extends ListResult {
    public List<Data> data;
    
    /**
     * The fields are package-private, so only code in com.valteza.api.bean.user can read them
     * directly.
     */
    public static class Data {    	
        String email;
        String fileUrl;
        int sex;
        String mobile;
        String name;
        String acct;
        int id;
        int studyTime;
        int userType;
    }
}
