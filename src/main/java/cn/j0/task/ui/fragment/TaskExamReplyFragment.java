/*
 * Shows a list of submitted exam items, each as an image with a right or wrong mark, and lets the
 * user post a text comment on the submission. newInstance packs the items, feedback text, student
 * id and task into the arguments, and onCreate reads them back along with the current session
 * user. onCreateView binds the list, and setupListView adds a header, a teacher-only footer
 * showing the feedback text, the adapter and a click handler that opens an item's image. The menu
 * action opens an input dialog that passes its text to submitComment, which sends it through
 * GroupApi and, on status 200, puts the text in the footer.
 */
package cn.j0.task.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.j0.task.R;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.BaseResponse;
import cn.j0.task.dao.bean.User;
import cn.j0.task.dao.bean.task.StudentCommitResultResponse;
import cn.j0.task.dao.bean.task.Task;
import cn.j0.task.session.Session;
import cn.j0.task.ui.activity.note.InfoImageActivity;
import cn.j0.task.ui.activity.task.TaskStuReplyActivity;
import cn.j0.task.utils.AppUtil;
import cn.j0.task.utils.DialogUtil;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 习题回复
 *
 */
public class TaskExamReplyFragment extends Fragment{

    /**
     * The same keys are used to write the arguments in newInstance and to read them in onCreate,
     * so the two must stay in step.
     */
    private static final String BUNDLE_KEY_EXAM = "BUNDLE_KEY_EXAM";
    private static final String BUNDLE_KEY_TASK = "BUNDLE_KEY_TASK";
    private static final String BUNDLE_KEY_FEEDBACKCONTENT = "BUNDLE_KEY_FEEDBACKCONTENT";
    private static final String BUNDLE_KEY_STUDENT_ID = "BUNDLE_KEY_STUDENT_ID";
    /**
     * Stays null if the fragment has no arguments; getCount then reports an empty list.
     */
    private List<StudentCommitResultResponse.Exam> mExams;
    private Task mTask;
    private User mUser;
    private String mStudentId;
    private String mFeedbackContent;//文字回复
    /**
     * Assigned only in setupListView's teacher branch, so it is null for other users.
     */
    private TextView txtFeedbackContent;
    @Bind(R.id.list_view) ListView mListView;


    /**
     * Passing the data as arguments rather than fields lets it be read back in onCreate when the
     * fragment is recreated: the items go in as a Parcelable list and the task as a Serializable.
     */
    public static Fragment newInstance(ArrayList<StudentCommitResultResponse.Exam> exams,String feedbackContent,String studentId,Task task) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(BUNDLE_KEY_EXAM, exams);
        args.putSerializable(BUNDLE_KEY_TASK, task);
        args.putString(BUNDLE_KEY_FEEDBACKCONTENT, feedbackContent);
        args.putString(BUNDLE_KEY_STUDENT_ID, studentId);
        TaskExamReplyFragment fragment = new TaskExamReplyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here; setupListView needs it for isTeacher and submitComment needs it for
        // getUuid.
        mUser = Session.getInstance().getCurrentUser();
        if (getArguments() != null) {
            mExams = getArguments().getParcelableArrayList(BUNDLE_KEY_EXAM);
            mTask = (Task) getArguments().getSerializable(BUNDLE_KEY_TASK);
            mFeedbackContent = getArguments().getString(BUNDLE_KEY_FEEDBACKCONTENT);
            mStudentId = getArguments().getString(BUNDLE_KEY_STUDENT_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.comm_list_view, container, false);
        // Binding has to come before setupListView, which uses mListView.
        ButterKnife.bind(this, fragmentView);
        setupListView();
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast requires the host to be a TaskStuReplyActivity; any other host throws
        // ClassCastException here.
        TaskStuReplyActivity taskStuReplyActivity = (TaskStuReplyActivity) getActivity();
        taskStuReplyActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Without this call onCreateOptionsMenu and onOptionsItemSelected are not invoked for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_one_text, menu);
        // Reuses the generic one-item menu and retitles its action to the comment string.
        menu.findItem(R.id.action_menu).setTitle(R.string.comment);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Both handled cases still fall through to super, whose result is returned.
                getActivity().finish();
                break;
            case R.id.action_menu:
                showEditCommentDialog();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupListView() {
        //头部
        View headerView = View.inflate(getActivity(), R.layout.header_reply_exam, null);
        mListView.addHeaderView(headerView);
        //老师显示
        if (mUser.isTeacher()) {
            View footerView = View.inflate(getActivity(), R.layout.comm_task_reply_footer, null);
            txtFeedbackContent = ButterKnife.findById(footerView, R.id.txt_comment);
            txtFeedbackContent.setText(mFeedbackContent);
            mListView.addFooterView(footerView);
        }
        // Header and footer are added before the adapter is set, as ListView requires on older
        // Android versions.
        mListView.setAdapter(new ExamAdapter(getActivity(),mExams));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Skips the header at 0 and the footer slot at size+1; for example, with 3 items,
                // positions 1 to 3 open images and position 4 is the teacher footer.
                if(position!=0 && position!=mExams.size()+1){
                    Intent intent = new Intent(getActivity(), InfoImageActivity.class);
                    // position-1 turns the list position into an index in mExams.
                    intent.putExtra("imageUrl", mExams.get(position-1).getImg());
                    getActivity().startActivity(intent);
                }
            }
        });

    }

    private void showEditCommentDialog() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.comment)
                .positiveText(R.string.sure)
                .input(R.string.comment, 0, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog materialDialog, CharSequence charSequence) {
                        //发表评论
                        submitComment(charSequence.toString());
                    }
                })
                .show();
    }

    private void submitComment(final String comment) {
        // Empty text only shows a toast, and no request is sent.
        if (TextUtils.isEmpty(comment)) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.comment_empty), Toast.LENGTH_SHORT).show();
        } else {
            // The loading dialog is closed in both success and error, so each request path must
            // call closeDialog.
            DialogUtil.showLoadDialog(getActivity(), getString(R.string.loading_txt));
            // The comment is sent with the task id, the student id from the arguments and the
            // current user's uuid.
            GroupApi.getInstance().commitFeedBack(mTask.getTaskId(), mStudentId, comment, mUser.getUuid(), new FastJsonCallback(getActivity()) {
                @Override
                public void success(JSONObject jo) {
                    DialogUtil.closeDialog();
                    BaseResponse baseResponse = BaseResponse.getBaseResponse(jo);
                    // Only status 200 counts as posted; any other status shows the server's
                    // message instead.
                    if(baseResponse.getStatus() == 200)
                    {
                        // the footer with the comment text only exists for teachers
                        if (txtFeedbackContent != null) {
                            txtFeedbackContent.setText(comment);
                        }
                        Toast.makeText(getActivity(),"发表成功",Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(getActivity(),baseResponse.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void error(Throwable e) {
                    DialogUtil.closeDialog();
                    Toast.makeText(getActivity(), AppUtil.getResponseErrorMessage(e), Toast.LENGTH_SHORT).show();
                }

            });
        }
    }

    /**
     * A non-static inner class, so getView can call the fragment's getActivity for Picasso; it
     * keeps its own reference to the list it is given.
     */
    class ExamAdapter extends BaseAdapter {

        private Context mContext;
        private List<StudentCommitResultResponse.Exam> mExams;
        private LayoutInflater mLayoutInflater;

        public ExamAdapter(Context pContext, List<StudentCommitResultResponse.Exam> pExams){
            mContext = pContext;
            mExams = pExams;
            mLayoutInflater = LayoutInflater.from(pContext);
        }

        @Override
        public int getCount() {
            // A null list yields zero rows instead of an exception.
            return mExams==null?0:mExams.size();
        }

        @Override
        public Object getItem(int pPosition) {
            return mExams.get(pPosition);
        }

        @Override
        public long getItemId(int pPosition) {
            return pPosition;
        }

        @Override
        public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
            // Reuses a recycled row and the holder stored in its tag, and only inflates and tags a
            // new row when convertView is null.
            ViewHolder holder = null;
            if(pConvertView != null){
                holder = (ViewHolder) pConvertView.getTag();
            }else{
                pConvertView = mLayoutInflater.inflate(R.layout.list_exam_stu_commit_item, pParent, false);
                holder = new ViewHolder(pConvertView);
                pConvertView.setTag(holder);
            }

            StudentCommitResultResponse.Exam exam = mExams.get(pPosition);
            // Picasso loads the image into the reused ImageView, replacing whatever image the
            // recycled row last showed.
            Picasso.with(getActivity()).load(exam.getImg()).into(holder.imgViewCover);
            // Only isRight == 1 counts as right; any other value shows the wrong icon, and both
            // branches set an icon so a recycled row never keeps a stale mark.
            if(exam.getIsRight() == 1){
                holder.imgViewRight.setImageResource(R.drawable.ic_right);
            }else{
                holder.imgViewRight.setImageResource(R.drawable.ic_wrong);
            }

            return pConvertView;
        }

        /**
         * The constructor fills both image fields from the row view through ButterKnife.
         */
        class ViewHolder{
            @Bind(R.id.imgViewCover) ImageView imgViewCover;
            @Bind(R.id.imgViewRight) ImageView imgViewRight;
            public ViewHolder(View pView){
                ButterKnife.bind(this, pView);
            }
        }
    }
}
