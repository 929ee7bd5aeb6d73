/*
 * Serializable exam paper with settings such as pass mark, total points, question count and answer
 * time. It also holds a list of Topic questions, each with its Answer options and a score, and a
 * CategoryBean in eduData.
 */
package com.valteza.api.bean.exam;

import com.valteza.api.bean.resource.CategoryBean;

import java.io.Serializable;
import java.util.List;

public class ExamItemBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Topic and its nested Answer class are Serializable too, so the question list goes through
     * Java serialization together with the paper.
     */
    public static class Topic implements Serializable {
        private static final long serialVersionUID = 1L;

        public int id;
        public int eduCurriculaId;
        public int qid;
        public int topicType;
        public int topicDifficulty;
        /**
         * Holds the correct answers as a single String, set beside the answerList options, each of
         * which has its own answerCode.
         */
        public String rightAnswers;

        public String content;

        public static class Answer implements Serializable {
            private static final long serialVersionUID = 1L;

            public int id;
            public String answerCode;
            public String answerContent;
        }

        public List<Answer> answerList;

        /**
         * Held as a float, so a per-question score can be fractional.
         */
        public float score;
    }

    public int id;
    public String name;
    public int passMark;
    public int totalPoints;
    public int examinationPaperId;
    public int examinationPaperNum;
    public int answerTime;
    public List<Topic> data;
    public CategoryBean eduData;
    
    // 是否收藏
    public boolean collect = false;
}
