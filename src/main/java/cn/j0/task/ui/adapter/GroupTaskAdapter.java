/*
 * Binds each Task to one row of the teacher's task list, showing its type label, title, class
 * name, due line and commit count. convert maps the type code to a string resource and formats the
 * deadline through DateUtil. It also fills the commit count and the assign count into one format
 * string.
 */
package cn.j0.task.ui.adapter;

import android.app.Activity;

import cn.j0.task.R;
import cn.j0.task.dao.bean.task.Task;
import cn.j0.task.ui.BaseAdapter;
import cn.j0.task.ui.ViewHolder;
import cn.j0.task.utils.DateUtil;
import cn.j0.task.utils.StringUtil;

import java.util.List;

/**
 * 老师查看的班级作业列表（ListView）：类型、标题、班级、截止时间、已提交人数
 * The list is used as passed (null gives no rows); reloadData swaps it.
 */
public class GroupTaskAdapter extends BaseAdapter<Task> {

    public GroupTaskAdapter(Activity context, List<Task> taskList) {
        super(context, taskList, R.layout.list_task_teacher_item);
    }

    @Override
    public void convert(ViewHolder helper, Task item) {
        // A null type is treated as "others", so convert never dereferences a missing type.
        int code = item.getTaskType() == null ? Task.TaskType.TASKTYPE_CODE_OTHERS : item.getTaskType().getCode();
        int taskTypeTextRes;
        // Any code not listed here also gets the "others" label.
        switch (code) {
            case Task.TaskType.TASKTYPE_CODE_EXERCISE_BOOKS_SCANNED:
                taskTypeTextRes = R.string.tasktype_exercise_books_scanned;
                break;
            case Task.TaskType.TASKTYPE_CODE_EXAM_PAPERS_SCANNED:
                taskTypeTextRes = R.string.tasktype_exam_papers_scanned;
                break;
            case Task.TaskType.TASKTYPE_CODE_WORD:
                taskTypeTextRes = R.string.tasktype_word;
                break;
            case Task.TaskType.TASKTYPE_CODE_READ:
                taskTypeTextRes = R.string.tasktype_read;
                break;
            case Task.TaskType.TASKTYPE_CODE_WRITE:
                taskTypeTextRes = R.string.tasktype_write;
                break;
            default:
                taskTypeTextRes = R.string.tasktype_others;
                break;
        }
        helper.setText(R.id.txt_type_name, mContext.getString(taskTypeTextRes));
        helper.setText(R.id.txt_title, item.getTitle());
        helper.setText(R.id.txt_classname, item.getClassName());
        // A task without a deadline shows no due line.
        String finishDatetime = item.getFinishDatetime();
        // A non-blank deadline is made friendly by DateUtil and then put into the
        // group_task_due_time pattern.
        helper.setText(R.id.txt_due_time, StringUtil.isBlank(finishDatetime) ? ""
                : String.format(mContext.getString(R.string.group_task_due_time), DateUtil.toFriendlyDate(finishDatetime)));
        // The commit count comes first and the assign count second; for example, 12 of 30 passes
        // (12, 30) to the pattern.
        helper.setText(R.id.txt_status, String.format(mContext.getString(R.string.group_task_commit_count),
                item.getCommitCount(), item.getAssignCount()));
    }
}
