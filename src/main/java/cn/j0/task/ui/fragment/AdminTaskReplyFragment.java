/*
 * Shows which class members have and have not submitted a task, in a sectioned RecyclerView, and
 * lets the admin switch the task between status 1 and status 2. initViewOnce reads the Task from
 * the fragment arguments and the user from Session, creates the two lists, wires the views, then
 * starts the reply fetch. The adapter is built around the same two list objects that the fetch
 * later fills and hands to reloadData. Tapping a submitted member opens AdminReplyActivity. The
 * button sends the opposite status and, on a 200 reply, updates the local Task, the button text
 * and fires an event through BaseApplication's getKvo().
 */
package cn.j0.task.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.ReplyMember;
import cn.j0.task.dao.bean.Task;
import cn.j0.task.dao.bean.User;
import cn.j0.task.dao.bean.task.Check;
import cn.j0.task.dao.bean.task.CheckResultResponse;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseFragment;
import cn.j0.task.ui.activity.task.AdminReplyActivity;
import cn.j0.task.ui.activity.task.TaskDetailActivity;
import cn.j0.task.ui.adapter.AdminTaskReplyAdapter;
import cn.j0.task.ui.widgets.SectionLayout.LayoutManager;
import cn.j0.task.ui.widgets.SectionLayout.SectionViewAdapter;
import cn.j0.task.utils.AppUtil;
import cn.j0.task.utils.UIUtil;

import com.alibaba.fastjson.JSONObject;
import com.rey.material.widget.Button;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.List;

/**
 * description：班级作业回复界面
 */

@ContentView(R.layout.fragment_admin_task_reply)
public class AdminTaskReplyFragment extends BaseFragment {

    /**
     * Cast from getActivity(), so this fragment must be hosted by a TaskDetailActivity or
     * initViewOnce throws ClassCastException.
     */
    private TaskDetailActivity activity;
    private User user;
    private List<ReplyMember> replyMemberList;
    private List<Check> checkList;//已提交
    private List<Check> uncheckList;//未提交
    private ViewHolder mViews;
    private @ViewInject(R.id.recyclerView) RecyclerView recyclerView;
    private @ViewInject(R.id.progress_pv_circular) ProgressView progressView;
    private @ViewInject(R.id.btnStartOrEndTask) Button btnStartOrEndTask;//开始/结束作业按钮
    /**
     * Set to checkList.size() after a successful fetch; sortReplies also adds one per committed
     * member.
     */
    private int commitedCount = 0;//作业已提交人数
    private AdminTaskReplyAdapter adapter;
    private Task task;//当前作业任务

    /**
     * Order matters: task, user and both lists must exist before initView, which reads the task
     * status and hands the lists to the adapter, and before the fetch, whose callback uses adapter
     * and progressView.
     */
    @Override
    protected void initViewOnce(View view) {
        activity = ((TaskDetailActivity) getActivity());
        // Expects a Task stored under the key "task" in the arguments bundle.
        task = (Task) getArguments().get("task");
        user = Session.getInstance().getCurrentUser();
        replyMemberList = new ArrayList<>();
        checkList = new ArrayList<>();
        uncheckList = new ArrayList<>();
        initView(view);
        asyncGetReplyList();//加载作业回复
    }

    @Override
    protected void initViewAlways(View view) {

    }

    private void initView(View view) {
        // Label follows the task status the fragment was opened with.
        setStartOrEndText(task.getTaskStatus());
        btnStartOrEndTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                asyncUpdateTaskStatus();
            }
        });

        mViews = new ViewHolder(view);
        final LayoutManager layoutManager = new LayoutManager(activity);

        mViews.initViews(layoutManager);

        // The adapter gets the very list instances that asyncGetReplyList appends to, so its
        // positions follow the same order.
        adapter = new AdminTaskReplyAdapter(activity, checkList, uncheckList);
        mViews.setAdapter(adapter);
        adapter.setOnItemClickListener(new SectionViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(View view, int position) {
                // Only a committed member opens AdminReplyActivity; an uncommitted one does
                // nothing. Positions index the committed list first, then the uncommitted one,
                // as the adapter shows them.
                if (position < checkList.size()) {//已经提交过作业
                    Check check = checkList.get(position);
                    Bundle bundle = new Bundle();
                    // Extras identify the task, the class (as a string) and the member whose reply
                    // is opened.
                    bundle.putInt("taskId", task.getTaskId());
                    bundle.putString("classId", String.valueOf(task.getClassId()));
                    bundle.putString("name", check.getUserName());
                    // The member's user id is passed as "replyUuid".
                    bundle.putString("replyUuid", check.getUserId());
                    bundle.putString("taskType", task.getTaskType());
                    gotoActivity(AdminReplyActivity.class, bundle);
                }
            }

            @Override
            public boolean onItemLongClicked(View view, int position) {
                // Returning true consumes the long click without any action.
                return true;
            }
        });
    }

    /**
     * Status 2 shows the restart label; any other value, e.g. 1 or 0, shows the mark-as-done
     * label.
     */
    private void setStartOrEndText(int taskStatus) {
        if (taskStatus == 2) {
            btnStartOrEndTask.setText(activity.getString(R.string.restarttask));
        } else {
            btnStartOrEndTask.setText(activity.getString(R.string.markasdone));
        }
    }

    /**
      * @Description: 标记任务状态
      */
    public void asyncUpdateTaskStatus() {
        showLoadingDialog();
        // Target status is the opposite of the current one: 2 sends 1, anything else sends 2. The
        // same rule is applied locally on success so the Task matches what was sent.
        GroupApi.getInstance().updateTaskStatus(task.getClassId(), task.getTaskId(), task.getTaskStatus() == 2 ? 1 : 2, user.getUuid(),
                new FastJsonCallback(activity) {
                    @Override
                    public void success(JSONObject response) {
                        int statusCode = response.getInteger("status");
                        if (statusCode == 200) {
                            // Read before setStartOrEndText runs, so the toast names the action
                            // just performed rather than the next one.
                            activity.showToastText(btnStartOrEndTask.getText() + activity.getString(R.string.successed));
                            // Computed from the still-unchanged status, giving the value that was
                            // sent to the server.
                            int taskStatus = (task.getTaskStatus() == 2 ? 1 : 2);//当前任务状态
                            task.setTaskStatus(taskStatus);//更改当前任务状态
                            setStartOrEndText(taskStatus);//设置按钮文字
                            // The event name tells listeners which way the status went, and the
                            // updated Task is passed with it.
                            if (taskStatus == 2) {//2为已结束
                                BaseApplication.getInstance().getKvo().fire("EndTask", task);
                            } else {
                                BaseApplication.getInstance().getKvo().fire("StartTask", task);
                            }
                        } else {
                            // Any non-200 status shows the server message formatted with its code;
                            // local state stays unchanged.
                            activity.showToastText(AppUtil.getFormatMessage(statusCode, response.getString("message")));
                        }
                    }

                    @Override
                    public void error(Throwable error) {
                        activity.showToastText(AppUtil.getResponseErrorMessage(error));
                    }

                    @Override
                    public void complete() {
                        // Closes the dialog opened at the start of this call.
                        closeLoadingDialog();
                    }
                });
    }

    /**
     * @Description: 获取作业回复列表
     */
    private void asyncGetReplyList() {
         // Stopped again in complete().
         progressView.start();
        GroupApi.getInstance().getReplyList(task.getClassId(), task.getTaskId(), user.getUuid(),
                new FastJsonCallback(activity) {
                    @Override
                    public void success(JSONObject response) {
                        int statusCode = response.getInteger("status");
                        if (statusCode == 200) {
                            CheckResultResponse result = CheckResultResponse.getCheckResultResponseFromJsonObject(response);
                            // Null parts of the response are skipped; entries are appended to the
                            // existing lists rather than replacing them.
                            if (result.getCheckeds() != null) checkList.addAll(result.getCheckeds());
                            if (result.getUnchecks() != null) uncheckList.addAll(result.getUnchecks());
                            // Committed count equals the number of submitted entries received.
                            commitedCount = checkList.size();
                        } else {
                            activity.showToastText(AppUtil.getFormatMessage(statusCode, response.getString("message")));
                        }
                    }

                    @Override
                    public void error(Throwable error) {
                        activity.showToastText(AppUtil.getResponseErrorMessage(error));
                    }

                    @Override
                    public void complete() {
                         progressView.stop();
                        // Also reached after an error. With no entries the adapter keeps its
                        // initial lists.
                        if (!checkList.isEmpty() || !uncheckList.isEmpty()) {
                            // Passes back the same list objects the adapter was created with.
                            adapter.reloadData(checkList, uncheckList);//加载数据
                        }
                    }
                });
    }

    /**
     * @Description: 作业回复排序
     * @Param: [replies]
     * @Return: java.util.List<cn.j0.task.dao.bean.ReplyMember>
     */
    private List<ReplyMember> sortReplies(List<ReplyMember> replies) {
        // Stable split by committed flag: members with flag 1 keep their order and come first,
        // then the rest. Example: flags [0,1,0,1] give the 2nd and 4th members, then the 1st and
        // 3rd, and commitedCount grows by 2.
        List<ReplyMember> sumitReply = new ArrayList<>();
        List<ReplyMember> nosubmitReply = new ArrayList<>();
        for (ReplyMember replyMember : replies) {
            if (replyMember.getCommittedFlag() == 1) {
                sumitReply.add(replyMember);
                commitedCount++;
            } else {
                nosubmitReply.add(replyMember);
            }
        }
        List<ReplyMember> tmpReplies = new ArrayList<>();
        tmpReplies.addAll(sumitReply);
        tmpReplies.addAll(nosubmitReply);
        return tmpReplies;
    }

    /**
     * Wraps the RecyclerView found by id in the fragment's root view; only layout manager and
     * adapter setup are used here.
     */
    private static class ViewHolder {
        private final RecyclerView mRecyclerView;

        public ViewHolder(View rootView) {
            mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        }

        public void initViews(RecyclerView.LayoutManager layoutManager) {
            mRecyclerView.setLayoutManager(layoutManager);
        }

        public void scrollToPosition(int position) {
            mRecyclerView.scrollToPosition(position);
        }

        public void setAdapter(RecyclerView.Adapter<?> adapter) {
            mRecyclerView.setAdapter(adapter);
        }

        public void smoothScrollToPosition(int position) {
            mRecyclerView.smoothScrollToPosition(position);
        }
    }
}
