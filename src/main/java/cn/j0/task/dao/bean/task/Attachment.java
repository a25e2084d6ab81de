/*
 * Holds one task attachment whose attachMode decides which one of four payload objects is filled.
 * getAttachmentFromJsonObject reads "attachMode" and sends the matching key to the factory of
 * AttachWorkbookExam, AttachExampaperExam, AttachWord or AttachReadtext. The getters for the other
 * three payloads return null.
 */
package cn.j0.task.dao.bean.task;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

public class Attachment implements Serializable {

    /**
     * The four modes map one to one onto the four payload fields below.
     */
    public static final int ATTACH_MODE_WORKBOOKEXAM = 1;
    public static final int ATTACH_MODE_EXAMPAPEREXAM = 2;
    public static final int ATTACH_MODE_WORDS = 3;
    public static final int ATTACH_MODE_READTEXT = 4;

    /**
     * 附件模式（附件具体类型）
     */
    public @interface AttachMode {

    }

    private AttachExampaperExam attachExampaperExam;
    private int attachMode;
    private AttachWorkbookExam attachWorkbookExam;
    private ArrayList<AttachWord> attachWords;
    private AttachReadtext attachReadtext;

    public AttachExampaperExam getAttachExampaperExam() {
        return attachExampaperExam;
    }

    @AttachMode
    public int getAttachMode() {
        return attachMode;
    }

    public AttachWorkbookExam getAttachWorkbookExam() {
        return attachWorkbookExam;
    }

    public ArrayList<AttachWord> getAttachWords() {
        return attachWords;
    }

    public AttachReadtext getAttachReadtext() {
        return attachReadtext;
    }

    public static Attachment getAttachmentFromJsonObject(JSONObject jsonObject) {
        Attachment attachment = null;
        if (jsonObject != null) {
            attachment = new Attachment();
            // A missing "attachMode" reads as 0, which matches no case.
            attachment.attachMode = jsonObject.getIntValue("attachMode");
            // There is no default branch, so a mode outside 1 to 4 returns an Attachment with all
            // four payloads null; getAttachMode() tells which getter, if any, holds data.
            switch (attachment.attachMode) {
                case ATTACH_MODE_EXAMPAPEREXAM:
                    attachment.attachExampaperExam = AttachExampaperExam.getAttachExampaperExamFromJsonObject((jsonObject.getJSONObject("attachExampaperExam")));
                    break;
                case ATTACH_MODE_WORDS:
                    // Words arrive as a JSON array, while the other three modes read a JSON
                    // object.
                    attachment.attachWords = AttachWord.getAttachWordsFromJsonArray(jsonObject.getJSONArray("attachWords"));
                    break;
                case ATTACH_MODE_WORKBOOKEXAM:
                    attachment.attachWorkbookExam = AttachWorkbookExam.getAttachWorkbookExamFromJsonObject(jsonObject.getJSONObject("attachWorkbookExam"));
                    break;
                case ATTACH_MODE_READTEXT:
                    attachment.attachReadtext = AttachReadtext.getAttachReadtextFromJsonObject(jsonObject.getJSONObject("attachReadtext"));
                    break;
            }
        }
        return attachment;
    }
}
