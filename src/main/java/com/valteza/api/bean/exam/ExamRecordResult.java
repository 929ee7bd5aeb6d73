/*
 * Exam record response with total points, total and failure counts, and one Item per question.
 * Each Item gives the question id, a counter, the topic type and topic id, and rightAnswers and
 * answer, both as strings.
 */
package com.valteza.api.bean.exam;

import com.valteza.api.bean.Result;

import java.io.Serializable;
import java.util.List;

public class ExamRecordResult extends Result {
    private static final long serialVersionUID = 1L;

    public static class Item implements Serializable {
        private static final long serialVersionUID = 1L;
        
        public int qid;
        public int counter;
        public String rightAnswers;
        public String answer;
        public int topicType;
        public int topicManageId;
    }

    public int totalPoints;
    public int totalNum;
    public int failureNum;
    public List<Item> data;
}
