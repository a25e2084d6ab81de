/*
 * Converts a fastjson array into Check entries, each naming a user by id, name and avatar together
 * with inclassId and studentCardId.
 */
package cn.j0.task.dao.bean.task;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Check {
    private int inclassId;
    private int studentCardId;
    private String userAvatar;
    private String userId;
    private String userName;

    public int getInclassId() {
        return inclassId;
    }

    public int getStudentCardId() {
        return studentCardId;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * A null or empty array gives null, not an empty list; an array of two objects gives a
     * two-entry list in the same order. Each element must be a JSON object, or the cast throws
     * ClassCastException. Absent numeric ids read as 0 and absent strings as null.
     */
    public static List<Check> getChecksFromJsonArray(JSONArray jsonArray) {
        List<Check> checks = null;
        if (jsonArray != null && !jsonArray.isEmpty()) {
            checks = new ArrayList<>(jsonArray.size());
            Check check;
            for (Object checkObject : jsonArray) {
                JSONObject checkJsonObj = (JSONObject) checkObject;
                check = new Check();
                check.inclassId = checkJsonObj.getIntValue("inclassId");
                check.studentCardId = checkJsonObj.getIntValue("studentCardId");
                check.userAvatar = checkJsonObj.getString("userAvatar");
                check.userId = checkJsonObj.getString("userId");
                check.userName = checkJsonObj.getString("userName");
                checks.add(check);
            }
        }
        return checks;
    }
}
