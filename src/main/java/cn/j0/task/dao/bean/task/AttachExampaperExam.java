/*
 * Reads the exam-paper attachment of a task from a fastjson object: the paper's id and title and
 * two lists of page image URLs. The class implements Serializable, like the Attachment that holds
 * it.
 */
package cn.j0.task.dao.bean.task;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AttachExampaperExam implements Serializable {
    private String exampaperId;
    private List<String> pageImgUrls;
    private List<String> pageThumbnailUrls;
    private String title;

    public String getExampaperId() {
        return exampaperId;
    }

    public List<String> getPageImgUrls() {
        return pageImgUrls;
    }

    public List<String> getPageThumbnailUrls() {
        return pageThumbnailUrls;
    }

    public String getTitle() {
        return title;
    }

    /**
     * A null object gives null. Each URL list stays null when its key is missing or its array is
     * empty, never an empty list. The two lists are read independently, so nothing here makes
     * pageImgUrls and pageThumbnailUrls the same length.
     */
    public static AttachExampaperExam getAttachExampaperExamFromJsonObject(JSONObject jsonObject) {
        AttachExampaperExam attachExampaperExam = null;
        if (jsonObject != null) {
            attachExampaperExam = new AttachExampaperExam();
            attachExampaperExam.exampaperId = jsonObject.getString("exampaperId");
            JSONArray pageImgUrlJsonArray = jsonObject.getJSONArray("pageImgUrls");
            if (pageImgUrlJsonArray != null && !pageImgUrlJsonArray.isEmpty()) {
                attachExampaperExam.pageImgUrls = new ArrayList<>(pageImgUrlJsonArray.size());
                for (Object pageImgUrlObject : pageImgUrlJsonArray) {
                    // Elements are cast, not converted: a number element throws
                    // ClassCastException, while a JSON null element is added as null.
                    attachExampaperExam.pageImgUrls.add((String) pageImgUrlObject);
                }
            }
            JSONArray pageThumbnailUrlJsonArray = jsonObject.getJSONArray("pageThumbnailUrls");
            if (pageThumbnailUrlJsonArray != null && !pageThumbnailUrlJsonArray.isEmpty()) {
                attachExampaperExam.pageThumbnailUrls = new ArrayList<>(pageThumbnailUrlJsonArray.size());
                for (Object pageThumbnailUrlObject : pageThumbnailUrlJsonArray) {
                    attachExampaperExam.pageThumbnailUrls.add((String) pageThumbnailUrlObject);
                }
            }
            attachExampaperExam.title = jsonObject.getString("title");
        }
        return attachExampaperExam;
    }

}
