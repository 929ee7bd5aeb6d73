/*
 * Paged exam list: each Exam has an id, a name and a createNumList of Item entries with a
 * completion flag, counts and a Time. Item keeps examName and examinationPaperName in step. Either
 * setter writes both fields, and either getter falls back to the other field when its own is null,
 * so callers get a name whichever of the two the data filled.
 */
package com.valteza.api.bean.exam;

import com.valteza.api.bean.ListResult;
import com.valteza.api.bean.Time;

import java.util.List;

public class ExamListResult extends ListResult {
    private static final long serialVersionUID = 1L;

    public static class Exam {

        public int id;
        public String name;

        /**
         * Writing a field directly skips the setters, so the two names can then differ; each
         * getter returns its own field whenever that field is non-null.
         */
        public static class Item {

            public String examName;

            /**
             * For example, if only examinationPaperName holds "Quiz", this returns "Quiz"; if both
             * fields are null it returns null.
             */
            public String getExamName() {
				return examName == null ? examinationPaperName : examName;
			}

			public void setExamName(String examName) {
				this.examName = examName;
				examinationPaperName = examName;
			}

			public int id;
            public int examinationPaperId;
            public Time createTime;
            public int isComplete; // 0-未完成；1-已完成
            public int counter; // 编号
            public int totalNum; // 考试总题目数量
            public int failureNum; // 错误的考生数量
            public int examinationPaperNum; // 每次考试出现的题目数量
            
            public String examinationPaperName;

            public String getExaminationPaperName() {
				return examinationPaperName == null ? examName : examinationPaperName;
			}

			public void setExaminationPaperName(String examinationPaperName) {
				examName = examinationPaperName;
				this.examinationPaperName = examinationPaperName;
			}
			
        }

        public List<Item> createNumList;
    }

    public List<Exam> data;
}
