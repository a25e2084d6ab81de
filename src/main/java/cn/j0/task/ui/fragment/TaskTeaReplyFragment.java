/*
 * Lets a teacher see which students have committed a task. launch puts the task into the fragment
 * arguments. initViewOnce reads it, builds two lists and a section adapter over them, then sends
 * one request with the task id and the current user's uuid. On success, the response refills the
 * committed and uncommitted lists, and complete reloads the adapter and sets the empty hint.
 * Clicking a committed student opens TaskStuReplyActivity with that student's name as the title
 * and their id as the student uuid.
 */
package cn.j0.task.ui.fragment;

import android.app.Activity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.User;
import cn.j0.task.dao.bean.task.Check;
import cn.j0.task.dao.bean.task.CheckResultResponse;
import cn.j0.task.dao.bean.task.Task;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseFragment;
import cn.j0.task.ui.FragmentArgs;
import cn.j0.task.ui.FragmentContainerActivity;
import cn.j0.task.ui.activity.task.TaskStuReplyActivity;
import cn.j0.task.ui.adapter.AdminTaskReplyAdapter;
import cn.j0.task.ui.widgets.SectionLayout.LayoutManager;
import cn.j0.task.ui.widgets.SectionLayout.SectionViewAdapter;
import cn.j0.task.utils.AppUtil;

import com.alibaba.fastjson.JSONObject;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.List;

/**
 * 老师查看某次作业的学生回复：已提交、未提交两段，点已提交的学生查看他的回复
 * Opened by the "student replies" button of the task detail fragments, inside
 * FragmentContainerActivity.
 */
@ContentView(R.layout.fragment_task_tea_reply)
public class TaskTeaReplyFragment extends BaseFragment {
    private static final String KEY_TASK = "task";

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.progress_pv_circular)
    private ProgressView progressView;
    @ViewInject(R.id.txtEmpty)
    private TextView txtEmpty;

    private Task task;
    private User user;
    /**
     * Both lists are created once and kept: the adapter is built over them, reloaded with them,
     * and the click handler indexes checkList.
     */
    private List<Check> checkList;//已提交
    private List<Check> uncheckList;//未提交
    private AdminTaskReplyAdapter adapter;

    public static void launch(Activity from, Task task) {
        FragmentArgs args = new FragmentArgs();
        args.add(KEY_TASK, task);
        FragmentContainerActivity.launch(from, TaskTeaReplyFragment.class, args);
    }

    @Override
    protected void initViewOnce(View view) {
        // The task must be in the arguments, since the request reads its id.
        task = (Task) getArguments().getSerializable(KEY_TASK);
        user = Session.getInstance().getCurrentUser();
        checkList = new ArrayList<>();
        uncheckList = new ArrayList<>();

        // The host must be an AppCompatActivity; if it has no action bar, the title setup is
        // skipped.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.student_replies);
        }

        recyclerView.setLayoutManager(new LayoutManager(getActivity()));
        adapter = new AdminTaskReplyAdapter(getActivity(), checkList, uncheckList);
        adapter.setOnItemClickListener(new SectionViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(View itemView, int position) {
                // Positions run over the committed students first, then the others; only a
                // committed student has a reply to open.
                if (position < checkList.size()) {
                    // For example, with 3 committed students positions 0 to 2 open replies and
                    // position 3 onward shows the not-committed toast.
                    Check check = checkList.get(position);
                    TaskStuReplyActivity.launch(getActivity(), task, check.getUserName(), check.getUserId());
                } else {
                    showToastText(R.string.student_not_commited);
                }
            }

            @Override
            public boolean onItemLongClicked(View itemView, int position) {
                // Returning true consumes long clicks without doing anything.
                return true;
            }
        });
        recyclerView.setAdapter(adapter);
        asyncGetCheckResult();
    }

    @Override
    protected void initViewAlways(View view) {
    }

    private void asyncGetCheckResult() {
        progressView.start();
        GroupApi.getInstance().getCheckResult(task.getTaskId(), user.getUuid(), new FastJsonCallback(getActivity()) {
            @Override
            public void success(JSONObject response) {
                CheckResultResponse result = CheckResultResponse.getCheckResultResponseFromJsonObject(response);
                if (result.getStatus() == 200) {
                    // The lists are cleared only on status 200, so a failed status keeps the rows
                    // from before.
                    checkList.clear();
                    uncheckList.clear();
                    if (result.getCheckeds() != null) {
                        checkList.addAll(result.getCheckeds());
                    }
                    if (result.getUnchecks() != null) {
                        uncheckList.addAll(result.getUnchecks());
                    }
                } else {
                    showToastText(AppUtil.getFormatMessage(result.getStatus(), result.getMessage()));
                }
            }

            @Override
            public void error(Throwable error) {
                showToastText(AppUtil.getResponseErrorMessage(error));
            }

            @Override
            public void complete() {
                // Stopping the spinner, reloading and setting the empty hint happen here rather
                // than in success or error. The hint shows only when both lists are empty, so 0
                // committed with 5 uncommitted still shows the list.
                progressView.stop();
                adapter.reloadData(checkList, uncheckList);
                txtEmpty.setVisibility(checkList.isEmpty() && uncheckList.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }
}
