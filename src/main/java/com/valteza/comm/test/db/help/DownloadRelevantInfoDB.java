/*
 * Maintains DownloadRelevantInfo rows keyed by url through an ORMLite DAO. SQL errors are printed
 * and swallowed, and no change notification is sent.
 */
package com.valteza.comm.test.db.help;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.valteza.comm.db.BaseDB;
import com.valteza.comm.test.db.bean.DownloadRelevantInfo;

import java.sql.SQLException;
import java.util.List;

public class DownloadRelevantInfoDB extends BaseDB {

	public DownloadRelevantInfoDB(Context context) {
		super(context);
	}

	public void createForDB(DownloadRelevantInfo downloadRelevantInfo) {
		try {
			Dao<DownloadRelevantInfo, String> dao = getDao(DownloadRelevantInfo.class);
			DownloadRelevantInfo queryDownloadRelevantInfo = new DownloadRelevantInfo();
			queryDownloadRelevantInfo.url = downloadRelevantInfo.url;
			List<DownloadRelevantInfo> downloadRelevantInfos = dao
					.queryForMatching(queryDownloadRelevantInfo);
			// Inserts only when no row has this url, so an existing row keeps its old name, type
			// and memo. updateForDB changes those fields.
			if (downloadRelevantInfos.size() == 0)
				dao.create(downloadRelevantInfo);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void deleteForDB(DownloadRelevantInfo downloadRelevantInfo) {
		try {
			Dao<DownloadRelevantInfo, String> dao = getDao(DownloadRelevantInfo.class);
			// Matches on every non-default field of the argument, not only url.
			List<DownloadRelevantInfo> downloadRelevantInfos = dao
					.queryForMatching(downloadRelevantInfo);
			dao.delete(downloadRelevantInfos);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void updateForDB(DownloadRelevantInfo downloadRelevantInfo) {
		try {
			Dao<DownloadRelevantInfo, String> dao = getDao(DownloadRelevantInfo.class);
			DownloadRelevantInfo queryDownloadRelevantInfo = new DownloadRelevantInfo();
			queryDownloadRelevantInfo.url = downloadRelevantInfo.url;
			List<DownloadRelevantInfo> downloadRelevantInfos = dao
					.queryForMatching(queryDownloadRelevantInfo);
			// Copies name, type and memo onto each row with the same url, and null values
			// overwrite too. Nothing is created when no row exists.
			for (DownloadRelevantInfo mDownloadRelevantInfo : downloadRelevantInfos) {
				mDownloadRelevantInfo.name = downloadRelevantInfo.name;
				mDownloadRelevantInfo.type = downloadRelevantInfo.type;
				mDownloadRelevantInfo.memo = downloadRelevantInfo.memo;
				dao.update(mDownloadRelevantInfo);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
