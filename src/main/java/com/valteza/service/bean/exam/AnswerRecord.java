/*
 * Keeps one exam's answers in memory keyed by question ID, marks them against each topic's right
 * answers, and turns them into a submission JSON string or a per-type result sheet. Every put goes
 * first to the subclass's putDB and then into the in-memory map, so get never reads storage.
 * getJsonStr and getExamResult both call getAnswerProfile, which walks the topics, scores each
 * stored answer with isRight and builds an AnswerProfile. Topic type 2 is compared as an unordered
 * comma-separated set, and every other type needs an exact match after trimming.
 */
package com.valteza.service.bean.exam;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.valteza.api.bean.exam.ExamItemBean;
import com.valteza.api.bean.exam.ExamItemBean.Topic;
import com.valteza.api.bean.exam.ExamResultResult;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 考试答案记录
 */
public abstract class AnswerRecord {


	public int paperId;
	public int paperNum;
	public int answerbatches;

	/**考试计划ID**/
	public int associatedId;
	/**是否是历史版本**/
	public boolean isHistory;
	
	
	/**key:题目ID, value:答案内容**/
	protected SparseArray<String> data = new SparseArray<String>();
	public AnswerRecord(){
		
	}
	/**
	 * Works on a copy of the given map, so later puts do not change the caller's SparseArray.
	 */
	public AnswerRecord(SparseArray<String> data){
		this.data = data.clone();
	}
	/**
	 * Persistence runs before the in-memory update, so if putDB throws, the map keeps its old
	 * value.
	 */
	public void put(int qusetionId, String value){
		putDB(qusetionId, value);
		data.put(qusetionId, value);
	}
	/**
	 * Unanswered questions come back as an empty string, never null, so isRight marks them wrong
	 * unless the right answer is itself blank.
	 */
	public String get(int qusetionId){
		return data.get(qusetionId, "");
	}
	public String getJsonStr(ExamItemBean itemBean) throws JSONException{
	
		JSONStringer json = new JSONStringer();
		JSONArray jarr = new JSONArray();
		for(Topic item : itemBean.data){
			// Null topics are skipped here, as in getAnswerProfile.
			if(item ==null) continue;
			JSONObject jitem = new JSONObject();
			jitem.put("qid", item.qid);
			jitem.put("topicManageId", item.id);
			//如果答案为空，直接传一个空字符串
			String answer = data.get(item.id);
			if(answer != null){
				// Example: a stored "C,A," splits to ["C","A"], sorts to ["A","C"] and is rejoined
				// as "A,C"; blank pieces are dropped.
				String[] answerSplits = answer.split(",");
				//将答案排序后再提交
				Arrays.sort(answerSplits);
				answer ="";
				for (String val : answerSplits) {
					if(!"".equals(val.trim()))
						answer = answer +","+val.trim();
				}
				// Each kept piece is prefixed with a comma, so the first one is stripped; an
				// answer with no non-blank pieces is sent as an empty string.
				if(answer.startsWith(","))
					answer = answer.substring(1, answer.length());
				jitem.put("answer", answer);
			}else
				jitem.put("answer", "");
			jitem.put("rightAnswers", item.rightAnswers);
			jitem.put("topicType", item.topicType);
			jarr.put(jitem);
		}
		// totalScore re-scores the whole paper through getAnswerProfile, which reads the stored
		// answers in data, not the normalized strings put into the JSON.
		json.object()
		.key("examinationPaperId")
		.value(itemBean.examinationPaperId)
		.key("examinationPaperNum")
		.value(itemBean.examinationPaperNum)
		.key("totalPoints")
		.value(itemBean.totalPoints)
		.key("totalScore")
		.value(getAnswerProfile(itemBean).results)
		.key("data")
		.value(jarr)
		.endObject();
		return json.toString();
	}

	/**
	 * Each non-null topic counts once, as right or wrong under its topicType, and only right
	 * answers add item.score to results.
	 */
	public AnswerProfile getAnswerProfile(ExamItemBean examItemBean){
		// Used only as a set of seen types; the stored value 0 is never read.
		SparseIntArray topicTypes = new SparseIntArray();
		AnswerProfile profile = new AnswerProfile();
		// Null entries in examItemBean.data are skipped.
		for (Topic item : examItemBean.data) {
			if(item == null) continue;
			//记录所有出现过的题目类型
			topicTypes.put(item.topicType, 0);
			//判断是否正确
			if(!isRight(item, get(item.id))){
				int cnt = profile.wrongCount.get(item.topicType, 0);
				profile.wrongCount.put(item.topicType, ++cnt);
			}else{
				int cnt = profile.rightCount.get(item.topicType, 0);
				profile.rightCount.put(item.topicType, ++cnt);
				profile.results += item.score;
			}
		}
		//将题目类型出现过的类型排序
		profile.topicType = new int[topicTypes.size()];
		// SparseIntArray keeps its keys in ascending order, so the array is sorted whichever way
		// the loop runs; types 3, 1, 3, 2 give [1, 2, 3].
		for(int  i = profile.topicType.length-1; i >=0;--i)
			profile.topicType[i] = topicTypes.keyAt(i);
		return profile;

	}
	/**生成成绩单**/
	public ExamResultResult getExamResult(ExamItemBean item){
		ExamResultResult result = new ExamResultResult();
		result.resultCode = 0;
		result.name = item.name;

		result.totalPoints = item.totalPoints;
		result.data = new ArrayList<ExamResultResult.Item>();
		AnswerProfile profile = getAnswerProfile(item);
		int length;
		// getAnswerProfile always sets topicType; with no topics the length is 0 and data stays an
		// empty list.
		if(profile.topicType != null && (length = profile.topicType.length) !=0){
			for(int i = 0; i < length; ++i){
				ExamResultResult.Item _item = new ExamResultResult.Item();
				_item.topicType = profile.topicType[i];
				// A type seen only with wrong answers gets rightNum 0 from the default, and the
				// reverse holds for wrongNum.
				_item.rightNum = profile.rightCount.get(_item.topicType, 0);
				_item.wrongNum = profile.wrongCount.get(_item.topicType, 0);
				result.data.add(_item);
			}
		}
		return result;
	}

	/**
	 * Returns false whenever the given answer or the topic's right answer is null.
	 */
	public static boolean isRight(Topic item, String ans){
		switch (item.topicType) {
		case 2:
			if(ans == null || item.rightAnswers == null) return false; 
			ans = ans.trim();
			// Only one leading and one trailing comma are removed before splitting, so "B,A,"
			// against "A,B" gives ["A","B"] on both sides and matches.
			if(ans.startsWith(","))
				ans = ans.substring(1, ans.length());
			if(ans.endsWith(","))
				ans = ans.substring(0, ans.length()-1);
			String rightAns = item.rightAnswers.trim();
			if(rightAns.startsWith(","))
				rightAns = rightAns.substring(1, rightAns.length());
			if(rightAns.endsWith(","))
				rightAns = rightAns.substring(0, rightAns.length()-1);
			//对答案进行排序，排序后直接比较
			String[] answers = ans.split(",");
			String[] rightAnsers = rightAns.split(",");
			Arrays.sort(answers);
			Arrays.sort(rightAnsers);
			return Arrays.equals(answers, rightAnsers);
			
		case 1:
		case 3:
		default:
			if(ans == null || item.rightAnswers == null) return false; 
			ans = ans.trim();
			// rightAns is declared in the case 2 branch; all cases share the switch's scope, so it
			// is assigned here before it is read.
			rightAns = item.rightAnswers.trim();
			return ans.equals(rightAns);
		}
	}
	

	/**
	 * Called by put before the map is updated; subclasses decide where the answer is stored.
	 */
	public abstract void putDB(int qusetionId, String value);
}
