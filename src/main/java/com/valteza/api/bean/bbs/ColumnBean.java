/*
 * Forum column entry with descriptive text and integer counters and flags. It also holds a list of
 * Teacher entries for its principals and a tempList of further ColumnBean objects, so columns can
 * nest inside one another.
 */
package com.valteza.api.bean.bbs;

import java.util.List;

public class ColumnBean {
    public int id;
    public String name;
    public String memo;
    public String photoUrl;
    public int parentId;
    public String principal;
    public String code;
    public int isLeaf;
    public int focusNum;
    public int classifyCardCount;
    public int isFocus;
    public String text;
    
    public static class Teacher {
        public int id;
        public String name;
    }
    public List<Teacher> principalInfo;
    
    public List<ColumnBean> tempList;
}
