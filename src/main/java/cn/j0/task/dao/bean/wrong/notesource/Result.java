/*
 * Plain holder for a per-reason count: a system-reason id, its name and an exam count. Unlike the
 * neighbouring models it has no JSON factory, so its fields are filled only through the setters.
 */
package cn.j0.task.dao.bean.wrong.notesource;

public class Result {
    private int examCount;
    private String sysReasonId;
    private String sysReasonName;

    public int getExamCount() {
        return examCount;
    }

    public void setExamCount(int examCount) {
        this.examCount = examCount;
    }

    public String getSysReasonId() {
        return sysReasonId;
    }

    public void setSysReasonId(String sysReasonId) {
        this.sysReasonId = sysReasonId;
    }

    public String getSysReasonName() {
        return sysReasonName;
    }

    public void setSysReasonName(String sysReasonName) {
        this.sysReasonName = sysReasonName;
    }
}
