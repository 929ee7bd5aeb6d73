/*
 * Exam submission response returning createTime as a long and an int counter.
 */
package com.valteza.api.bean.exam;

import com.valteza.api.bean.Result;

public class SubmitExamResult extends Result {
    private static final long serialVersionUID = 1L;

    public long createTime;
    public int counter;
}
