/*
 * Builds one flat list of per-student Statistic records from a JSON object that holds two arrays,
 * "submitted" and "unsubmitted". All submitted entries come first, in array order, and are
 * followed by the unsubmitted ones. Submitted entries carry text, rating, cost time, attachments,
 * submit time and a per-word wrong-count list. Unsubmitted entries fill only uuid, name and
 * header_url and are marked is_submit false. The rest of their fields stay at Java defaults (null
 * or 0), so callers should read is_submit before reading those fields.
 */
package cn.j0.task.dao.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Statistic implements Serializable {


    private String uuid;
    private String name;
    private String header_url;
    /**
     * This flag is set by the parser, not read from JSON: true for entries from "submitted" and
     * false for entries from "unsubmitted".
     */
    private boolean is_submit;
    private String text;
    private int rated;
    private int costTime;
    private List<Attachment> attachments;
    /**
     * Each map holds three keys: item_word_id, item_word and wrong_count. The list is null when
     * the entry had no words or an empty array.
     */
    private List<Map<String, Object>> words;
    private String submit_datetime;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeader_url() {
        return header_url;
    }

    public void setHeader_url(String header_url) {
        this.header_url = header_url;
    }

    public boolean isIs_submit() {
        return is_submit;
    }

    public void setIs_submit(boolean is_submit) {
        this.is_submit = is_submit;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getRated() {
        return rated;
    }

    public void setRated(int rated) {
        this.rated = rated;
    }

    public int getCostTime() {
        return costTime;
    }

    public void setCostTime(int costTime) {
        this.costTime = costTime;
    }

    public List<Map<String, Object>> getWords() {
        return words;
    }

    public void setWords(List<Map<String, Object>> words) {
        this.words = words;
    }


    public String getSubmit_datetime() {
        return submit_datetime;
    }

    public void setSubmit_datetime(String submit_datetime) {
        this.submit_datetime = submit_datetime;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    /**
     * Always returns a non-null list; it is empty when both arrays are missing or empty. Either
     * array may be absent on its own. Each element must be a JSON object, or the cast throws.
     */
    public static List<Statistic> getStatistcListFromJsonObject(JSONObject jobj) {
        JSONArray submitted = jobj.getJSONArray("submitted");
        JSONArray unsubmitted = jobj.getJSONArray("unsubmitted");

        List<Statistic> list = new ArrayList<>();
        if (submitted != null) {
            for (Object o : submitted) {
                JSONObject g = (JSONObject) o;
                Statistic statistic = new Statistic();
                statistic.setUuid(g.getString("uuid"));
                statistic.setName(g.getString("name"));
                statistic.setHeader_url(g.getString("header_url"));
                statistic.setText(g.getString("text"));
                // getIntValue yields 0 for a missing key, so an unrated entry and one rated 0 look
                // the same here.
                statistic.setRated(g.getIntValue("rated"));

                statistic.setAttachments(Attachment.getAttachmentFormJSONArray(g.getJSONArray("attachments")));
                statistic.setSubmit_datetime(g.getString("submit_datetime"));
                statistic.setIs_submit(true);
                // Reads the JSON key "cost_time", which is not named like the field. A missing
                // value also becomes 0.
                statistic.setCostTime(g.getIntValue("cost_time"));
                JSONArray jsonArrayWords = g.getJSONArray("words");
                List<Map<String, Object>> words = null;
                // A missing or empty "words" array leaves words null rather than an empty list.
                if (jsonArrayWords != null && jsonArrayWords.size() > 0) {
                    words = new ArrayList<>();
                    for (Object word :
                            jsonArrayWords) {
                        JSONObject w = (JSONObject) word;
                        Map<String, Object> wordMap = new HashMap<>();
                        // getInteger keeps a missing id as null inside the map. wrong_count below
                        // uses getIntValue instead, so a missing count becomes 0. For example,
                        // {"item_word":"voice"} maps to item_word_id=null and wrong_count=0.
                        wordMap.put("item_word_id", w.getInteger("item_word_id"));
                        wordMap.put("item_word", w.getString("item_word"));
                        wordMap.put("wrong_count", w.getIntValue("wrong_count"));
                        words.add(wordMap);
                    }
                }
                statistic.setWords(words);
                list.add(statistic);
            }
        }
        // Only the identity fields are copied here. Any text or rating present in an unsubmitted
        // entry is ignored.
        if (unsubmitted != null) {
            for (Object o : unsubmitted) {
                JSONObject g = (JSONObject) o;
                Statistic statistic = new Statistic();
                statistic.setUuid(g.getString("uuid"));
                statistic.setName(g.getString("name"));
                statistic.setHeader_url(g.getString("header_url"));
                statistic.setIs_submit(false);
                list.add(statistic);
            }
        }
        return list;
    }


}
