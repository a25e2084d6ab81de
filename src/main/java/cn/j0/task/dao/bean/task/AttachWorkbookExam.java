/*
 * Reads the workbook-exam attachment of a task: the workbook's id and name and a tree of exams.
 * getAttachWorkbookExamFromJsonObject passes the "exams" array to Exam.getExamsFromJsonArray. That
 * method calls itself on each node's "children" array, so the whole tree is built depth first in
 * one pass. Each Exam also fills fields of its parent class cn.j0.task.dao.bean.Exam through that
 * class's setters.
 */
package cn.j0.task.dao.bean.task;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AttachWorkbookExam implements Serializable {
    private List<Exam> exams;
    private String workbookId;
    private String workbookName;

    public List<Exam> getExams() {
        return exams;
    }

    public String getWorkbookId() {
        return workbookId;
    }

    public String getWorkbookName() {
        return workbookName;
    }

    /**
     * A null object gives null; an absent or empty "exams" array leaves getExams() returning null.
     */
    public static AttachWorkbookExam getAttachWorkbookExamFromJsonObject(JSONObject jsonObject) {
        AttachWorkbookExam attachWorkbookExam = null;
        if (jsonObject != null) {
            attachWorkbookExam = new AttachWorkbookExam();
            attachWorkbookExam.exams = Exam.getExamsFromJsonArray(jsonObject.getJSONArray("exams"));
            attachWorkbookExam.workbookId = jsonObject.getString("workbookId");
            attachWorkbookExam.workbookName = jsonObject.getString("workbookName");
        }
        return attachWorkbookExam;
    }

    /**
     * Exams form a tree through children. A leaf has children set to null, not to an empty list.
     * As a row of the task detail (TaskDetailAdapter) an exam is drawn as an item exam: its
     * sequence, its stem and whether it is in the user's wrong-answer book.
     */
    public static class Exam extends cn.j0.task.dao.bean.Exam implements Serializable {
        private List<Exam> children;
        private String id;
        private String name;
        private int sequence;
        private int type;

        public List<Exam> getChildren() {
            return children;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getSequence() {
            return sequence;
        }

        public int getType() {
            return type;
        }

        /**
         * Each level of JSON nesting adds one recursive call. A null or empty array gives null,
         * and each element must be a JSON object or the cast throws ClassCastException.
         */
        public static List<Exam> getExamsFromJsonArray(JSONArray jsonArray) {
            List<Exam> exams = null;
            if (jsonArray != null && !jsonArray.isEmpty()) {
                exams = new ArrayList<>(jsonArray.size());
                Exam exam;
                for (Object examObject : jsonArray) {
                    JSONObject examJsonObj = (JSONObject) examObject;
                    exam = new Exam();
                    // Recursion happens here, so a node's whole subtree is built before the node's
                    // own id, name and other fields are read.
                    exam.children = getExamsFromJsonArray(examJsonObj.getJSONArray("children"));
                    exam.id = examJsonObj.getString("id");
                    exam.name = examJsonObj.getString("name");
                    exam.sequence = examJsonObj.getIntValue("sequence");
                    exam.type = examJsonObj.getIntValue("type");
                    // The sequence read above is copied into the parent class, so the parent's
                    // exam sequence always matches this class's sequence field.
                    exam.setExamSequence(exam.sequence);
                    // These keys use snake_case, unlike the camelCase keys above. A missing
                    // "item_exam_id" or "in_notebook" reads as 0, and a missing "stem" as null.
                    exam.setItemExamId(examJsonObj.getIntValue("item_exam_id"));
                    exam.setStem(examJsonObj.getString("stem"));
                    exam.setInNotebook(examJsonObj.getIntValue("in_notebook"));
                    exams.add(exam);
                }
            }
            return exams;
        }
    }
}
