/*
 * A Serializable holder that four static parsers fill, each reading a different server payload and
 * setting only its own subset of fields. readFormJSONObject and getReadFormJSONObject both read
 * the key "readtext", but the first expects an array and the second a single object. The two
 * result parsers read "scores" and "texts". Unset fields keep their defaults of null or 0, so a
 * Read built by one parser cannot be relied on for the fields another parser fills.
 */
package cn.j0.task.dao.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Read implements Serializable{
	private String title;

	private String content;

	private int id;

	private int machineScore;

	private String nickName;

	private int score;

	private String studentUuid;
	
	private float averageScore;
	
	private String text;

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * @param content
	 *            the content to set
	 */
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the machineScore
	 */
	public int getMachineScore() {
		return machineScore;
	}

	/**
	 * @param machineScore
	 *            the machineScore to set
	 */
	public void setMachineScore(int machineScore) {
		this.machineScore = machineScore;
	}

	/**
	 * @return the nickName
	 */
	public String getNickName() {
		return nickName;
	}

	/**
	 * @param nickName
	 *            the nickName to set
	 */
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * @return the score
	 */
	public int getScore() {
		return score;
	}

	/**
	 * @param score
	 *            the score to set
	 */
	public void setScore(int score) {
		this.score = score;
	}

	/**
	 * @return the studentUuid
	 */
	public String getStudentUuid() {
		return studentUuid;
	}

	/**
	 * @param studentUuid
	 *            the studentUuid to set
	 */
	public void setStudentUuid(String studentUuid) {
		this.studentUuid = studentUuid;
	}

	/**
	 * @return the averageScore
	 */
	public float getAverageScore() {
		return averageScore;
	}

	/**
	 * @param averageScore the averageScore to set
	 */
	public void setAverageScore(float averageScore) {
		this.averageScore = averageScore;
	}

	
	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}

	/**
	 * @param text the text to set
	 */
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Fills only id, title and content, and returns an empty list when "readtext" is missing or
	 * empty.
	 */
	public static List<Read> readFormJSONObject(JSONObject jobj) {
		List<Read> reads = new ArrayList<Read>();
		JSONArray list = jobj.getJSONArray("readtext");
		if (list != null && list.size() != 0) {
			for (Object object : list) {
				JSONObject jsonObject = (JSONObject) object;
				Read read = new Read();
				read.setId(jsonObject.getIntValue("id"));
				read.setTitle(jsonObject.getString("title"));
				read.setContent(jsonObject.getString("content"));
				reads.add(read);
			}
		}
		return reads;
	}

	/**
	 * Returns null when "readtext" is missing, so callers must check. The machine score comes from
	 * the all-lowercase key "machinescore".
	 */
	public static Read getReadFormJSONObject(JSONObject jobj) {
		Read read = null;
		JSONObject object = jobj.getJSONObject("readtext");
		if (object == null) {
			read = null;
		} else {
			read = new Read();
			read.setId(object.getIntValue("id"));
			read.setContent(object.getString("content"));
			read.setMachineScore(object.getIntValue("machinescore"));
			read.setTitle(object.getString("title"));
		}

		return read;
	}
	
	/**
	 * The keys here are lowercase or snake-case ("nickname", "student_uuid"), unlike the
	 * camel-case keys the other parsers read. The result is empty rather than null when "scores"
	 * is absent.
	 */
	public static List<Read> readResultSortFormJSONObject(JSONObject jobj){
		List<Read> list = new ArrayList<Read>();
		JSONArray jsonArray = jobj.getJSONArray("scores");
		if(jsonArray != null && jsonArray.size() != 0){
			for (Object object : jsonArray) {
				JSONObject jsonObject = (JSONObject) object;
				Read read = new Read();
				read.setNickName(jsonObject.getString("nickname"));
				// A missing or null score is stored as 0, so a student without a score cannot be
				// told apart from one who scored 0.
				if(jsonObject.getString("score") == null){
					read.setScore(0);
				}else{
					read.setScore(jsonObject.getIntValue("score"));
				}
				read.setStudentUuid(jsonObject.getString("student_uuid"));
				list.add(read);
			}
		}
		return list;
	}
	
	public static List<Read> readResultWrongFormJSONObject(JSONObject jobj){
		List<Read> list = new ArrayList<Read>();
		JSONArray jsonArray = jobj.getJSONArray("texts");
		if(jsonArray != null && jsonArray.size() != 0){
			for (Object object : jsonArray) {
				Read read = new Read();
				JSONObject jsonObject = (JSONObject) object;
				// Divides the raw score by 1000 in float arithmetic, so 850 becomes 0.85 and 1500
				// becomes 1.5. A missing score reads as 0 and gives 0.0.
				read.setAverageScore((float)(jsonObject.getFloatValue("score") / 1000));
				read.setText(jsonObject.getString("text"));
				list.add(read);
			}
		}
		return list;
	}

}
