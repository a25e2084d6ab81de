/*
 * Loads a class task by id from the group API and keeps the task and whatever attachment the
 * response carries. Only after a successful load is a pager built, and its fragments are created
 * from that task. Teachers get a second page with students' replies, which is given a converted
 * copy of the task, and showReplies switches to it. On a failed load a toast is shown and the
 * pager gets no adapter.
 */
package cn.j0.task.ui.activity.task;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.User;
import cn.j0.task.dao.bean.task.AttachReadtext;
import cn.j0.task.dao.bean.task.AttachWord;
import cn.j0.task.dao.bean.task.AttachWorkbookExam;
import cn.j0.task.dao.bean.task.Attachment;
import cn.j0.task.dao.bean.task.Task;
import cn.j0.task.dao.bean.task.TaskDetailResponse;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.fragment.AdminTaskReplyFragment;
import cn.j0.task.ui.fragment.TaskDetailFragment;
import cn.j0.task.ui.widgets.common.PagerSlidingTabStrip;
import cn.j0.task.utils.AppUtil;

import com.alibaba.fastjson.JSONObject;
import com.rey.material.widget.ProgressView;

import java.util.List;

/**
 * 班级作业详情（extra "taskId"）：详情页 TaskDetailFragment；老师另有“学生回复”页 AdminTaskReplyFragment
 * The task's attachment is loaded here and kept in the public fields its fragments read.
 */
@ContentView(R.layout.activity_task_detail_tab)
public class TaskDetailActivity extends BaseActivity {

    /**
     * The task's attachment, by its mode: words, reading text or workbook exams. Only the one of
     * the task's mode is set; the others stay null.
     */
    public List<AttachWord> attachWords;
    /**
     * Public so fragments can read them through their activity; they are assigned only in the
     * success callback and stay null until then.
     */
    public AttachReadtext attachReadtext;
    public AttachWorkbookExam attachWorkbookExam;

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(R.id.taskDetailTab)
    private PagerSlidingTabStrip taskDetailTab;
    @ViewInject(R.id.viewPager)
    private ViewPager viewPager;
    @ViewInject(R.id.progress_pv_circular)
    private ProgressView progressView;

    /**
     * Read from the session in preOnCreate; isTeacher decides the number of pages and whether the
     * tab strip shows.
     */
    private User user;
    private String taskId;
    /**
     * Assigned before initPager attaches the adapter, so getItem never sees it null.
     */
    private Task task;

    @Override
    protected void preOnCreate() {
        // The lists put the task id as a Serializable (a String); any other type is read as text.
        Object extra = getIntent().getSerializableExtra("taskId");
        // Mapping null explicitly keeps a missing extra as null instead of the text "null".
        taskId = extra == null ? null : String.valueOf(extra);
        user = Session.getInstance().getCurrentUser();
    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        setAppSupportActionBar(toolbar, R.string.task_detail_title);
        // preOnCreate has already filled taskId and user, which the request needs.
        asyncGetTaskDetail();
    }

    private void asyncGetTaskDetail() {
        progressView.start();
        GroupApi.getInstance().getTaskDetail(taskId, user.getUuid(), new FastJsonCallback(this) {
            @Override
            public void success(JSONObject response) {
                TaskDetailResponse detailResponse = TaskDetailResponse.getScannedTaskDetailResponseFromJsonObject(response);
                // Both status 200 and a task are required; otherwise the status and message are
                // combined into a toast and no pager is built.
                if (detailResponse.getStatus() == 200 && detailResponse.getTask() != null) {
                    task = detailResponse.getTask();
                    Attachment attachment = detailResponse.getAttachment();
                    // A null attachment leaves all three fields null.
                    if (attachment != null) {
                        attachWords = attachment.getAttachWords();
                        attachReadtext = attachment.getAttachReadtext();
                        attachWorkbookExam = attachment.getAttachWorkbookExam();
                    }
                    initPager();
                } else {
                    showToastText(AppUtil.getFormatMessage(detailResponse.getStatus(), detailResponse.getMessage()));
                }
            }

            @Override
            public void error(Throwable error) {
                showToastText(AppUtil.getResponseErrorMessage(error));
            }

            @Override
            public void complete() {
                // Stops the spinner started at the beginning of asyncGetTaskDetail.
                progressView.stop();
            }
        });
    }

    /**
     * Teachers get two tabs, the detail and the students' replies; everyone else only the
     * detail, without the tab strip.
     */
    private void initPager() {
        // Replaces the generic title set in postOnCreate with the task's own title.
        setAppSupportActionBar(toolbar, task.getTitle());
        viewPager.setAdapter(new TaskDetailPagerAdapter(getSupportFragmentManager(), user.isTeacher()));
        if (user.isTeacher()) {
            taskDetailTab.setVisibility(View.VISIBLE);
            taskDetailTab.setViewPager(viewPager);
            setTabsValue(taskDetailTab);
        } else {
            taskDetailTab.setVisibility(View.GONE);
        }
    }

    /** 老师：转到“学生回复”页 */
    public void showReplies() {
        // Only the teacher adapter has a page at index 1.
        viewPager.setCurrentItem(1);
    }

    /**
     * The task in the form AdminTaskReplyFragment works with (numeric ids, the RWLX_ type codes
     * AdminReplyActivity picks its reply view by).
     */
    private cn.j0.task.dao.bean.Task toReplyTask(Task task) {
        cn.j0.task.dao.bean.Task replyTask = new cn.j0.task.dao.bean.Task();
        // parseId turns a non-numeric id into 0, e.g. "12" gives 12 and "a1" gives 0.
        replyTask.setTaskId(parseId(task.getTaskId()));
        replyTask.setClassId(parseId(task.getClassId()));
        replyTask.setClassName(task.getClassName());
        replyTask.setTaskContent(task.getContent());
        replyTask.setCreateDateTime(task.getCreateDatetime());
        replyTask.setDueDateTime(task.getFinishDatetime());
        replyTask.setCommittedCount(task.getCommitCount());
        replyTask.setTaskStatus(task.getTaskStatus());
        // Maps this task's type to the reply type code.
        replyTask.setTaskType(Task.TaskType.toReplyType(task.getTaskType()));
        return replyTask;
    }

    private static int parseId(String id) {
        try {
            return Integer.parseInt(id);
        } catch (NumberFormatException e) {
            // Integer.parseInt also throws NumberFormatException for null, so a null id gives 0 as
            // well.
            return 0;
        }
    }

    private class TaskDetailPagerAdapter extends FragmentPagerAdapter {

        private final String[] titles;

        TaskDetailPagerAdapter(FragmentManager fm, boolean isTeacher) {
            super(fm);
            // The titles array length drives getCount, so the teacher flag fixes the number of
            // pages.
            titles = isTeacher ? new String[]{getString(R.string.task_detail_tab_detail), getString(R.string.student_replies)}
                    : new String[]{getString(R.string.task_detail_tab_detail)};
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            Bundle bundle = new Bundle();
            // Page 0 gets the task as loaded; page 1, present only for teachers, gets the
            // converted copy from toReplyTask.
            if (position == 0) {
                fragment = new TaskDetailFragment();
                bundle.putSerializable("task", task);
            } else {
                fragment = new AdminTaskReplyFragment();
                bundle.putSerializable("task", toReplyTask(task));
            }
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}
