/*
 * Builds the fixed list of twelve grades that can be chosen, pairing each name with a 1-based id
 * taken from its position in GRADE_NAMES.
 */
package cn.j0.task.dao.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 年级。创建班级时可选的年级是固定的：小学一年级到高三，gradeId 依次为 1 到 12。
 */
public class Grade {

    private static final String[] GRADE_NAMES = {
            "一年级", "二年级", "三年级", "四年级", "五年级", "六年级",
            "初一", "初二", "初三", "高一", "高二", "高三"
    };

    private int gradeId;
    private String gradeName;

    private Grade(int gradeId, String gradeName) {
        this.gradeId = gradeId;
        this.gradeName = gradeName;
    }

    public int getGradeId() {
        return gradeId;
    }

    public String getGradeName() {
        return gradeName;
    }

    /**
     * 所有年级，按 gradeId 从小到大。每次返回一个新的列表。
     */
    public static List<Grade> getGrades() {
        List<Grade> grades = new ArrayList<>(GRADE_NAMES.length);
        for (int i = 0; i < GRADE_NAMES.length; i++) {
            // The id is the array index plus one, so "初一" at index 6 gets gradeId 7.
            grades.add(new Grade(i + 1, GRADE_NAMES[i]));
        }
        return grades;
    }
}
