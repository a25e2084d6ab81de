package cn.j0.task.dao.bean.xclass;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 课堂答题里一个学生的作答：昵称和他给出的答案。Answer 整体序列化传给答案统计页，所以它也要 Serializable。
 */
public class AnswerData implements Serializable {

    private String nickname;
    private String userAnswer;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }

    /**
     * Reads one of the right, unanswer or wrong arrays. A null array gives null, as the statistics
     * screen checks. A missing user_answer becomes "", so answers can be grouped with equals.
     */
    public static List<AnswerData> answerDatasFormJSONObject(JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }
        List<AnswerData> answerDatas = new ArrayList<AnswerData>(jsonArray.size());
        for (Object item : jsonArray) {
            JSONObject a = (JSONObject) item;
            AnswerData answerData = new AnswerData();
            answerData.setNickname(a.getString("nickname"));
            String userAnswer = a.getString("user_answer");
            answerData.setUserAnswer(userAnswer == null ? "" : userAnswer);
            answerDatas.add(answerData);
        }
        return answerDatas;
    }
}
