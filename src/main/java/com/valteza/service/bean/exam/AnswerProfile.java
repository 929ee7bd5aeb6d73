/*
 * Holds per-topic-type right and wrong counts, the ascending list of seen types, and the summed
 * score of right answers.
 */
package com.valteza.service.bean.exam;

import android.util.SparseIntArray;

public class AnswerProfile {
	/**key：题目类型, value:答对数量**/
	public SparseIntArray rightCount = new SparseIntArray();
	/**key：题目类型, value:答错数量**/
	public SparseIntArray wrongCount = new SparseIntArray();
	
	/**排序后的类型数组**/
	public int[] topicType;
	/**总分**/
	public float results = 0;
}
