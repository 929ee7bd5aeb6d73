/*
 * Forum reply bean. Most strings default to empty, replyPeople to -1 and attachList to an empty
 * ArrayList, so these fields are not null when left unset; replyPeopleIcon has no default.
 */
package com.valteza.api.bean.bbs;

import java.util.ArrayList;
import java.util.List;

public class ReplyBean {
    public long replyTime;
    public String replyPeopleIcon;
    public String replyPeopleName="";
    public String replyContent="";
    
    public int replyPeople=-1;
   
    public String attrIds="";
    public List<AttachBean> attachList = new ArrayList<AttachBean>();
    
    
}
