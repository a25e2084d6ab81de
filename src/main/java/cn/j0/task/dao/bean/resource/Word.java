/*
 * Holds one vocabulary item, a word or a phrase, that only the static factory fills. type is
 * expected to be TYPE_WORD or TYPE_WORD_GROUP and isActive to be IS_ACTIVE_NO or IS_ACTIVE_YES.
 * Parsing copies both without checking.
 */
package cn.j0.task.dao.bean.resource;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Word {
	public static final int TYPE_WORD = 1;//单词
	public static final int TYPE_WORD_GROUP = 2;//词组

	public static final int IS_ACTIVE_NO = 0;
	public static final int IS_ACTIVE_YES = 1;

	private int type;//类型(1单词2词组)
	private int enwordId;//单词ID
	private String name;
	private String phonogram;//音标
	private String pron;//读音(英/美)
	private String meaning;//汉意
	private String examples;//例句
	private String images;//图片
	private int isActive;
	private int sequence;

	/**
	 * This and IsActive are empty annotations with no retention, so they mark intended values on
	 * the getters and enforce nothing.
	 */
	public @interface Type {}

	public @interface IsActive {}

	@Type
	public int getType() {
		return type;
	}

	public int getEnwordId() {
		return enwordId;
	}

	public String getName() {
		return name;
	}

	public String getPhonogram() {
		return phonogram;
	}

	public String getPron() {
		return pron;
	}

	public String getMeaning() {
		return meaning;
	}

	public String getExamples() {
		return examples;
	}

	public String getImages() {
		return images;
	}

	@IsActive
	public int getIsActive() {
		return isActive;
	}

	public int getSequence() {
		return sequence;
	}

	/**
	 * A null or empty array returns null, not an empty list. Missing int keys become 0: a missing
	 * "isActive" reads as IS_ACTIVE_NO, and a missing "type" matches neither type constant. Each
	 * element must be a JSONObject or the cast throws.
	 */
	public static List<Word> getWordsFromJsonArray(JSONArray wordsJsonArray) {
		if (wordsJsonArray == null || wordsJsonArray.isEmpty()) {
			return null;
		}
		List<Word> words = new ArrayList<Word>(wordsJsonArray.size());
		for (Object obj : wordsJsonArray) {
			JSONObject jobj = (JSONObject)obj;
			Word word = new Word();
			word.enwordId = jobj.getIntValue("enwordId");
			word.examples = jobj.getString("examples");
			word.images = jobj.getString("images");
			word.isActive = jobj.getIntValue("isActive");
			word.meaning = jobj.getString("meaning");
			word.name = jobj.getString("name");
			word.phonogram = jobj.getString("phonogram");
			word.pron = jobj.getString("pron");
			word.sequence = jobj.getIntValue("sequence");
			word.type = jobj.getIntValue("type");
			words.add(word);
		}
		return words;
	}
}
