/*
 * Handles JPush broadcasts, telling registration, custom messages, received and opened
 * notifications, rich-push callbacks and connection changes apart by the intent action in
 * onReceive. A custom message is rebroadcast with all its extras under a relay action. A received
 * notification has its JSON extras parsed and, through setData, is stored as a PushMessageBean
 * keyed by its notification id. When the user opens that notification, openNotification looks the
 * bean up again by that id and starts MainActivity with the saved type and id as extras, so the
 * store step has to happen before the open step.
 */
package com.valteza.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.valteza.MyApplication;
import com.valteza.activity.MainActivity;
import com.valteza.service.bean.push.PushMessageBean;
import com.valteza.service.impl.AbstractPushMessageService;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ValtezaJpushReceiver extends BroadcastReceiver {
	/**
	 * Extra keys put on the intents that start MainActivity.
	 */
	public static final String TYPE="type";
	public static final String COURSEWAREID="coursewareId";
	public static final String BOOKID="bookId";
	private final String TAG = "ValtezaJpushReceiver";
	private AbstractPushMessageService pushMessageService;
	private Context mContext;
	/**
	 * Type codes as they appear, in decimal, in the type field of the notification extras; setData
	 * stores only types above zero.
	 */
	public static final int COURSEWAREUPDATE = 1;
	public static final int MESSAGE = 2;
	public static final int BOOKUPDATE = 3;//书籍更新
	
	/**
	 * Set for each received notification and copied into the stored bean by setData.
	 */
	private int notifactionId;
	/**
	 * -1 means no type parsed; setData keeps the earlier value when the type string is empty.
	 */
	private int pushType=-1;
	private int coursewareId=-1;
	public static void setAliasAndTags(Context context,String alias,Set<String> tags,TagAliasCallback callback){
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		pushMessageService = AbstractPushMessageService.newInstance_2(context);
		// The application context is used to start activities, which is why every intent below
		// carries FLAG_ACTIVITY_NEW_TASK.
		mContext = MyApplication.getContext();
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			// 转发自定义标识的广播
			Intent in = new Intent("com.ventoo.relay");
			// The relay carries the whole bundle, so its receivers read the same JPush extra keys.
			in.putExtras(bundle);
			context.sendBroadcast(in);
			
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
			// Kept in the field rather than a local because setData reads it when it builds the
			// bean.
			notifactionId=bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
			//解析json
			String typeString=bundle.getString(JPushInterface.EXTRA_EXTRA);
			//消息内容
			String content=bundle.getString(JPushInterface.EXTRA_ALERT);
			//消息标题
			String title=bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
			// Both start empty so that, if parsing stops part way, setData still gets whatever was
			// read and treats empty strings as absent.
			String type="";
			String coursewareId="";
			try {
				JSONObject jsonObject=new JSONObject(typeString);
				type=jsonObject.getString("type");
				// Example: extras {"type":"3","coursewareId":"12"} give type "3" and id "12",
				// stored as a book update for item 12. If coursewareId is missing, getString
				// throws after type is set, so the catch still stores the type with no id.
				coursewareId=jsonObject.getString("coursewareId");
				setData(content,type,coursewareId,title);
			} catch (JSONException e) {
				e.printStackTrace();
				setData(content,type,coursewareId,title);
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
			// A local that hides the field; this path uses only the values in the bean found by
			// this id.
			int notifactionId=bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			openNotification(notifactionId,intent);
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.e(TAG, "[MyReceiver]"+ intent.getAction() +" connected state change to "+connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
		}

	/**
	 * 保存推送消息
	 * @param content
	 * @param type
	 * @param id
	 * @param title
	 */
	private void setData(String content,String type,String id,String title) {
		// Non-empty strings must be decimal integers; Integer.parseInt throws
		// NumberFormatException otherwise, and nothing here catches it.
		if (type != null&&!"".equals(type)) {
			pushType=Integer.parseInt(type);
		}
		if (id != null&&!"".equals(id)) {
			coursewareId=Integer.parseInt(id);
		}
		// With no type parsed, pushType stays -1 and nothing is stored.
		if(pushType>0){
			PushMessageBean pushMessageBean=new PushMessageBean();
			pushMessageBean.notifactionId=notifactionId;
			pushMessageBean.title=title;
			pushMessageBean.content=content;
			pushMessageBean.coursewareId=coursewareId;
			pushMessageBean.type=pushType;
			pushMessageService.addMessageBean(pushMessageBean);
			
		}
	}

	/**
	 * 从状态栏打开通知
	 * @param notifactionId
	 * @param intent
	 */
	private void openNotification(int notifactionId,Intent intent) {
		// Type and id come from the stored bean rather than the intent, so they match what setData
		// saved when the notification arrived.
		PushMessageBean bean=pushMessageService.getDataByNotifactionId(notifactionId);
		pushType=bean.type;
		coursewareId=bean.coursewareId;
		Log.d(TAG,"打开了通知"+"pushType="+pushType);
		Log.d(TAG,"打开了通知"+"coursewareId="+coursewareId);
		// Unknown types open nothing; a book notification carries the book id under BOOKID.
		switch(pushType){
		case COURSEWAREUPDATE:
			Log.d(TAG, "[MyReceiver]打开了课件更新通知");
			Refresh();
			break;
			
		case MESSAGE:
			Log.d(TAG,"[MyReceiver]打开了消息通知");
			Intent messageIntent = new Intent(mContext, MainActivity.class);
			messageIntent.putExtra(TYPE, MESSAGE);
			// NEW_TASK is required because mContext is not an activity; CLEAR_TOP brings an
			// existing MainActivity forward and finishes the activities above it.
			messageIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(messageIntent);
			break;

		case BOOKUPDATE:
			Intent bookIntent = new Intent(mContext, MainActivity.class);
			bookIntent.putExtra(TYPE, BOOKUPDATE);
			// For this type the bean's coursewareId field holds the book id.
			bookIntent.putExtra(BOOKID, coursewareId);
			bookIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(bookIntent);
			break;
		}
	
	}
	/**
	 * 课件刷新
	 */
	private void Refresh(){
		Intent cousewareUpdate = new Intent(mContext, MainActivity.class);
		cousewareUpdate.putExtra(TYPE, COURSEWAREUPDATE);
		// Uses the courseware id saved with the bean and the same flags as the other cases.
		cousewareUpdate.putExtra(COURSEWAREID, coursewareId);
		cousewareUpdate.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(cousewareUpdate);
	}
	}
