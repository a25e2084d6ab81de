/*
 * Shows a task's reading-text attachment: the task title, the scrollable reading text, and a
 * commit button whose label and action depend on the user's role and the task's student status.
 * newInstance stores the attachment and the task in the arguments. onCreate reads them back with
 * the session user and registers for "SubmitReadTaskSuccess", which onDestroy removes. Teachers
 * see "学生回复" and the commit count and open the teacher reply screen. Students with status 2 or 3
 * see "我的回复" and open their reply; other students see "提交作业" and open ReadingActivity.
 */
package cn.j0.task.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.dao.bean.User;
import cn.j0.task.dao.bean.task.AttachReadtext;
import cn.j0.task.dao.bean.task.Task;
import cn.j0.task.session.Session;
import cn.j0.task.ui.activity.task.ReadingActivity;
import cn.j0.task.ui.activity.task.TaskStuReplyActivity;
import cn.j0.task.utils.KVO;

public class TaskDetailReadFragment extends Fragment implements KVO.Observer {

    private static final String BUNDLE_KEY_ATTACHREADTEXT = "BUNDLE_KEY_ATTACHREADTEXT";
    private static final String BUNDLE_KEY_TASK = "BUNDLE_KEY_TASK";

    private AttachReadtext mAttachReadtext;
    private Task mTask;
    @Bind(R.id.txt_task_name) TextView mTxtTaskname;
    @Bind(R.id.txt_commit) TextView mTxtCommit;
    @Bind(R.id.txt_commit_count) TextView mTxtCommitCount;
    @Bind(R.id.txt_read_content) TextView mTxtReadContent;

    private User mUser;

    public static Fragment newInstance(AttachReadtext attachReadtext, Task task) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_ATTACHREADTEXT, attachReadtext);
        bundle.putSerializable(BUNDLE_KEY_TASK, task);

        TaskDetailReadFragment fragment = new TaskDetailReadFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.getInstance().getKvo().registerObserver("SubmitReadTaskSuccess", this);
        mUser = Session.getInstance().getCurrentUser();

        // Without arguments both fields stay null, and onCreateView needs them.
        if (null != getArguments()) {
            mAttachReadtext = (AttachReadtext) getArguments().getSerializable(BUNDLE_KEY_ATTACHREADTEXT);
            mTask = (Task) getArguments().getSerializable(BUNDLE_KEY_TASK);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_task_detail_read, container, false);
        ButterKnife.bind(this, fragmentView);
        mTxtTaskname.setText(mTask.getTitle());
        mTxtReadContent.setText(mAttachReadtext.getContent());
        // Lets the text view scroll its own content when the text is taller than the view.
        mTxtReadContent.setMovementMethod(new ScrollingMovementMethod());

        setCommitText();
        setCommitCountText();
        return fragmentView;
    }

    /**
     * The view binder wires this to the txt_commit view; the work itself happens in
     * txtCommitClick.
     */
    @OnClick(R.id.txt_commit) void commitClick() {
        txtCommitClick();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BaseApplication.getInstance().getKvo().removeObserver("SubmitReadTaskSuccess", this);
    }

    @Override
    public void onEvent(String eventName, Object... arguments) {
        if (eventName.equals("SubmitReadTaskSuccess")) {
            // Status 2 also changes the click target, so later clicks open TaskStuReplyActivity
            // instead of ReadingActivity.
            mTask.setStuTaskStatus(2);
            mTxtCommit.setText("我的回复");
        }
    }

    private void setCommitText() {
        if (mUser.isTeacher()) {
            mTxtCommit.setText("学生回复");
        } else {
            if (mTask.getStuTaskStatus() == 2 || mTask.getStuTaskStatus() == 3) {
                mTxtCommit.setText("我的回复");
            } else {
                mTxtCommit.setText("提交作业");
            }
        }
    }

    private void setCommitCountText() {
        // For students the count keeps the visibility set in the layout.
        if (mUser.isTeacher()) {
            mTxtCommitCount.setText(mTask.getCommitCount() + "人已提交");
            mTxtCommitCount.setVisibility(View.VISIBLE);
        }
    }

    private void txtCommitClick() {
        if (mUser.isTeacher()) {
            TaskTeaReplyFragment.launch(getActivity(), mTask);

        } else {
            // This must stay in step with setCommitText, because the same status check picks both
            // the label and the screen that opens.
            if (mTask.getStuTaskStatus() == 2 || mTask.getStuTaskStatus() == 3) {
                TaskStuReplyActivity.launch(getActivity(), mTask, "我的回复", mUser.getUuid());
            } else {
                // Passes the reading content and its readtext id along with the task.
                ReadingActivity.launch(getActivity(), mTask, mAttachReadtext.getContent(), mAttachReadtext.getReadtextId());
            }
        }
    }
}
