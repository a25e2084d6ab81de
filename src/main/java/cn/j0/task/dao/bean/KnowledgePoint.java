/*
 * Parses a response's "knowledgePoints" array into id and name pairs. Unlike the other parsers
 * here, it reads camelCase keys (sysCategoryId, sysCategoryName) rather than snake_case ones, so
 * the JSON must use exactly these names.
 */
package cn.j0.task.dao.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 知识点目录 KnowledgePoint
 * 
 */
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
     * A missing or empty array returns an empty list, never null. Each element is cast to
     * JSONObject; an absent sysCategoryId becomes 0 and an absent name stays null.
     */
    public static List<KnowledgePoint> knowledgePointFormJSONObject(
            JSONObject jobj) {
        List<KnowledgePoint> knowledgePoints = new ArrayList<KnowledgePoint>();
        JSONArray list = jobj.getJSONArray("knowledgePoints");
        if (list == null) {
            return knowledgePoints;
        }
        if (list.size() == 0) {
            return knowledgePoints;
        }
        Iterator iter = list.iterator();
        JSONObject n;
        KnowledgePoint knowledgePoint;
        while (iter.hasNext()) {
            n = (JSONObject) iter.next();
            knowledgePoint = new KnowledgePoint();
            knowledgePoint.setSysCategoryId(n.getIntValue("sysCategoryId"));
            knowledgePoint.setSysCategoryName(n.getString("sysCategoryName"));
            knowledgePoints.add(knowledgePoint);
        }
        return knowledgePoints;
    }

}
