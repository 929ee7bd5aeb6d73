/*
 * Response bean for the replies to a news item, where ListResult2 is typed with Data, one per
 * reply.
 */
package com.valteza.api.bean.news;

import com.valteza.api.bean.ListResult2;

public class NewsReplyResult extends ListResult2<NewsReplyResult.Data>{
	public static class Data{
		public String replyMsg;
		public String authUserId;
		public long time;		
		public String authUserName;
		public String authUserPic;
	}
}
