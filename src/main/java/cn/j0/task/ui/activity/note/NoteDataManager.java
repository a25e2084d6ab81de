/*
 * Holds exam tags and system reasons as one process-wide instance; EditTagActivity reads the tags
 * from here. getInstance creates the instance on its first call, rechecking inside a class lock.
 * The lists are null until set, and the getters return the stored reference, not a copy.
 */
package cn.j0.task.ui.activity.note;

import cn.j0.task.dao.bean.wrong.ExamTag;
import cn.j0.task.dao.bean.wrong.SysReason;

import java.util.List;

/**
 * note数据管理类
 **/
public class NoteDataManager {
    private static NoteDataManager instance = null;
    private List<SysReason> sysReasons;
    private List<ExamTag> examTags;

    private NoteDataManager(){
    }

    public static NoteDataManager getInstance(){
        if(instance == null){
            synchronized(NoteDataManager.class){
                if(instance == null){
                    instance = new NoteDataManager();
                }
            }
        }
        return instance;
    }

    public List<SysReason> getSysReasons() {
        return sysReasons;
    }

    public void setSysReasons(List<SysReason> sysReasons) {
        this.sysReasons = sysReasons;
    }

    public List<ExamTag> getExamTags() {
        return examTags;
    }

    public void setExamTags(List<ExamTag> examTags) {
        this.examTags = examTags;
    }
}
