/*
 * Shows a word-list task. The fragment reads a word list and a task from its arguments, sets the
 * title, a role-dependent commit label and, for teachers, a commit count, then lists each word
 * with its meaning. The commit click and the label follow the same rules, keyed on whether the
 * user is a teacher and on the task's student status. A submit-success event from the
 * application's KVO hub, registered in onCreate and removed in onDestroy, moves the task to status
 * 2.
 */
package cn.j0.task.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import cn.j0.task.dao.bean.task.AttachWord;
import cn.j0.task.dao.bean.task.Task;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseViewHolder;
import cn.j0.task.ui.RecyclerViewDataAdapter;
import cn.j0.task.ui.activity.task.TaskStuReplyActivity;
import cn.j0.task.ui.activity.word.RemenberWordsActivity;
import cn.j0.task.ui.widgets.DividerItemDecoration;
import cn.j0.task.utils.KVO;

import java.util.ArrayList;

public class TaskDetailWordFragment extends Fragment implements KVO.Observer {

    private static final String BUNDLE_KEY_ATTACHWORDS = "BUNDLE_KEY_ATTACHWORDS";
    private static final String BUNDLE_KEY_TASK = "BUNDLE_KEY_TASK";
    @Bind(R.id.comm_recycler_view)
    RecyclerView mRecyclerView;
    @Bind(R.id.txt_task_name)
    TextView mTxtTaskName;
    @Bind(R.id.txt_commit)
    TextView mTxtCommit;
    @Bind(R.id.txt_commit_count)
    TextView mTxtCommitCount;
    private RecyclerViewDataAdapter<AttachWord> mRecyclerViewAdapter;
    private ArrayList<AttachWord> attachWords;
    private Task mTask;
    private User mUser;

    /**
     * Words go in as a parcelable list and the task as a serializable, under the keys that
     * onCreate reads back.
     */
    public static Fragment newInstance(ArrayList<AttachWord> attachWords, Task task) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(BUNDLE_KEY_ATTACHWORDS, attachWords);
        args.putSerializable(BUNDLE_KEY_TASK, task);
        Fragment fragment = new TaskDetailWordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @OnClick(R.id.txt_commit)
    void commitClick() {
        txtCommitClick();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.getInstance().getKvo().registerObserver("SubmitWordTaskSuccess", this);
        mUser = Session.getInstance().getCurrentUser();
        // Without arguments, attachWords and mTask stay null while onCreateView reads both, so the
        // fragment is meant to be built through newInstance.
        if (getArguments() != null) {
            attachWords = getArguments().getParcelableArrayList(BUNDLE_KEY_ATTACHWORDS);
            mTask = (Task) getArguments().getSerializable(BUNDLE_KEY_TASK);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_task_detail_word, container, false);
        ButterKnife.bind(this, fragmentView);

        mTxtTaskName.setText(mTask.getTitle());
        setCommitText();
        setCommitCountText();

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        mRecyclerView.setAdapter(mRecyclerViewAdapter = new RecyclerViewDataAdapter<AttachWord>(getActivity(), R.layout.view_word_row) {

            @Override
            protected void convert(BaseViewHolder helper, AttachWord item) {
                // Each row hides its control image and shows only the word and its meaning.
                helper.getView(R.id.img_control).setVisibility(View.GONE);
                helper.getTextView(R.id.row_title).setText(item.getName());
                helper.getTextView(R.id.txt_translation).setText(item.getMeaning());
            }
        });
        // Words are appended to the list of the adapter created just above, so the list starts
        // empty each time the view is built.
        mRecyclerViewAdapter.getDataList().addAll(attachWords);
        mRecyclerViewAdapter.notifyDataSetChanged();

        return fragmentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BaseApplication.getInstance().getKvo().removeObserver("SubmitWordTaskSuccess", this);
    }

    @Override
    public void onEvent(String event, Object... args) {
        if (event.equals("SubmitWordTaskSuccess")) {
            // Status 2 puts the task in the submitted branch, so the next commit click opens
            // TaskStuReplyActivity instead of RemenberWordsActivity.
            mTask.setStuTaskStatus(2);
            mTxtCommit.setText("我的回复");
        }
    }

    /**
     * Teachers always see "学生回复". Students see "我的回复" when the status is 2 or 3 and "提交作业"
     * otherwise; for example, status 1 gives "提交作业".
     */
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
        // Only teachers get the count made visible, formatted like "5人已提交" for a commit count of
        // 5. For students the view keeps its layout visibility.
        if (mUser.isTeacher()) {
            mTxtCommitCount.setText(mTask.getCommitCount() + "人已提交");
            mTxtCommitCount.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The branches match setCommitText, so each label leads to its own screen. Teachers go to
     * TaskTeaReplyFragment. Students with status 2 or 3 go to TaskStuReplyActivity with their own
     * uuid, and other students go to RemenberWordsActivity with the words and the task id.
     */
    private void txtCommitClick() {
        if (mUser.isTeacher()) {
            TaskTeaReplyFragment.launch(getActivity(), mTask);
        } else {
            if (mTask.getStuTaskStatus() == 2 || mTask.getStuTaskStatus() == 3) {
                TaskStuReplyActivity.launch(getActivity(), mTask, "我的回复", mUser.getUuid());
            } else {
                RemenberWordsActivity.launch(getActivity(),attachWords,mTask.getTaskId());
            }

        }
    }
}
