/*
 * Stores sync task records through an ORMLite Dao keyed by String and sends a content change
 * notice on URI after any write that touches rows. Most lookups match rows by the id field. Each
 * SQLException is printed and turned into an empty list, null, or a zero or partial count instead
 * of being thrown.
 */
package com.valteza.comm.sync.imp;

import android.content.Context;
import android.net.Uri;

import com.j256.ormlite.dao.Dao;
import com.valteza.comm.db.InternalBaseDB;
import com.valteza.comm.sync.SyncTaskInfo;
import com.valteza.comm.sync.SyncTaskInfoRecord;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 同步任务信息存储
 */
public class SimpleSyncTaskInfoRecord extends InternalBaseDB implements
		SyncTaskInfoRecord {

	/** 数据库变更 */
	public static final Uri URI = Uri.parse("content://valteza_synctask/");

	public SimpleSyncTaskInfoRecord(Context context) {
		super(context);
	}

	@Override
	public List<SyncTaskInfo> getAll() {
		List<SyncTaskInfo> syncTaskInfos = null;

		try {
			Dao<SyncTaskInfo, String> dao = this.getDao(SyncTaskInfo.class);
			syncTaskInfos = dao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
			// On error an empty list is returned in place of a result.
			syncTaskInfos = new ArrayList<SyncTaskInfo>();
		}

		return syncTaskInfos;
	}

	public SyncTaskInfo query(int id) {
		SyncTaskInfo ret = null;

		try {
			Dao<SyncTaskInfo, String> dao = this.getDao(SyncTaskInfo.class);
			// The Dao key type is String, so the int id is converted; null comes back when no row
			// exists or on error.
			ret = dao.queryForId(String.valueOf(id));
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return ret;
	}

	public List<SyncTaskInfo> query(SyncTaskInfo syncTaskInfo) {
		List<SyncTaskInfo> ret = null;

		try {
			Dao<SyncTaskInfo, String> dao = this.getDao(SyncTaskInfo.class);
			// ORMLite matches on the argument's non-default fields; the result is null on error.
			ret = dao.queryForMatching(syncTaskInfo);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return ret;
	}

	@Override
	public int create(SyncTaskInfo syncTaskInfo) {
		int ret = 0;

		try {
			Dao<SyncTaskInfo, String> dao = this.getDao(SyncTaskInfo.class);
			// Both timestamps get the same millisecond value when a row is created.
			syncTaskInfo.createTime = System.currentTimeMillis();
			syncTaskInfo.updateTime = syncTaskInfo.createTime;
			ret = dao.create(syncTaskInfo);

			if (ret > 0) {
				context.getContentResolver().notifyChange(URI, null);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return ret;
	}

	@Override
	public int update(SyncTaskInfo syncTaskInfo_) {
		int ret = 0;

		try {
			Dao<SyncTaskInfo, String> dao = this.getDao(SyncTaskInfo.class);

			// 查询同步任务
			SyncTaskInfo syncTaskInfo = new SyncTaskInfo();
			syncTaskInfo.id = syncTaskInfo_.id;
			// Only id is set on the probe, so rows match by id alone; each match gets state,
			// progress, className and param copied while name stays as stored, and ret sums the
			// rows updated.
			List<SyncTaskInfo> records = dao.queryForMatching(syncTaskInfo);

			// 修改同步任务
			for (SyncTaskInfo r : records) {
				r.state = syncTaskInfo_.state;
				r.progress = syncTaskInfo_.progress;
				r.updateTime = System.currentTimeMillis();
				r.className = syncTaskInfo_.className;
				r.param = syncTaskInfo_.param;
				ret += dao.update(r);
			}

			if (ret > 0) {
				context.getContentResolver().notifyChange(URI, null);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return ret;
	}

	@Override
	public int save(SyncTaskInfo syncTaskInfo) {
		int ret = 0;

		try {
			Dao<SyncTaskInfo, String> dao = this.getDao(SyncTaskInfo.class);
			// 查询同步任务
			SyncTaskInfo syncTaskInfo_ = new SyncTaskInfo();
			syncTaskInfo_.id = syncTaskInfo.id;
			List<SyncTaskInfo> records = dao.queryForMatching(syncTaskInfo_);

			// 保存同步任务
			if (records.size() > 1) {
				// Duplicate rows for one id are all removed and a single fresh row is created,
				// leaving one row for that id.
				dao.delete(records);
				ret = create(syncTaskInfo);
			} else if (records.size() == 1) {
				// Unlike update, this path also copies name onto the stored row.
				SyncTaskInfo r = records.get(0);
				r.className = syncTaskInfo.className;
				r.name = syncTaskInfo.name;
				r.param = syncTaskInfo.param;
				r.progress = syncTaskInfo.progress;
				r.state = syncTaskInfo.state;
				r.updateTime = System.currentTimeMillis();
				// The changed row is written directly, and the change notice is sent when it is
				// stored.
				ret = dao.update(r);
				if (ret > 0) {
					context.getContentResolver().notifyChange(URI, null);
				}
			} else {
				// No row exists for this id yet, so a new one is created with fresh timestamps.
				ret = create(syncTaskInfo);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return ret;
	}

	@Override
	public int delete(SyncTaskInfo syncTaskInfo) {
		int ret = 0;

		try {
			// Every row matching the argument's non-default fields is deleted, and ret is the
			// number removed.
			Dao<SyncTaskInfo, String> dao = this.getDao(SyncTaskInfo.class);
			// 查询同步任务
			List<SyncTaskInfo> records = dao.queryForMatching(syncTaskInfo);
			// 删除同步任务
			ret = dao.delete(records);

			if (ret > 0) {
				context.getContentResolver().notifyChange(URI, null);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return ret;
	}

}
