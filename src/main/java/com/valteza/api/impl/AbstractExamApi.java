/*
 * Client-side calls for exam features: category lists, exam lists, fetching a paper, submitting
 * answers, results, attempt history, error-topic lists, collect and cancel-collect, and dense
 * ranking. getInstance lazily builds the nested _ExamApi, whose inherited constructor stores
 * itself in the static clientApi field, so later calls get that same object. Most methods turn a
 * relative action path into a full URL with getFullUrl, add named parameters through HttpHelper's
 * builder, and let the builder map the response onto a result bean. submitExam instead posts a
 * UTF-8 form with its own DefaultHttpClient and parses the body with Gson. getExam, the detailed
 * getExamRecord and getExamDenseRank also fill in or derive bean fields after the response
 * arrives.
 */
package com.valteza.api.impl;

import com.google.gson.Gson;
import com.valteza.api.ExamApi;
import com.valteza.api.bean.Result;
import com.valteza.api.bean.exam.ExamListResult;
import com.valteza.api.bean.exam.ExamListResult2;
import com.valteza.api.bean.exam.ExamRecordResult;
import com.valteza.api.bean.exam.ExamResult;
import com.valteza.api.bean.exam.ExamResultResult;
import com.valteza.api.bean.exam.ResultRankListResult;
import com.valteza.api.bean.exam.SubmitExamResult;
import com.valteza.api.bean.resource.CategoryListResult;
import com.valteza.comm.net.HttpHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public abstract class AbstractExamApi extends AbstractApi implements ExamApi {

    /**
     * Holds the shared instance; the constructor assigns it, not getInstance, so whichever
     * AbstractExamApi subclass was constructed last is the one returned.
     */
    private static ExamApi clientApi = null;

    protected AbstractExamApi() {
        // getInstance relies on this self-registration: it discards the result of its new
        // expression, so without this assignment it would return null.
        clientApi = this;
    }

    /**
     * Builds the default implementation only on the first call; after that it returns the stored
     * instance unchanged.
     */
    public static ExamApi getInstance() {
        if (clientApi == null) {
            new _ExamApi();
        }
        return clientApi;
    }

    /**
     * Default implementation; each URL_ constant without a suffix is a server action path, and the
     * constants that follow it are the exact form field names that action reads, so several names
     * repeat across groups (for example pager.currentPage).
     */
    static class _ExamApi extends AbstractExamApi{
        public static final String URL_GETCATEGORYS = "/mlearning/RsSrvAction!getCategoryString.action";
        public static final String URL_GETCATEGORYS_TYPE = "queryInfo.sourceType";
        public static final String URL_GETCATEGORYS_ID = "parentId";
        public static final String URL_GETCATEGORYS_PLATFORM = "queryInfo.courseWareType";
        public static final String URL_GETCATEGORYS_USERID = "authUserData.id";

        public static final String URL_GETEXAMS = "/mlearning/RsSrvAction!getExamByEduCurriculaPage.action";
        public static final String URL_GETEXAMS_ID = "examinationPaperData.eduCurriculaId";
        public static final String URL_GETEXAMS_PAGE = "pager.currentPage";
        public static final String URL_GETEXAMS_PAGESIZE = "pager.pageSize";

        public static final String URL_GETEXAM = "/mlearning/RsSrvAction!getExamPaperByIdAndNum.action";
        public static final String URL_GETEXAM_PAPERID = "refFileData.examinationPaperId";
        public static final String URL_GETEXAM_PAPERNUM = "refFileData.examinationPaperNum";

        public static final String URL_SUBMITEXAM = "/mlearning/RsSrvAction!submitExamRecording.action";
        public static final String URL_SUBMITEXAM_JSON = "jsonStr";
        public static final String URL_SUBMITEXAM_USERID = "authUserData.id";

        public static final String URL_GETEXAM_RESULT = "/mlearning/RsSrvAction!examinationResult.action";
        public static final String URL_GETEXAM_RESULT_PAPERID = "recordingData.examinationPaperId";
        public static final String URL_GETEXAM_RESULT_PAPERNUM = "recordingData.examinationPaperNum";
        public static final String URL_GETEXAM_RESULT_USERID = "recordingData.userId";
        public static final String URL_GETEXAM_RESULT_COUNTER = "recordingData.counter";
        public static final String URL_GETEXAM_RESULT_CREATETIME = "recordingData.createTimeUnixDate";

        public static final String URL_GETRECORD = "/mlearning/RsSrvAction!examinationHistory.action";
        public static final String URL_GETRECORD_USERID = "recordingData.userId";
        public static final String URL_GETRECORD_PAGE = "pager.currentPage";
        public static final String URL_GETRECORD_PAGESIZE = "pager.pageSize";

        public static final String URL_DELETERECORD = "/mlearning/RsSrvAction!deleteUserExamAnswerRecodeing.action";
        public static final String URL_DELETERECORD_PAPERID = "recordingData.examinationPaperId";
        public static final String URL_DELETERECORD_PAPERNUM = "recordingData.examinationPaperNum";
        public static final String URL_DELETERECORD_USERID = "recordingData.userId";
        public static final String URL_DELETERECORD_COUNTER = "recordingData.counter";
        public static final String URL_DELETERECORD_CREATETIME = "recordingData.createTimeUnixDate";

        public static final String URL_GETRECORD_DETAILS = "/mlearning/RsSrvAction!answerAnalyze.action";
        public static final String URL_GETRECORD_DETAILS_PAPERID = "recordingData.examinationPaperId";
        public static final String URL_GETRECORD_DETAILS_PAPERNUM = "recordingData.examinationPaperNum";
        public static final String URL_GETRECORD_DETAILS_USERID = "recordingData.userId";
        public static final String URL_GETRECORD_DETAILS_COUNTER = "recordingData.counter";
        public static final String URL_GETRECORD_DETAILS_CREATETIME = "recordingData.createTimeUnixDate";

        public static final String URL_GETERROR = "/mlearning/RsSrvAction!topicErrorList.action";
        public static final String URL_GETERROR_USERID = "recordingData.userId";
        public static final String URL_GETERROR_PAGE = "pager.currentPage";
        public static final String URL_GETERROR_PAGESIZE = "pager.pageSize";

        public static final String URL_COLLECT = "/mlearning/RsSrvAction!examinationPaperCollect.action";
        public static final String URL_COLLECT_USERID = "examPapercollectData.userId";
        public static final String URL_COLLECT_PAPERID = "examPapercollectData.examinationPaperId";
        public static final String URL_COLLECT_PAPERNUM = "examPapercollectData.examinationPaperNum";

        public static final String URL_CANCELCOLLECT = "/mlearning/RsSrvAction!cancelExaminationPaperCollect.action";
        public static final String URL_CANCELCOLLECT_USERID = "examPapercollectData.userId";
        public static final String URL_CANCELCOLLECT_PAPERID = "examPapercollectData.examinationPaperId";
        public static final String URL_CANCELCOLLECT_PAPERNUM = "examPapercollectData.examinationPaperNum";

        public static final String URL_GETCOLLECTS = "/mlearning/RsSrvAction!queryExaminationPaperCollectList.action";
        public static final String URL_GETCOLLECTS_USERID = "examPapercollectData.userId";
        public static final String URL_GETCOLLECTS_PAGE = "pager.currentPage";
        public static final String URL_GETCOLLECTS_PAGESIZE = "pager.pageSize";

        public static final String URL_GETEXAMDENSERANK = "/mlearning/RsSrvAction!getExamDenseRank.action";
        public static final String URL_GETEXAMDENSERANK_PAPERID = "examScoreRecordData.examinationPaperId";
        public static final String URL_GETEXAMDENSERANK_PAPERNUM = "examScoreRecordData.examinationPaperNum";
        public static final String URL_GETEXAMDENSERANK_COUNTER = "examScoreRecordData.counter";
        public static final String URL_GETEXAMDENSERANK_CREATETIME = "examScoreRecordData.createTimeUnixDate";
        public static final String URL_GETEXAMDENSERANK_ISFIRSTSUBMIT = "isFirstSubmit";
        public static final String URL_GETEXAMDENSERANK_USERID = "examScoreRecordData.userId";
        public static final String URL_GETEXAMDENSERANK_PAGE = "pager.currentPage";
        public static final String URL_GETEXAMDENSERANK_PAGESIZE = "pager.pageSize";


        @Override
        public CategoryListResult getCategorys(int userId, int id, int type, int platform) {
            // The request is kept in a builder variable so the user parameter can be added
            // conditionally before sending.
            HttpHelper.Builder request = HttpHelper.getInstance()
                    .build(getFullUrl(URL_GETCATEGORYS))
                    .addVariable(URL_GETCATEGORYS_ID, id)
                    .addVariable(URL_GETCATEGORYS_TYPE, type)
                    .addVariable(URL_GETCATEGORYS_PLATFORM, platform)
            ;
            // Passing -1 as userId sends the request with no authUserData.id field at all, rather
            // than sending the value -1.
            if (userId != -1) {
                request.addVariable(URL_GETCATEGORYS_USERID, userId);
            }
            return request.get(CategoryListResult.class);
        }

        @Override
        public ExamListResult getExams(int categoryId, int currentPage, int pageSize) {
            ExamListResult result = null;

            // The categoryId argument is sent under examinationPaperData.eduCurriculaId; page and
            // size go unchanged to the pager fields.
            result = HttpHelper.getInstance()
                    .build(getFullUrl(URL_GETEXAMS))
                    .addVariable(URL_GETEXAMS_ID, categoryId)
                    .addVariable(URL_GETEXAMS_PAGE, currentPage)
                    .addVariable(URL_GETEXAMS_PAGESIZE, pageSize)
                    .get(ExamListResult.class);
            return result;
        }

        @Override
        public ExamResult getExam(int paperId, int paperNum) {
            ExamResult result = null;
            result = HttpHelper.getInstance()
                    .build(getFullUrl(URL_GETEXAM))
                    .addVariable(URL_GETEXAM_PAPERID, paperId)
                    .addVariable(URL_GETEXAM_PAPERNUM, paperNum)
                    .get(ExamResult.class);

            // Copies the top-level paper name into the nested info object so info carries the
            // title on its own; the null checks skip this when the helper returned nothing or
            // either part is absent.
            if(result != null && result.name != null && result.info != null) {
                result.info.name = result.name;
            }

            return result;
        }

        @Override
        public SubmitExamResult submitExam(String jsonExam, int userId) {
            SubmitExamResult result = null;
            // Sends jsonExam and the user id as a URL-encoded form body in a POST, bypassing
            // HttpHelper and its builder options.
            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                BasicNameValuePair param1 = new BasicNameValuePair(URL_SUBMITEXAM_JSON, jsonExam);
                BasicNameValuePair param2 = new BasicNameValuePair(URL_SUBMITEXAM_USERID, String.valueOf(userId));
                params.add(param1);
                params.add(param2);
                // The UTF-8 charset makes non-ASCII text in jsonExam percent-encode as UTF-8
                // bytes; the constructor's declared UnsupportedEncodingException is caught below.
                UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params, "UTF-8");
                HttpPost httppost = new HttpPost(getFullUrl(URL_SUBMITEXAM));
                httppost.setEntity(formEntity);

                // A new client is created for every submission; no connection settings or state
                // are shared with HttpHelper.
                HttpClient httpClient = new DefaultHttpClient();
                HttpResponse response = httpClient.execute(httppost);
                // Only status 200 is parsed; any other status leaves result null, the same value
                // the caller gets when an exception is caught.
                if(response.getStatusLine().getStatusCode() == 200){
                    // Decodes the body with the charset named in the response Content-Type,
                    // falling back to the library default when none is given.
                    String strResult = EntityUtils.toString(response.getEntity());
                    result = new Gson().fromJson(strResult, SubmitExamResult.class);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        public ExamResultResult getExamResult(int paperId, int paperNum,
                                              int counter, long createTime, int userId) {
            // Sends the five recordingData fields (user, paper id, paper number, counter, create
            // time) that together select the result to fetch.
            ExamResultResult result = HttpHelper.getInstance()
                    .build(getFullUrl(URL_GETEXAM_RESULT))
                    .addVariable(URL_GETEXAM_RESULT_USERID, userId)
                    .addVariable(URL_GETEXAM_RESULT_PAPERID, paperId)
                    .addVariable(URL_GETEXAM_RESULT_PAPERNUM, paperNum)
                    .addVariable(URL_GETEXAM_RESULT_COUNTER, counter)
                    .addVariable(URL_GETEXAM_RESULT_CREATETIME, createTime)
                    .get(ExamResultResult.class);
            return result;
        }

        @Override
        public ExamListResult2 getExamRecord(int page, int pageSize, int userId) {
            // Paged list of the user's attempts; this overload differs from the detailed
            // getExamRecord below only by parameter types, so argument types decide which endpoint
            // is hit.
            ExamListResult2 result = HttpHelper.getInstance()
                    .build(getFullUrl(URL_GETRECORD))
                    .addVariable(URL_GETRECORD_USERID, userId)
                    .addVariable(URL_GETRECORD_PAGE, page)
                    .addVariable(URL_GETRECORD_PAGESIZE, pageSize)
                    .get(ExamListResult2.class);
            return result;
        }

        @Override
        public Result deleteExamRecord(int paperId, int paperNum, int counter, long createTime, int userId) {
            // Uses the same five recordingData fields as getExamResult, so the values a caller got
            // from a record list can be passed straight back to delete it.
            Result result = HttpHelper.getInstance()
                    .build(getFullUrl(URL_DELETERECORD))
                    .addVariable(URL_DELETERECORD_USERID, userId)
                    .addVariable(URL_DELETERECORD_PAPERID, paperId)
                    .addVariable(URL_DELETERECORD_PAPERNUM, paperNum)
                    .addVariable(URL_DELETERECORD_COUNTER, counter)
                    .addVariable(URL_DELETERECORD_CREATETIME, createTime)
                    .get(Result.class);
            return result;
        }

        @Override
        public ExamRecordResult getExamRecord(int paperId, int paperNum, int counter, long createTime, int userId) {
            // Detailed answer analysis for one attempt, selected by the same five recordingData
            // fields as getExamResult.
            ExamRecordResult result = HttpHelper.getInstance()
                    .build(getFullUrl(URL_GETRECORD_DETAILS))
                    .addVariable(URL_GETRECORD_DETAILS_USERID, userId)
                    .addVariable(URL_GETRECORD_DETAILS_PAPERID, paperId)
                    .addVariable(URL_GETRECORD_DETAILS_PAPERNUM, paperNum)
                    .addVariable(URL_GETRECORD_DETAILS_COUNTER, counter)
                    .addVariable(URL_GETRECORD_DETAILS_CREATETIME, createTime)
                    .get(ExamRecordResult.class);

            // The counts are derived only when resultCode is 0 and data is present; otherwise
            // totalNum and failureNum keep whatever the parsed response held.
            if(result != null && result.resultCode == 0 && result.data != null) {
                result.totalNum = result.data.size();
                result.failureNum = 0;
                for(ExamRecordResult.Item item : result.data) {
                    // An item counts as wrong when it has no answer or its answer does not exactly
                    // equal rightAnswers. Example: answers A, B, null against right answers A, C,
                    // D give totalNum 3 and failureNum 2.
                    if(item.answer == null || !item.answer.equals(item.rightAnswers)) {
                        result.failureNum++;
                    }

                }
            }
            return result;
        }

        @Override
        public ExamListResult2 getErrorTopic(int page, int pageSize, int userId) {
            // Returns the same bean type as the record list, so list screens can handle both
            // responses alike.
            ExamListResult2 result = HttpHelper.getInstance()
                    .build(getFullUrl(URL_GETERROR))
                    .addVariable(URL_GETERROR_USERID, userId)
                    .addVariable(URL_GETERROR_PAGE, page)
                    .addVariable(URL_GETERROR_PAGESIZE, pageSize)
                    .get(ExamListResult2.class);
            return result;
        }

        @Override
        public Result collect(int paperId, int paperNum, int userId) {
            // Both caching switches are turned off for this state-changing call, while the read
            // calls keep the helper's defaults.
            Result result = HttpHelper.getInstance()
                    .build(getFullUrl(URL_COLLECT))
                    .addVariable(URL_COLLECT_USERID, userId)
                    .addVariable(URL_COLLECT_PAPERID, paperId)
                    .addVariable(URL_COLLECT_PAPERNUM, paperNum)
                    .cache(false)
                    .UseCache(false)
                    .get(Result.class);

            return result;
        }

        @Override
        public Result cancelCollect(int paperId, int paperNum, int userId) {
            // Mirrors collect with the same three fields and caching off, so a stored response is
            // not reused for the reverse action.
            Result result = HttpHelper.getInstance()
                    .build(getFullUrl(URL_CANCELCOLLECT))
                    .addVariable(URL_CANCELCOLLECT_USERID, userId)
                    .addVariable(URL_CANCELCOLLECT_PAPERID, paperId)
                    .addVariable(URL_CANCELCOLLECT_PAPERNUM, paperNum)
                    .cache(false)
                    .UseCache(false)
                    .get(Result.class);
            return result;
        }

        @Override
        public ExamListResult2 getCollects(int userId, int page, int pageSize) {
            // Parameter order here is userId, page, pageSize, unlike getExamRecord and
            // getErrorTopic, which put userId last; positional calls must follow each signature.
            ExamListResult2 result = HttpHelper.getInstance()
                    .build(getFullUrl(URL_GETCOLLECTS))
                    .addVariable(URL_GETCOLLECTS_USERID, userId)
                    .addVariable(URL_GETCOLLECTS_PAGE, page)
                    .addVariable(URL_GETCOLLECTS_PAGESIZE, pageSize)
                    .get(ExamListResult2.class);
            return result;
        }

        @Override
        public ResultRankListResult getExamDenseRank(int paperId, int paperNum, int counter, long createTime, boolean isFirstSubmit, int userId, int pageCurrent, int pageSize) {

            // The page field is left out here and added only when requested, so the server picks
            // the page when pageCurrent is -1.
            HttpHelper.Builder request = HttpHelper.getInstance()
                    .build(getFullUrl(URL_GETEXAMDENSERANK))
                    .addVariable(URL_GETEXAMDENSERANK_PAPERID, paperId)
                    .addVariable(URL_GETEXAMDENSERANK_PAPERNUM, paperNum)
                    .addVariable(URL_GETEXAMDENSERANK_COUNTER, counter)
                    .addVariable(URL_GETEXAMDENSERANK_CREATETIME, createTime)
                    .addVariable(URL_GETEXAMDENSERANK_ISFIRSTSUBMIT, isFirstSubmit)
                    .addVariable(URL_GETEXAMDENSERANK_USERID, userId)
                    .addVariable(URL_GETEXAMDENSERANK_PAGESIZE, pageSize)
                    ;

            // -1 is the sentinel for leaving pager.currentPage unset; any other value, including
            // 0, is sent as given.
            if(pageCurrent != -1) {
                request.addVariable(URL_GETEXAMDENSERANK_PAGE, pageCurrent);
            }

            ResultRankListResult result = request.get(ResultRankListResult.class);

            // Page fields are derived only for a successful response; pageSize must be nonzero for
            // the division below.
            if(result != null && result.resultCode == 0) {
                // number of pages, rounding up for a partial last page
                result.totalPage = result.dataCount / pageSize + (result.dataCount % pageSize != 0 ? 1 : 0);
                // Start and end page are both set to the returned current page, so the page window
                // spans exactly one page.
                result.startPage = result.currentPage;
                result.endPage = result.currentPage;
            }

            return result;
        }
    }
}
