/*
 * Shows a workbook exam task as a list of images. Arguments supply the exam attachment and the
 * task, the exam tree is walked to collect image URLs, and Picasso loads each URL into a row.
 * Tapping a row opens InfoImageActivity on that URL. The reply area is shown for both roles:
 * teachers get a commit count and a link to TaskTeaReplyFragment, and students get a status-based
 * label that opens MemberTaskReplyFragment.
 */
package cn.j0.task.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.j0.task.R;
import cn.j0.task.dao.bean.User;
import cn.j0.task.dao.bean.task.AttachWorkbookExam;
import cn.j0.task.dao.bean.task.Task;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseRecyclerViewAdapter;
import cn.j0.task.ui.BaseViewHolder;
import cn.j0.task.ui.RecyclerViewDataAdapter;
import cn.j0.task.ui.activity.note.InfoImageActivity;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class TaskDetailWorkbookExamFragment extends Fragment {

    private static final String BUNDLE_KEY_ATTACHWORKBOOKEXAM = "BUNDLE_KEY_ATTACHWORKBOOKEXAM";
    private static final String BUNDLE_KEY_TASK = "BUNDLE_KEY_TASK";
    @Bind(R.id.txt_task_name)
    TextView mTxtTaskname;
    @Bind(R.id.comm_recycler_view)
    RecyclerView mRecyclerView;
    private RecyclerViewDataAdapter<String> mRecyclerViewAdapter;
    /**
     * Collects image URLs from the exam tree. It lives on the fragment, so it is cleared before
     * each fill.
     */
    private List<String> mExamsUrl = new ArrayList<>();
    private AttachWorkbookExam mAttachWorkbookExam;
    private Task mTask;
    private User mUser;

    public static Fragment newInstance(AttachWorkbookExam attachWorkbookExam, Task task) {
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_KEY_ATTACHWORKBOOKEXAM, attachWorkbookExam);
        args.putSerializable(BUNDLE_KEY_TASK, task);
        Fragment fragment = new TaskDetailWorkbookExamFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUser = Session.getInstance().getCurrentUser();
        if (getArguments() != null) {
            mAttachWorkbookExam = (AttachWorkbookExam) getArguments().getSerializable(BUNDLE_KEY_ATTACHWORKBOOKEXAM);
            mTask = (Task) getArguments().getSerializable(BUNDLE_KEY_TASK);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_task_detail_exam, container, false);
        ButterKnife.bind(this,fragmentView);
        mTxtTaskname.setText(mTask.getTitle());

        // The reply layout, count and commit views are looked up here directly rather than bound
        // as fields.
        if (mUser.isTeacher()) {
            ButterKnife.findById(fragmentView, R.id.layout_stu_reply).setVisibility(View.VISIBLE);
            TextView mTxtCommitCount = ButterKnife
                    .findById(fragmentView, R.id.txt_commit_count);
            mTxtCommitCount.setText(mTask.getCommitCount() + "人已提交");
            ButterKnife.findById(fragmentView, R.id.txt_commit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TaskTeaReplyFragment.launch(getActivity(), mTask);
                }
            });
        } else {
            // 学生：提交作业，已提交（2、3）时查看和重新提交我的回复
            ButterKnife.findById(fragmentView, R.id.layout_stu_reply).setVisibility(View.VISIBLE);
            TextView txtCommit = ButterKnife.findById(fragmentView, R.id.txt_commit);
            txtCommit.setText(mTask.getStuTaskStatus() == 2 || mTask.getStuTaskStatus() == 3 ? "我的回复" : "提交作业");
            txtCommit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Students open MemberTaskReplyFragment with a null third argument, whatever
                    // their status.
                    MemberTaskReplyFragment.launch(getActivity(), mTask, null);
                }
            });
        }

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mRecyclerViewAdapter = new RecyclerViewDataAdapter<String>(getActivity(), R.layout.list_exam_item) {

            @Override
            protected void convert(BaseViewHolder helper, String item) {
                // Each row's item is a URL string from mExamsUrl, which Picasso loads into the
                // cover image.
                Picasso.with(getActivity())
                        .load(item)
                        .into(helper.getImageView(R.id.imgViewCover));
            }
        });
        mRecyclerViewAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), InfoImageActivity.class);
                // The clicked row's URL is handed on under the "imageUrl" extra.
                intent.putExtra("imageUrl", mRecyclerViewAdapter.getItem(position));
                getActivity().startActivity(intent);
            }
        });
        // onCreateView can run again on the same fragment instance, so clearing first keeps URLs
        // from being added twice.
        mExamsUrl.clear();
        getExamsUrl(mAttachWorkbookExam.getExams());
        // With no image URLs, the adapter is left empty and is not notified.
        if (!mExamsUrl.isEmpty()) {
            mRecyclerViewAdapter.getDataList().addAll(mExamsUrl);
            mRecyclerViewAdapter.notifyDataSetChanged();
        }
        return fragmentView;
    }

    /**
     * Walks the exams depth first. Each exam of type 3 with a non-empty name adds that name as a
     * URL, and its children are walked before the next sibling. For example, [A(type 3, "u1",
     * child B(type 3, "u2")), C(type 1, "u3")] yields ["u1", "u2"], since C is not type 3.
     */
    private void getExamsUrl(List<AttachWorkbookExam.Exam> exams) {
        // A null or empty list ends the recursion, including the top-level call when the
        // attachment has no exams.
        if (exams == null || exams.isEmpty()) {
            return;
        }

        for (AttachWorkbookExam.Exam exam : exams) {
            if (exam.getType() == 3 && !TextUtils.isEmpty(exam.getName())) {
                mExamsUrl.add(exam.getName());
            }
            if ((exam.getChildren() != null && !exam.getChildren().isEmpty())) {
                getExamsUrl(exam.getChildren());
            }
        }
    }
}
