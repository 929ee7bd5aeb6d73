/*
 * Exam fetch response: a name plus the ExamItemBean paper in info.
 */
package com.valteza.api.bean.exam;

import com.valteza.api.bean.Result;

public class ExamResult extends Result {
    private static final long serialVersionUID = 1L;

    public String name;
    public ExamItemBean info;
}
