/*
 * Shows one student's submitted reply to one task. launch packs the task, a toolbar title and the
 * student's uuid into the intent, and postOnCreate reads them back and sends a single request for
 * that student's commit result. The request also carries the session user's uuid. On status 200,
 * showReply picks a reply fragment by task type and puts it into the content frame. Any other
 * status or a request error only shows a toast, so the frame stays empty. The progress view spins
 * from the request until either callback runs.
 */
package cn.j0.task.ui.activity.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.task.StudentCommitResultResponse;
import cn.j0.task.dao.bean.task.Task;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.fragment.TaskExamReplyFragment;
import cn.j0.task.ui.fragment.TaskReadReplyFragment;
import cn.j0.task.ui.fragment.TaskWordReplyFragment;
import cn.j0.task.utils.AppUtil;

import com.alibaba.fastjson.JSONObject;
import com.rey.material.widget.ProgressView;

/**
 * 一个学生对一个作业的回复：学生看自己的回复，老师看某个学生的回复。
 * 取回该学生的提交结果后，按作业类型显示单词、朗读或习题的回复。
 */
@ContentView(R.layout.activity_task_stu_reply)
public class TaskStuReplyActivity extends BaseActivity {

    /**
     * Extra keys shared by launch and postOnCreate; renaming one side without the other loses that
     * value.
     */
    private static final String EXTRA_TASK = "task";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_STUDENT_UUID = "studentUuid";

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(R.id.progress_pv_circular)
    private ProgressView progressView;

    private Task task;
    private String studentUuid;

    /**
     * @param task        作业
     * @param title       标题，如“我的回复”或学生的名字
     * @param studentUuid 要查看其回复的学生
     */
    public static void launch(Activity from, Task task, String title, String studentUuid) {
        Intent intent = new Intent(from, TaskStuReplyActivity.class);
        // The task travels as a Serializable and is read back with getSerializableExtra.
        intent.putExtra(EXTRA_TASK, task);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_STUDENT_UUID, studentUuid);
        from.startActivity(intent);
    }

    @Override
    protected void preOnCreate() {

    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        // The task extra must be present: asyncGetStudentResult reads its id straight away.
        task = (Task) getIntent().getSerializableExtra(EXTRA_TASK);
        studentUuid = getIntent().getStringExtra(EXTRA_STUDENT_UUID);
        setAppSupportActionBar(toolbar, getIntent().getStringExtra(EXTRA_TITLE));
        asyncGetStudentResult();
    }

    private void asyncGetStudentResult() {
        progressView.start();
        // Arguments in order: the viewed student, the task id, then the viewer's own uuid from the
        // session.
        GroupApi.getInstance().getCommitStuResult(studentUuid, task.getTaskId(),
                Session.getInstance().getCurrentUser().getUuid(), new FastJsonCallback(this) {
                    @Override
                    public void success(JSONObject jsonObject) {
                        // Stopped in both success and error, so the spinner ends whatever the
                        // outcome.
                        progressView.stop();
                        StudentCommitResultResponse response = StudentCommitResultResponse.getStudentCommitResultResponse(jsonObject);
                        // Only status 200 counts as success; for any other status the server's
                        // message is shown as it is.
                        if (response.getStatus() == 200) {
                            showReply(response);
                        } else {
                            showToastText(response.getMessage());
                        }
                    }

                    @Override
                    public void error(Throwable error) {
                        progressView.stop();
                        showToastText(AppUtil.getResponseErrorMessage(error));
                    }
                });
    }

    /**
     * 按作业类型放入对应的回复页面
     */
    private void showReply(StudentCommitResultResponse response) {
        Fragment fragment;
        // Word and read tasks need their own payload, and a null payload means the student has not
        // committed, so a toast replaces the fragment. Scanned types pass getExams with no null
        // check. Any other code gets the unsupported toast and adds nothing.
        switch (task.getTaskType().getCode()) {
            case Task.TaskType.TASKTYPE_CODE_WORD:
                if (response.getWord() == null) {
                    showToastText(R.string.task_reply_not_committed);
                    return;
                }
                fragment = TaskWordReplyFragment.newInstance(response.getWord(), response.getFeedbackContent(), studentUuid, task);
                break;
            case Task.TaskType.TASKTYPE_CODE_READ:
                if (response.getText() == null) {
                    showToastText(R.string.task_reply_not_committed);
                    return;
                }
                fragment = TaskReadReplyFragment.newInstance(response.getText(), response.getFeedbackContent(), studentUuid, task);
                break;
            // Both scanned kinds share the exam reply fragment.
            case Task.TaskType.TASKTYPE_CODE_EXERCISE_BOOKS_SCANNED:
            case Task.TaskType.TASKTYPE_CODE_EXAM_PAPERS_SCANNED:
                fragment = TaskExamReplyFragment.newInstance(response.getExams(), response.getFeedbackContent(), studentUuid, task);
                break;
            default:
                showToastText(R.string.task_reply_unsupported);
                return;
        }
        // replace drops any fragment already in flytContent. commitAllowingStateLoss lets this run
        // from the network callback even after the activity has saved its state, where a plain
        // commit would throw.
        getSupportFragmentManager().beginTransaction().replace(R.id.flytContent, fragment).commitAllowingStateLoss();
    }
}
