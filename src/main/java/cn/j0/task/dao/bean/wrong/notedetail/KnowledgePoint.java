/*
 * Holds one knowledge point, a category id and a name, and builds a list of them from a fastjson
 * array for Exam.getNoteDetails.
 */
package cn.j0.task.dao.bean.wrong.notedetail;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class KnowledgePoint {

    private int sysCategoryId;
    private String sysCategoryName;

    public int getSysCategoryId() {
        return sysCategoryId;
    }

    public void setSysCategoryId(int sysCategoryId) {
        this.sysCategoryId = sysCategoryId;
    }

    public String getSysCategoryName() {
        return sysCategoryName;
    }

    public void setSysCategoryName(String sysCategoryName) {
        this.sysCategoryName = sysCategoryName;
    }

    /**
     * Returns null, not an empty list, for a null or empty array. Every element must be a
     * JSONObject or the cast throws. A missing sysCategoryId reads as 0, and a missing name reads
     * as null.
     */
    public static List<KnowledgePoint> getKnowledgePoints(JSONArray array) {
        if (array == null || array.isEmpty()) return null;
        List<KnowledgePoint> knowledgePoints = new ArrayList<>(array.size());
        for (Object obj : array) {
            JSONObject jsonObject = (JSONObject) obj;
            KnowledgePoint knowledgePoint = new KnowledgePoint();
            knowledgePoint.setSysCategoryId(jsonObject.getIntValue("sysCategoryId"));
            knowledgePoint.setSysCategoryName(jsonObject.getString("sysCategoryName"));
            knowledgePoints.add(knowledgePoint);
        }
        return knowledgePoints;
    }
}
