/*
 * Holds one solution entry, its content and its type name, and builds a list of them from a
 * fastjson array whose keys match the snake_case field names.
 */
package cn.j0.task.dao.bean.wrong.notedetail;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Solution {
    private String solution_content;
    private String solution_type_name;

    public String getSolution_content() {
        return solution_content;
    }

    public void setSolution_content(String solution_content) {
        this.solution_content = solution_content;
    }

    public String getSolution_type_name() {
        return solution_type_name;
    }

    public void setSolution_type_name(String solution_type_name) {
        this.solution_type_name = solution_type_name;
    }

    /**
     * Returns null, not an empty list, for a null or empty array. Every element is cast to
     * JSONObject, so any other element type throws. Missing keys leave the matching field null.
     */
    public static List<Solution> getSolutions(JSONArray array) {
        if (array == null || array.isEmpty()) return null;
        List<Solution> solutions = new ArrayList<>(array.size());
        for (Object obj : array) {
            JSONObject jsonObject = (JSONObject) obj;
            Solution solution = new Solution();
            solution.setSolution_content(jsonObject.getString("solution_content"));
            solution.setSolution_type_name(jsonObject.getString("solution_type_name"));
            solutions.add(solution);
        }
        return solutions;
    }
}
