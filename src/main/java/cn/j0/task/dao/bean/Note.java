/*
 * Turns server JSON into Note objects and builds a display string for a note's reason code. The
 * two static parsers read different payload shapes. One digs into a nested "scanpaper" object and
 * fills five fields. The other reads a top-level "notes" array and fills every field except
 * isRight. Both return a new list that is empty rather than null when the array is missing, so
 * callers can iterate without a null check. getReasonString needs an Android Context only to
 * resolve string resources.
 */
package cn.j0.task.dao.bean;

import android.content.Context;

import cn.j0.task.R;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Note {

	private int isRight;

	private int itemExamId;

	private String noteImgUrl;

	private int masterFlag;

	private int reasonType;

	private String createDatetime;

	private int itemNoteId;

	private String noteType;

	private String remark;

	private int subjectId;

	private String title;

	private String updateDatetime;

	public int getIsRight() {
		return this.isRight;
	}

	public void setIsRight(int isRight) {
		this.isRight = isRight;
	}

	public int getItemExamId() {
		return this.itemExamId;
	}

	public void setItemExamId(int itemExamId) {
		this.itemExamId = itemExamId;
	}

	public String getNoteImgUrl() {
		return this.noteImgUrl;
	}

	public void setNoteImgUrl(String noteImgUrl) {
		this.noteImgUrl = noteImgUrl;
	}

	public int getMasterFlag() {
		return this.masterFlag;
	}

	public void setMasterFlag(int masterFlag) {
		this.masterFlag = masterFlag;
	}

	public int getReasonType() {
		return this.reasonType;
	}

	public void setReasonType(int reasonType) {
		this.reasonType = reasonType;
	}

	public String getCreateDatetime() {
		return this.createDatetime;
	}

	public void setCreateDatetime(String createDatetime) {
		this.createDatetime = createDatetime;
	}

	public int getItemNoteId() {
		return this.itemNoteId;
	}

	public void setItemNoteId(int itemNoteId) {
		this.itemNoteId = itemNoteId;
	}

	public String getNoteType() {
		return this.noteType;
	}

	public void setNoteType(String noteType) {
		this.noteType = noteType;
	}

	public String getRemark() {
		return this.remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getSubjectId() {
		return this.subjectId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUpdateDatetime() {
		return this.updateDatetime;
	}

	public void setUpdateDatetime(String updateDatetime) {
		this.updateDatetime = updateDatetime;
	}

	/**
	 * Fields not read here stay at their defaults: title, remark, noteType and the datetimes stay
	 * null, and itemNoteId and subjectId stay 0. Missing numeric keys also read as 0 through
	 * getIntValue.
	 */
	public static List<Note> noteFormFeedBackJSONObject(JSONObject jobj){
		List<Note> notes = new ArrayList<Note>();
		JSONObject obj = jobj.getJSONObject("scanpaper");
		JSONArray list = null;
		// The size check treats an empty scanpaper object the same as a missing one, so both fall
		// through to the empty result.
		if(obj != null && obj.size() > 0){
			list = obj.getJSONArray("notes");
		}
		if (list != null && list.size() != 0) {
			for (Object object : list) {
				// Each array element must be a JSON object; any other element type makes this cast
				// throw ClassCastException and aborts the whole parse.
				JSONObject jsonObject = (JSONObject) object;
				Note note = new Note();
				note.setIsRight(jsonObject.getIntValue("isRight"));
				note.setItemExamId(jsonObject.getIntValue("itemExamId"));
				note.setMasterFlag(jsonObject.getIntValue("masterFlag"));
				// The JSON key is spelled "noteImgurl" with a lowercase u, and it must match the
				// server field exactly or the URL comes back null.
				note.setNoteImgUrl(jsonObject.getString("noteImgurl"));
				note.setReasonType(jsonObject.getIntValue("reasonType"));
				notes.add(note);
			}
		}
		return notes;
	}

	/**
	 * Reads "notes" straight from the given object, unlike the feedback parser, which looks inside
	 * "scanpaper". isRight is never set here and stays 0.
	 */
	public static List<Note> noteFormNotesJSONObject(JSONObject jobj) {
		List<Note> notes = new ArrayList<Note>();
		JSONArray list = jobj.getJSONArray("notes");
		if (list != null && list.size() != 0) {
			for (Object object : list) {
				JSONObject jsonObject = (JSONObject) object;
				Note note = new Note();
				note.setCreateDatetime(jsonObject.getString("createDatetime"));
				note.setItemExamId(jsonObject.getIntValue("itemExamId"));
				note.setItemNoteId(jsonObject.getIntValue("itemNoteId"));
				note.setMasterFlag(jsonObject.getIntValue("masterFlag"));
				note.setNoteImgUrl(jsonObject.getString("noteImgurl"));
				note.setNoteType(jsonObject.getString("noteType"));
				note.setReasonType(jsonObject.getIntValue("reasonType"));
				note.setRemark(jsonObject.getString("remark"));
				note.setSubjectId(jsonObject.getIntValue("subjectId"));
				note.setTitle(jsonObject.getString("title"));
				note.setUpdateDatetime(jsonObject
						.getString("updateDatetime"));
				notes.add(note);
			}
		}
		return notes;
	}
	
	/**
	 * Concatenates the wrong_reason prefix and the text for one reason code with no separator
	 * between them. For example, reason 21 yields the wrong_reason text immediately followed by
	 * the reason_type_21 text.
	 */
	public static String getReasonString(Context context,int reason){
		StringBuilder builder = new StringBuilder();
		builder.append(context.getResources().getString(R.string.wrong_reason));
		// This is the default for any code without a branch, so 0, negatives, 8 to 19 and anything
		// above 24 all show no_mark_reason. Only 1 to 7 and 20 to 24 have their own strings.
		int value = R.string.no_mark_reason;
		if(reason == 1){
			value = R.string.reason_type_1;
		}else if(reason == 2){
			value = R.string.reason_type_2;
		}else if(reason == 3){
			value = R.string.reason_type_3;
		}else if(reason == 4){
			value = R.string.reason_type_4;
		}else if(reason == 5){
			value = R.string.reason_type_5;
		}else if(reason == 6){
			value = R.string.reason_type_6;
		}else if(reason == 7){
			value = R.string.reason_type_7;
		}else if(reason == 20){
			value = R.string.reason_type_20;
		}else if(reason == 21){
			value = R.string.reason_type_21;
		}else if(reason == 22){
			value = R.string.reason_type_22;
		}else if(reason == 23){
			value = R.string.reason_type_23;
		}else if(reason == 24){
			value = R.string.reason_type_24;
		}
		builder.append(context.getResources().getString(value));
		return builder.toString();
	}

}
