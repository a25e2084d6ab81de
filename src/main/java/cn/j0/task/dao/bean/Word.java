/*
 * One bean type serves four different JSON shapes. Each static parser fills only its own subset of
 * fields and leaves the rest at Java defaults. Three parsers read a "words" array: plain words
 * with translations, one student's wrong words, and class-wide wrong-word totals. The fourth reads
 * a "details" array of per-student wrong counts. All four return null when their array is missing
 * or empty, and each throws ClassCastException if an element is not a JSON object.
 */
package cn.j0.task.dao.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * {
 * "id": 140539,
 * "word": "advantage",
 * "translation": "n. 优点；有利条件"
 * },
 * [
 * {
 * "nickname": "...",
 * "student_uuid": "...",
 * "wrong_count": 2
 * }
 * ]
 * [
 * {
 * "item_word_id": 25711,
 * "word": "voice",
 * "num_wrong_count": 12,
 * "num_wrong_user": 7
 * }
 * ]
 * [
 * {
 * "item_word_id": 25943,
 * "item_word": "don't",
 * "wrong_count": 1
 * },
 * {
 * "item_word_id": 25944,
 * "item_word": "can't",
 * "wrong_count": 1
 * }
 * ]
 */
public class Word implements Serializable {
    /**
     * Filled from "id" by wordFormJSONObject and from "item_word_id" by the two wrong-word
     * parsers.
     */
    private int id;
    private String word;
    private String translation;
    /**
     * Filled only by wrongWordFormJSONObject, from "wrong_count".
     */
    private int wrongCount;
    /**
     * This field and numWrongUser are filled only by wordStatisticsFormJSONObject.
     */
    private int numWrongCount;

    private int numWrongUser;

    /**
     * This field and the next two are filled only by detailFormJSONObject. They describe a student
     * rather than a word.
     */
    private String nickName;
    private String studentUuid;
    private int stuWrongCount;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public int getWrongCount() {
        return wrongCount;
    }

    public void setWrongCount(int wrongCount) {
        this.wrongCount = wrongCount;
    }

    public int getNumWrongCount() {
        return numWrongCount;
    }

    public void setNumWrongCount(int numWrongCount) {
        this.numWrongCount = numWrongCount;
    }

    public int getNumWrongUser() {
        return numWrongUser;
    }

    public void setNumWrongUser(int numWrongUser) {
        this.numWrongUser = numWrongUser;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getStudentUuid() {
        return studentUuid;
    }

    public void setStudentUuid(String studentUuid) {
        this.studentUuid = studentUuid;
    }

    public int getStuWrongCount() {
        return stuWrongCount;
    }

    public void setStuWrongCount(int stuWrongCount) {
        this.stuWrongCount = stuWrongCount;
    }

    /**
     * Declared to return ArrayList, not List. It fills only id, word and translation.
     */
    public static ArrayList<Word> wordFormJSONObject(JSONObject jobj) {
        ArrayList<Word> words = null;
        JSONArray list = jobj.getJSONArray("words");

        if (list != null && list.size() != 0) {
            words = new ArrayList<>();
            for (Object o : list) {
                JSONObject w = (JSONObject) o;
                Word word = new Word();
                // getIntValue turns a missing id into 0.
                word.setId(w.getIntValue("id"));
                word.setWord(w.getString("word"));
                word.setTranslation(w.getString("translation"));
                words.add(word);
            }

        }
        return words;
    }

    /**
     * Reads the same "words" key as wordFormJSONObject, but expects item_word_id and item_word
     * keys. Passing the wrong shape leaves id at 0 and word null without any error.
     */
    public static List<Word> wrongWordFormJSONObject(JSONObject jobj) {
        List<Word> words = null;
        JSONArray list = jobj.getJSONArray("words");

        if (list != null && list.size() != 0) {
            words = new ArrayList<>();
            for (Object o : list) {
                JSONObject w = (JSONObject) o;
                Word word = new Word();
                word.setId(w.getIntValue("item_word_id"));
                word.setWord(w.getString("item_word"));
                // For example, {"item_word_id":25943,"item_word":"don't","wrong_count":1} gives
                // id=25943, word="don't", wrongCount=1.
                word.setWrongCount(w.getIntValue("wrong_count"));
                words.add(word);
            }

        }
        return words;
    }

    /**
     * Expects class-wide totals per word: how many wrong answers in all and how many distinct
     * users got it wrong.
     */
    public static List<Word> wordStatisticsFormJSONObject(JSONObject jobj) {
        List<Word> words = null;
        JSONArray list = jobj.getJSONArray("words");

        if (list != null && list.size() != 0) {
            words = new ArrayList<>();
            for (Object o : list) {
                JSONObject w = (JSONObject) o;
                Word word = new Word();
                word.setId(w.getIntValue("item_word_id"));
                // This shape names the text "word", not "item_word" as in wrongWordFormJSONObject.
                word.setWord(w.getString("word"));
                word.setNumWrongCount(w.getIntValue("num_wrong_count"));
                word.setNumWrongUser(w.getIntValue("num_wrong_user"));
                words.add(word);
            }
        }
        return words;
    }

    /**
     * Reads "details", not "words". Each element describes one student's mistakes on a single
     * word, so id, word and translation stay unset.
     */
    public static List<Word> detailFormJSONObject(JSONObject jobj) {
        List<Word> words = null;
        JSONArray list = jobj.getJSONArray("details");

        if (list != null && list.size() != 0) {
            words = new ArrayList<>();
            for (Object o :
                    list) {
                JSONObject w = (JSONObject) o;
                Word word = new Word();
                word.setNickName(w.getString("nickname"));
                word.setStudentUuid(w.getString("student_uuid"));
                // The JSON key "wrong_count" goes to stuWrongCount here, not to wrongCount. Code
                // that reads a detail entry must use getStuWrongCount.
                word.setStuWrongCount(w.getIntValue("wrong_count"));
                words.add(word);
            }
        }
        return words;

    }
}
