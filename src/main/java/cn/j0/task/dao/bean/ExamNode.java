package cn.j0.task.dao.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 练习里的一个题目分组（大题），exams 里每道题的 parent_id 指向它的 node_id
 */
public class ExamNode {

    private int nodeId;
    private String nodeName;

    public int getNodeId() {
        return nodeId;
    }

    public void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    /**
     * Reads the "nodes" array of jobj, in the snake_case keys the exams beside it use. Unlike
     * Exam.examsFormJSONObject this never returns null: a missing or empty array gives an empty
     * list, because the exercise list walks the nodes for every group header.
     */
    public static List<ExamNode> examNodesFormJSONObject(JSONObject jobj) {
        List<ExamNode> list = new ArrayList<ExamNode>();
        JSONArray jsonArray = jobj == null ? null : jobj.getJSONArray("nodes");
        if (jsonArray != null) {
            for (Object object : jsonArray) {
                JSONObject n = (JSONObject) object;
                ExamNode node = new ExamNode();
                node.setNodeId(n.getIntValue("node_id"));
                node.setNodeName(n.getString("node_name"));
                list.add(node);
            }
        }
        return list;
    }
}
