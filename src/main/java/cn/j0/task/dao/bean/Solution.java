/*
 * Turns the "solutions" array of a parsed JSON response into Solution beans, each holding one
 * entry's content and type name as plain strings.
 */
package cn.j0.task.dao.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Solution {
    private String solutionContent;
    private String solutionTypeName;

    public String getSolutionContent() {
        return solutionContent;
    }

    public void setSolutionContent(String solutionContent) {
        this.solutionContent = solutionContent;
    }

    public String getSolutionTypeName() {
        return solutionTypeName;
    }

    public void setSolutionTypeName(String solutionTypeName) {
        this.solutionTypeName = solutionTypeName;
    }

    /**
     * Returns null, not an empty list, when the "solutions" key is missing or its array is empty,
     * so callers must check for null. Every element must be a JSON object, or the cast throws
     * ClassCastException. Output order follows the array order.
     */
    public static List<Solution> solutionsFormJSONObject(JSONObject jobj) {
        List<Solution> studentList = null;
        JSONArray list = jobj.getJSONArray("solutions");

        if (list != null && list.size() != 0) {
            studentList = new ArrayList<>();
            for (Object o : list) {
                JSONObject g = (JSONObject) o;
                Solution solution = new Solution();

                // Absent keys leave the field null, because getString returns null for them.
                solution.setSolutionContent(g.getString("solution_content"));
                solution.setSolutionTypeName(g.getString("solution_type_name"));

                studentList.add(solution);
            }
        }
        return studentList;
    }
}
