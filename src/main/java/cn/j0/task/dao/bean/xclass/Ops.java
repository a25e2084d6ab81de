/*
 * Holds one operation record, with its type, second offset and datetime, parsed from a JSON array.
 * MicroCourse and ExamMic keep the resulting list as their ops.
 */
package cn.j0.task.dao.bean.xclass;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Ops {
    private int operateType;
    private int operateSec;
    private int operateDatetime;

    public int getOperateType() {
        return operateType;
    }

    public void setOperateType(int operateType) {
        this.operateType = operateType;
    }

    public int getOperateSec() {
        return operateSec;
    }

    public void setOperateSec(int operateSec) {
        this.operateSec = operateSec;
    }

    public int getOperateDatetime() {
        return operateDatetime;
    }

    public void setOperateDatetime(int operateDatetime) {
        this.operateDatetime = operateDatetime;
    }

    /**
     * Gives null for a null or empty array; otherwise one Ops per element, in array order. Each
     * element must be a JSON object, and absent keys read as 0.
     */
    public static List<Ops> opsFormJSONObject(JSONArray jsonArray) {
        List<Ops> opses;
        if (jsonArray == null || jsonArray.isEmpty()) {
            opses = null;
        } else {
            opses = new ArrayList<>();
            for(Object item : jsonArray) {
                JSONObject w = (JSONObject) item;
                Ops ops = new Ops();
                ops.setOperateDatetime(w.getIntValue("operate_datetime"));
                ops.setOperateSec(w.getIntValue("operate_sec"));
                ops.setOperateType(w.getIntValue("operate_type"));
                opses.add(ops);
            }
        }
        return opses;
    }
}
