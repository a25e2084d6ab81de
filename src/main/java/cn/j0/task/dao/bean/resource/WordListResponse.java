/*
 * Pairs a list of Word entries with the status and message fields inherited from BaseResponse, all
 * read from one JSON object.
 */
package cn.j0.task.dao.bean.resource;

import cn.j0.task.dao.bean.BaseResponse;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class WordListResponse extends BaseResponse {

	private List<Word> words;

	public List<Word> getWords() {
		return words;
	}

	/**
	 * Null input returns null. A missing or empty "words" array leaves words null while status and
	 * message are still read.
	 */
	public static WordListResponse getWordListResponseFromJsonObject(JSONObject jobj) {
		if(jobj == null){
			return null;
		}

		WordListResponse wordListResponse = new WordListResponse();
		wordListResponse.words = Word.getWordsFromJsonArray(jobj.getJSONArray("words"));
		wordListResponse.status = jobj.getIntValue("status");
		wordListResponse.message = jobj.getString("message");
		return wordListResponse;
	}
}
