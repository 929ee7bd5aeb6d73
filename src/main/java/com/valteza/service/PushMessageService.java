package com.valteza.service;

import android.database.DataSetObserver;

import com.valteza.service.bean.push.PushMessageBean;
import com.valteza.service.bean.push.PushMessageResult;

import java.util.List;

/**
 * Local store of push messages, with observers that are notified when it changes.
 */
public interface PushMessageService {
	
	/**
	 * 注册消息观察者
	 * @param observer
	 */
	public void registerMessageObserver(DataSetObserver observer);

	/**
	 * 接触消息观察者注册
	 * @param observer
	 */
	public void unregisterMessageObserver(DataSetObserver observer);
	
	/**
	 * 保持消息到本地数据
	 * @param messageBean 同步下拉过来的消息bean
	 */
	public boolean updateMessageBean(PushMessageBean messageBean);
	
	/**
	 * 添加消息到本地
	 * @param messageBean 同步下拉过来的消息bean
	 * @return 同步下来的消息id，-1表示保存失败
	 */
	public int addMessageBean(PushMessageBean messageBean);

	/**
	 * Pages through stored messages, filtered by pushtype.
	 */
	public PushMessageResult getDatas(int page, int pageSize, int pushtype);
	
	/**
	 * 获取通知栏对应的推送消息
	 * @param notificationId
	 */
	public PushMessageBean getDataByNotifactionId(int notificationId);
	
	/**
	 * 获取总未读消息数
	 */
	public int countsOfUnreadMessage();

	/**
	 * 获取总消息数
	 */
	public int countsOfAllMessage();

	/**
	 * 根据messageBean查询本地的相同数据
	 * @param messageBean
	 */
	public List<PushMessageBean> queryForDB(PushMessageBean messageBean);

	/**
	 * 删除所有信息
	 * @param list
	 */
	public void deleteAll(List<PushMessageBean> list);

	public void delete(PushMessageBean messageBean);

	public PushMessageBean queryById(int messageId);


}
