/*
 * Reads and writes Download rows through an ORMLite DAO from BaseDB, treating url plus destPath as
 * the identity of a download. Each write that changes rows notifies observers of URI so they can
 * query again.
 */
package com.valteza.comm.test.db.help;

import android.content.Context;
import android.net.Uri;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.valteza.comm.db.BaseDB;
import com.valteza.comm.test.db.bean.Download;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DownloadDB extends BaseDB {
	public static final Uri URI = Uri
			.parse("content://valteza_download/");

	public DownloadDB(Context context) {
		super(context);
	}

	/** OpenHelperManager的helper是进程共享的，按引用计数释放，不能直接关闭 */
	@Override
	public void close() {
		OpenHelperManager.releaseHelper();
	}

	/**
	 * Returns an empty list rather than null when the query throws.
	 */
	public List<Download> getAll() {
		List<Download> list = null;
		try {
			Dao<Download, String> dao = getDao(Download.class);
			list = dao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
			list = new ArrayList<Download>();
		}
		return list;
	}

	public void createForDB(Download createDownload) {
		try {
			Dao<Download, String> dao = getDao(Download.class);
			Download queryDownload = new Download();
			queryDownload.url = createDownload.url;
			queryDownload.destPath = createDownload.destPath;
			// Matches on url and destPath only. A single existing row keeps its other fields and
			// only gets the new state. Duplicates are all deleted and replaced by one new row.
			List<Download> downloads = dao.queryForMatching(queryDownload);
			int count;
			if (downloads.size() == 0) {
				count = dao.create(createDownload);
			} else if (downloads.size() > 1) {
				dao.delete(downloads);
				count = dao.create(createDownload);
			} else {
				downloads.get(0).state = createDownload.state;
				count = dao.update(downloads.get(0));
			}
			if (count > 0)
				context.getContentResolver().notifyChange(URI, null);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void deleteForDB(Download deleteDownload) {
		try {
			Dao<Download, String> dao = getDao(Download.class);
			// ORMLite's queryForMatching uses every non-default field of the argument, so the
			// argument should carry only the fields to match on.
			List<Download> downloads = dao.queryForMatching(deleteDownload);
			int count = dao.delete(downloads);
			if (count > 0)
				context.getContentResolver().notifyChange(URI, null);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void updateForDB(Download saveDownload) {
		try {
			Dao<Download, String> dao = getDao(Download.class);
			Download queryDownload = new Download();
			queryDownload.url = saveDownload.url;
			queryDownload.destPath = saveDownload.destPath;
			List<Download> downloads = dao.queryForMatching(queryDownload);
			int count = 0;
			for (Download download : downloads) {
				// A fileSize of 0 or less is taken as unknown, so size and progress stay as stored
				// and only the state changes.
				if (saveDownload.fileSize > 0) {
					download.fileSize = saveDownload.fileSize;
					download.progress = saveDownload.progress;
				}
				download.state = saveDownload.state;
				count += dao.update(download);
			}
			if (count > 0) {
				context.getContentResolver().notifyChange(URI, null);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only when destPath is used by rows and none of them has this url. For example, if the
	 * path is used for url A, asking for B gives true and asking for A gives false.
	 */
	public boolean occupiedDestPath(String url, String destPath) {
		try {
			Dao<Download, String> dao = getDao(Download.class);
			Download queryDownload = new Download();
			queryDownload.destPath = destPath;
			List<Download> downloads = dao.queryForMatching(queryDownload);
			if (downloads.size() > 0) {
				queryDownload.url = url;
				if (dao.queryForMatching(queryDownload).size() == 0) {
					return true;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return false;
	}
}
