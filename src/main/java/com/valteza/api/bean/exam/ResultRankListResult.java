/*
 * Paged ranking list that adds its own currentPage, totalPage, startPage and endPage fields to the
 * ListResult counts. Data holds one ResultRank per entry with a user id, name and picture, float
 * scores and an int rank.
 */
package com.valteza.api.bean.exam;

import com.valteza.api.bean.ListResult;

import java.io.Serializable;
import java.util.List;

public class ResultRankListResult extends ListResult {
    private static final long serialVersionUID = 1L;

    public static class ResultRank implements Serializable {
        private static final long serialVersionUID = 1L;

        public int userId;
        public int examinationPaperId;
        public String userName; // 姓名
        public float totalScore; // 总得分
        public float scorePercent; // 得分率:答对题目数量占总题目的百分比
        public int examinationPaperNum; // 每套题目出现的题目数量（该考试总题目数量）
        public String userPic; // 用户头像
        public int denseRank; // 排名
    }

    public int currentPage;
    public int totalPage;
    public int startPage;
    public int endPage;

    public List<ResultRank> data;

}
