/*
 * Describes a sync task by id, user and task type. parse decodes it from the JSON string held in
 * SyncTaskInfo.id, and the TYPE_ constants give the task kinds.
 */
package com.valteza.service.synctask.paramBean;

import com.google.gson.Gson;
import com.valteza.comm.sync.SyncTaskInfo;

public class TaskInfo {
	public int id;
	public int userId;
	public int taskType;
	
	
	/**
	 * One shared Gson instance serves every parse call.
	 */
	static Gson gson=new Gson();
	public static int TYPE_UNKNOW=-1;
	public static int TYPE_APP=0;		//应用
	public static int TYPE_COURSEWARE =1;  //课件下载
	public static int TYPE_BOOK =2;  //书籍下载
	public static int TYPE_EXAM =3;  //考试交卷
	public static int TYPE_USERBEHAVIOR =4;  //用户行为统计
	public static TaskInfo parse(SyncTaskInfo syncTaskInfo){
		return gson.fromJson(syncTaskInfo.id, TaskInfo.class);
	}
}
