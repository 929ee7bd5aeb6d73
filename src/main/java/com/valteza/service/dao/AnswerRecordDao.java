/*
 * Stores exam answers as rows grouped by a batch number. Each batch has one header row, marked by
 * a question id of -1, and one row per answered question. getNewBatches opens a batch by writing
 * its header, getAllbatches lists the batches of a paper, and getAnswerRecord loads the header and
 * answers into an AnswerRecordEntry whose putDB writes single answers back. markHistory and delete
 * act on every row sharing a batch number.
 */
package com.valteza.service.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.valteza.comm.db.SimpleDB;
import com.valteza.service.bean.exam.AnswerRecord;
import com.valteza.service.bean.exam.AnswerRecordBean;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class AnswerRecordDao extends SimpleDB<AnswerRecordBean> {

	public AnswerRecordDao(Context context) {
		super(context, AnswerRecordBean.class);
	}

	/**
	 * create a new answer batch (one higher than the highest stored batch)
	 * and store its header record
	 * 
	 * @return the new batch, or -1 on failure
	 */
	public int getNewBatches(int paperId, int paperNum, int associatedId) {
		try {
			Dao<AnswerRecordBean, String> dao = getDao();
			// The highest batch is read over all stored rows with no paper filter, so batch
			// numbers are unique across every paper and associated id, not per paper.
			AnswerRecordBean result = dao.queryBuilder()
					.selectColumns("answerbatches")
					.groupBy("answerbatches")
					.orderBy("answerbatches", false)
					.queryForFirst();
			int batches = result != null ? result.answerbatches : 0;
			// With no rows the query yields null, giving 0 and then 1; if the highest stored batch
			// is 4, the new one is 5.
			batches = (batches > 0) ? batches + 1 : 1;
			AnswerRecordBean header = new AnswerRecordBean();
			header.answerbatches = batches;
			header.paperId = paperId;
			header.paperNum = paperNum;
			// A question id of -1 marks this row as the batch header that getAnswerRecord looks
			// for.
			header.qusetionId = -1;
			header.associatedId = associatedId;
			int created = createForDB(header);
			// Only -1 from createForDB counts as failure; otherwise the new batch number is
			// returned.
			batches = created == -1 ? -1 : batches;
			return batches;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * get the batches for paper
	 */
	public int[] getAllbatches(int paperId, int paperNum,
			int associatedId) {
		try {
			Dao<AnswerRecordBean, String> dao = getDao();
			// Grouping by batch collapses the header and answer rows into one entry per batch,
			// sorted ascending, so batches 2 and 7 stored for this paper give {2, 7}.
			List<AnswerRecordBean> entries = dao.queryBuilder()
					.selectColumns("answerbatches")
					.groupBy("answerbatches")
					.orderBy("answerbatches", true)
					.where()
					.eq("paperId", paperId)
					.and()
					.eq("paperNum", paperNum)
					.and()
					.eq("associatedId", associatedId)
					.query();
			int[] batches = new int[entries.size()];
			// The backwards walk still copies index i to index i, so the array keeps the query's
			// ascending order.
			for (int i = (batches.length - 1); i >= 0; i--) {
				batches[i] = entries.get(i).answerbatches;
			}
			return batches;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return new int[0];
	}

	/**
	 * delete the answer record by answerbatches
	 */
	public boolean delete(int answerbatches) {
		try {
			Dao<AnswerRecordBean, String> dao = getDao();
			DeleteBuilder<AnswerRecordBean, String> deleteBuilder = dao.deleteBuilder();
			Where<AnswerRecordBean, String> where = deleteBuilder.where();
			where.eq("answerbatches", answerbatches);
			// Every row of the batch goes, header and answers alike; true is returned whenever no
			// exception occurs, even if nothing matched.
			deleteBuilder.delete();
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * mark exam to history
	 */
	public boolean markHistory(int answerbatches, boolean isHistory) {
		try {
			Dao<AnswerRecordBean, String> dao = getDao();
			UpdateBuilder<AnswerRecordBean, String> updateBuilder = dao.updateBuilder();
			// Both columns are set on every row of the batch, not only on the header.
			updateBuilder.updateColumnValue("updateDate", new Date());
			updateBuilder.updateColumnValue("isHistory", isHistory);
			Where<AnswerRecordBean, String> where = updateBuilder.where();
			where.eq("answerbatches", answerbatches);
			updateBuilder.update();
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * get the entry for answerbatches
	 */
	public AnswerRecord getAnswerRecord(int answerbatches) {
		try {
			Dao<AnswerRecordBean, String> dao = getDao();
			List<AnswerRecordBean> bs = dao.queryBuilder()
					.selectColumns("paperId", "paperNum", "isHistory", "associatedId")
					.where()
					.eq("answerbatches", answerbatches)
					.and()
					.eq("qusetionId", -1)
					.query();
			// Without a header row the batch counts as absent and null is returned.
			if (bs.size() > 0) {
				AnswerRecordBean bb = bs.get(0);
				AnswerRecordEntry arc = new AnswerRecordEntry();
				arc.answerbatches = answerbatches;
				arc.paperId = bb.paperId;
				arc.paperNum = bb.paperNum;
				arc.associatedId = bb.associatedId;
				arc.isHistory = bb.isHistory;

				bs = dao.queryBuilder()
						.selectColumns("answerContent", "qusetionId")
						.where()
						.eq("answerbatches", answerbatches)
						.and()
						.ge("qusetionId", -1)
						.query();
				for (AnswerRecordBean b : bs) {
					arc._put(b.qusetionId, b.answerContent);
				}
				return arc;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * As an inner class it reaches the outer DAO's getDao, updataForDB, deleteForDB and
	 * createForDB, so its writes use the same database.
	 */
	class AnswerRecordEntry extends AnswerRecord {

		// fills the in-memory data only, without writing to the database
		public void _put(int key, String value) {
			data.put(key, value);
		}

		@Override
		public void putDB(int key, String value) {
			try {
				Dao<AnswerRecordBean, String> dao = getDao();
				List<AnswerRecordBean> bs = dao.queryBuilder()
						.where()
						.eq("answerbatches", answerbatches)
						.and()
						.eq("paperId", paperId)
						.and()
						.eq("paperNum", paperNum)
						.and()
						.eq("associatedId", associatedId)
						.and()
						.eq("qusetionId", key)
						.query();
				// One matching row is updated in place, several rows for the same question are all
				// deleted and replaced by one new row, and none leads to a plain insert. Failures
				// are only printed, so callers get no signal.
				if (bs.size() == 1) {
					bs.get(0).answerContent = value;
					updataForDB(bs.get(0));
				} else {
					if (bs.size() > 1) {
						deleteForDB(bs);
					}
					AnswerRecordBean record = new AnswerRecordBean();
					record.paperId = paperId;
					record.paperNum = paperNum;
					record.qusetionId = key;
					record.answerContent = value;
					record.answerbatches = answerbatches;
					record.isHistory = isHistory;
					record.associatedId = associatedId;
					createForDB(record);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

	}

}
