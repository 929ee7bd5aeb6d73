/*
 * Exam outcome response: a name, total points and a list of Items, each counting right and wrong
 * answers for one topic type.
 */
package com.valteza.api.bean.exam;

import com.valteza.api.bean.Result;

import java.io.Serializable;
import java.util.List;

public class ExamResultResult extends Result {
    private static final long serialVersionUID = 1L;

    public static class Item implements Serializable {
        private static final long serialVersionUID = 1L;

        public int rightNum;
        public int topicType;
        public int wrongNum;
    }

    public String name;
    public int totalPoints;
    public List<Item> data;
}
