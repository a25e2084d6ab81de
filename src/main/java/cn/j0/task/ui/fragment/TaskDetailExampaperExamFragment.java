/*
 * Shows one exam-paper attachment of a task as a vertical list of page images, with the task title
 * above it. newInstance packs the attachment and the task into the arguments. onCreate reads them
 * back with the session user, and onCreateView binds the views and fills the adapter with the page
 * image URLs. Teachers also see a reply section with the commit count and a button to the teacher
 * reply screen. Tapping a page opens InfoImageActivity with that page's URL as the imageUrl extra.
 */
package cn.j0.task.ui.fragment;

import android.content.Intent;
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

import cn.j0.task.R;
import cn.j0.task.dao.bean.User;
import cn.j0.task.dao.bean.task.AttachExampaperExam;
import cn.j0.task.dao.bean.task.Task;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseRecyclerViewAdapter;
import cn.j0.task.ui.BaseViewHolder;
import cn.j0.task.ui.RecyclerViewDataAdapter;
import cn.j0.task.ui.activity.note.InfoImageActivity;

import com.squareup.picasso.Picasso;

public class TaskDetailExampaperExamFragment extends Fragment {

    private static final String BUNDLE_KEY_ATTACHEXAMPAPEREXAM = "BUNDLE_KEY_ATTACHEXAMPAPEREXAM";
    private static final String BUNDLE_KEY_TASK = "BUNDLE_KEY_TASK";

    private AttachExampaperExam mAttachExampaperExam;
    private Task mTask;
    @Bind(R.id.txt_task_name) TextView mTxtTaskname;
    @Bind(R.id.comm_recycler_view) RecyclerView mRecyclerView;

    private RecyclerViewDataAdapter<String> mRecyclerViewAdapter;

    private User mUser;

    /**
     * Create the fragment this way: onCreate reads both values back under these keys, and
     * onCreateView dereferences the task and the attachment without null checks.
     */
    public static Fragment newInstance(AttachExampaperExam attachExampaperExam, Task task) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_ATTACHEXAMPAPEREXAM, attachExampaperExam);
        bundle.putSerializable(BUNDLE_KEY_TASK, task);

        TaskDetailExampaperExamFragment fragment = new TaskDetailExampaperExamFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUser = Session.getInstance().getCurrentUser();

        // Without arguments both fields stay null, and onCreateView needs them.
        if (null != getArguments()) {
            mAttachExampaperExam = (AttachExampaperExam) getArguments().getSerializable(BUNDLE_KEY_ATTACHEXAMPAPEREXAM);
            mTask = (Task) getArguments().getSerializable(BUNDLE_KEY_TASK);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_task_detail_exam, container, false);
        // Binding must come before the field accesses below, because mTxtTaskname and
        // mRecyclerView are null until then.
        ButterKnife.bind(this, fragmentView);
        mTxtTaskname.setText(mTask.getTitle());
        if (mUser.isTeacher()) {

            // The reply section is shown only for teachers; for other users it keeps the
            // visibility set in the layout.
            ButterKnife.findById(fragmentView, R.id.layout_stu_reply).setVisibility(View.VISIBLE);

            TextView txtCommitCount = ButterKnife.findById(fragmentView, R.id.txt_commit_count);
            // A commit count of 5 reads as "5人已提交".
            txtCommitCount.setText(mTask.getCommitCount() + "人已提交");

            ButterKnife.findById(fragmentView, R.id.txt_commit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TaskTeaReplyFragment.launch(getActivity(), mTask);
                }
            });
        }

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mRecyclerViewAdapter = new RecyclerViewDataAdapter<String>(getActivity(), R.layout.list_exam_item) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                // Each item is a page image URL, which Picasso loads into the row's cover image
                // view.
                Picasso.with(getActivity()).load(item).into(helper.getImageView(R.id.imgViewCover));
            }
        });

        mRecyclerViewAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), InfoImageActivity.class);
                intent.putExtra("imageUrl", mRecyclerViewAdapter.getItem(position));
                getActivity().startActivity(intent);
            }
        });

        // Page URLs are appended to the adapter's own list, and the whole list is refreshed once
        // afterwards.
        mRecyclerViewAdapter.getDataList().addAll(mAttachExampaperExam.getPageImgUrls());
        mRecyclerViewAdapter.notifyDataSetChanged();
        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        // The adapter is dropped along with the views; the next onCreateView builds a new one.
        mRecyclerViewAdapter = null;
    }
}
