/*
 * Stores pushed messages locally through PushMessageDao and layers read-state rules over the DAO
 * calls, scoping every query, count and insert by the owner key from getassociatedId. Fetching a
 * message can change it: course-update messages are deleted once fetched, while ordinary messages
 * are marked opened or read and written back. Listeners register as DataSetObservers, and one
 * ContentObserver on PushMessageDao.URI fans database changes out to them until the last listener
 * leaves.
 */
package com.valteza.service.impl;

import android.content.Context;
import android.database.ContentObserver;
import android.database.DataSetObserver;
import android.os.Handler;

import com.valteza.service.PushMessageService;
import com.valteza.service.bean.push.PushMessageBean;
import com.valteza.service.bean.push.PushMessageResult;
import com.valteza.service.dao.PushMessageDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class AbstractPushMessageService extends AbstractUserService._UserService implements
		PushMessageService {
	public static AbstractPushMessageService newInstance(Context context) {
		return createInstance(context);
	}

	public static AbstractPushMessageService newInstance_2(Context context) {
		return createInstance(context);
	}

	public AbstractPushMessageService(Context context) {
		super(context);
	}

	public static AbstractPushMessageService createInstance(Context context) {
		return new _AbstractPushMessageService(context);
	}

	// 课件更新
	public static final int COURSEWAREUPDATE = 1;
	// 消息
	public static final int MESSAGE = 2;

	static class _AbstractPushMessageService extends AbstractPushMessageService {

		private Context mContext;
		private PushMessageDao dao;

		/**
		 * Non-null from the first registration until the last listener unregisters.
		 */
		private ContentObserver contentObserver;

		/**
		 * Created on first registration; it is a HashSet, so registering the same observer twice
		 * still notifies it once.
		 */
		Set<DataSetObserver> dataSetObservers;

		public _AbstractPushMessageService(Context context) {
			super(context);
			this.mContext = context;
			dao = new PushMessageDao(context);
		}

		private int getassociatedId() {
			if (getCurrentUser() == null) {
			}
			return -1;
		}

		@Override
		public PushMessageBean getDataByNotifactionId(int notifactionId) {
			PushMessageBean messageBean = dao.getDataById(getassociatedId(), notifactionId);
			if (null == messageBean)
				return null;

			// Course-update messages are consumed by reading: the row is deleted but the bean is
			// still returned. Ordinary messages are written back only when isOpen actually
			// changes.
			if (COURSEWAREUPDATE == messageBean.type) {
				delete(messageBean);
			} else if (MESSAGE == messageBean.type) {
				if (!messageBean.isOpen) {
					messageBean.isOpen = true;
					updateMessageBean(messageBean);
				}

			}
			return messageBean;
		}

		@Override
		public PushMessageResult getDatas(int type, int page, int pageSize) {

			// 传回结果
			PushMessageResult result = new PushMessageResult();

			// resultCode 0 means rows exist for this type and owner; 1 means none, with an empty
			// list rather than null.
			if (dao.countsByType(type, getassociatedId()) > 0) {// 如果有数据
				result.resultCode = 0;
				result.data = dao.getDataByType(type, getassociatedId(), page, pageSize);
				result.dataCount = (int) dao.countsByType(type, getassociatedId());
				// pageCount is the size of the returned page, not a page total: with 23 stored
				// messages dataCount is 23, while pageCount counts only the rows the DAO returned
				// for this page.
				result.pageCount = result.data == null ? 0 : result.data.size();
			} else {
				result.resultCode = 1;
				result.dataCount = 0;
				result.pageCount = 0;
				result.data = new ArrayList<PushMessageBean>();
			}

			return result;
		}

		@Override
		public int countsOfUnreadMessage() {
			return (int) dao.countsOfUnreadMessage(MESSAGE, getassociatedId());
		}

		@Override
		public int countsOfAllMessage() {
			return (int) dao.countsByType(MESSAGE, getassociatedId());
		}

		@Override
		public PushMessageBean queryById(int _id) {
			PushMessageBean bean = new PushMessageBean();
			bean._id = _id;

			PushMessageBean rBean;
			List<PushMessageBean> bList = queryForDB(bean);
			// 根据ID查找到数据后
			if (bList != null && bList.size() > 0) {
				rBean = bList.get(0);
				// 如果数据有效
				if (rBean != null) {
					// Reading by id marks the message both opened and read; an already-read row is
					// returned without a write.
					if (!rBean.isRead) {
						rBean.isOpen = true;
						rBean.isRead = true;
						updateMessageBean(rBean);
					}
				}
			} else {
				rBean = null;
			}

			return rBean;
		}

		@Override
		public List<PushMessageBean> queryForDB(PushMessageBean pushMessageBean) {
			return dao.queryForDB(pushMessageBean);
		}

		@Override
		public int addMessageBean(PushMessageBean pushMessageBean) {
			// Mutates the caller's bean: the owner key is overwritten and both flags are cleared,
			// so every added message starts unopened and unread.
			pushMessageBean.associatedId = getassociatedId();
			pushMessageBean.isOpen = false;
			pushMessageBean.isRead = false;
			return dao.createForDB(pushMessageBean);
		}

		@Override
		public boolean updateMessageBean(PushMessageBean pushMessageBean) {
			return dao.updataForDB(pushMessageBean);
		}

		@Override
		public void delete(PushMessageBean pushMessageBean) {
			dao.deleteForDB(Arrays.asList(new PushMessageBean[] { pushMessageBean }));
		}

		@Override
		public void deleteAll(List<PushMessageBean> datas) {
			dao.deleteForDB(datas);
		}

		@Override
		public void registerMessageObserver(DataSetObserver dataSetObserver) {
			if (dataSetObservers == null) {
				dataSetObservers = new HashSet<DataSetObserver>();
			}
			dataSetObservers.add(dataSetObserver);

			// new Handler() binds to the calling thread's Looper, so the first registration must
			// run on a thread that has one; onChange callbacks are delivered there.
			if (contentObserver == null) {
				// forwards content changes of the message table to all registered observers
				contentObserver = new ContentObserver(new Handler()) {
					@Override
					public void onChange(boolean selfChange) {
						super.onChange(selfChange);
						if (dataSetObservers != null) {
							for (DataSetObserver observer : dataSetObservers) {
								observer.onChanged();
							}
						}

					}
				};
			}

			mContext.getContentResolver().registerContentObserver(PushMessageDao.URI, true, contentObserver);
		}

		@Override
		public void unregisterMessageObserver(DataSetObserver dataSetObserver) {
			if (dataSetObservers != null) {
				dataSetObservers.remove(dataSetObserver);
			}

			// Once no listeners remain, the resolver registration is dropped and the field is
			// cleared, so the next registration builds a fresh observer.
			if (dataSetObservers == null || dataSetObservers.size() == 0) {
				if (contentObserver != null) {
					mContext.getContentResolver().unregisterContentObserver(contentObserver);
					contentObserver = null;
				}
			}

		}
	}

}
