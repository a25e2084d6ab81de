package cn.j0.task.dao.bean.wrong.notedetail;

import com.alibaba.fastjson.JSONObject;

/**
 * 错题详情里“我的答案”
 */
public class MyAnswer {

    /** 1 作为封面的图片，2 图片，3 文字 */
    private int answerType;
    /** 图片地址或者文字答案 */
    private String answerContent;

    public int getAnswerType() {
        return answerType;
    }

    public void setAnswerType(int answerType) {
        this.answerType = answerType;
    }

    public String getAnswerContent() {
        return answerContent;
    }

    public void setAnswerContent(String answerContent) {
        this.answerContent = answerContent;
    }

    /**
     * Reads the "myAnswer" object of a note detail. The object may be absent: null gives null, so
     * the detail screen shows no answer part. A missing answerType reads as 0, which none of the
     * types 1, 2 or 3 match.
     */
    public static MyAnswer getMyAnswerFromObject(JSONObject jsonObject) {
        if (jsonObject == null) return null;
        MyAnswer myAnswer = new MyAnswer();
        myAnswer.setAnswerType(jsonObject.getIntValue("answerType"));
        myAnswer.setAnswerContent(jsonObject.getString("answerContent"));
        return myAnswer;
    }
}
