/*
 * Database row for one answered question, identified by a non-null paper ID, paper number, answer
 * batch and question ID, with an optional plan ID, answer text and a history flag that defaults to
 * false.
 */
package com.valteza.service.bean.exam;

import com.j256.ormlite.field.DatabaseField;
import com.valteza.comm.db.SimpleBean;

/**
 * 答题记录
 *
 */
public class AnswerRecordBean extends SimpleBean{
	/**考试ID**/
	@DatabaseField(canBeNull = false)
	public int paperId;
	/**考试计划ID**/
	@DatabaseField(canBeNull = false)
	public int paperNum;

	@DatabaseField(canBeNull = false)
	public int answerbatches;
	
	/**题目ID**/
	@DatabaseField(canBeNull = false)
	public int qusetionId;
	/**考试计划ID**/
	@DatabaseField
	public int associatedId;
	@DatabaseField
	public String answerContent;
	@DatabaseField
	public boolean isHistory=false;
}
