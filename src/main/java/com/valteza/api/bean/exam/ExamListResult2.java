/*
 * Flat list response whose data holds ExamListResult.Exam.Item entries directly, without the Exam
 * grouping.
 */
package com.valteza.api.bean.exam;

import com.valteza.api.bean.ListResult;

import java.util.List;

public class ExamListResult2 extends ListResult {

    public List<ExamListResult.Exam.Item> data;
}
