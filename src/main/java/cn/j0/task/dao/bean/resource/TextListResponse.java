/*
 * Pairs a list of Text entries with the status and message fields inherited from BaseResponse, all
 * read from one JSON object.
 */
package cn.j0.task.dao.bean.resource;

import cn.j0.task.dao.bean.BaseResponse;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * 阅读文章、人工英语列表
 */
public class TextListResponse extends BaseResponse {

	private List<Text> texts;

	public List<Text> getTexts() {
		return texts;
	}

	/**
	 * Null input returns null. A missing or empty "texts" array leaves texts null while status and
	 * message are still read. A missing status becomes 0.
	 */
	public static TextListResponse getTextListResponseFromJsonObject(JSONObject jobj) {
		if(jobj == null){
			return null;
		}

		TextListResponse textListResponse = new TextListResponse();
		textListResponse.texts = Text.getTextsFromJsonArray(jobj.getJSONArray("texts"));
		textListResponse.status = jobj.getIntValue("status");
		textListResponse.message = jobj.getString("message");
		return textListResponse;
	}
}
