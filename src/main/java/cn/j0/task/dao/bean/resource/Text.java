/*
 * Holds one reading text that only the static factory fills, since the class has getters and no
 * setters. readtextType is expected to hold one of the two READTEXT_TYPE constants, but parsing
 * copies it unchecked.
 */
package cn.j0.task.dao.bean.resource;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Text {
	public static final int READTEXT_TYPE_LESSON = 1;//阅读文章
	public static final int READTEXT_TYPE_ARTIFICIAL = 2;//人工英语

	private int readtextType;
	private int readtextId;
	private String title;
	private int sequence;
	private String content;

	/**
	 * An empty annotation with no retention or targets, so it marks getReadtextType's intended
	 * values without any enforcement.
	 */
	public @interface ReadtextType {}

	@ReadtextType public int getReadtextType() {
		return readtextType;
	}

	public int getReadtextId() {
		return readtextId;
	}

	public String getTitle() {
		return title;
	}

	public int getSequence() {
		return sequence;
	}

	public String getContent() {
		return content;
	}

	/**
	 * A null or empty array returns null, not an empty list. The list is presized to the array
	 * length, and each element must be a JSONObject. Missing int keys become 0, which matches
	 * neither type constant.
	 */
	public static List<Text> getTextsFromJsonArray(JSONArray textJsonArray) {
		if (textJsonArray == null || textJsonArray.isEmpty()) {
			return null;
		}
		List<Text> texts = new ArrayList<Text>(textJsonArray.size());
		for (Object obj : textJsonArray) {
			JSONObject jobj = (JSONObject)obj;
			Text text = new Text();
			text.content = jobj.getString("content");
			text.readtextId = jobj.getIntValue("readtextId");
			text.readtextType = jobj.getIntValue("readtextType");
			text.sequence = jobj.getIntValue("sequence");
			text.title = jobj.getString("title");
			texts.add(text);
		}
		return texts;
	}
}
