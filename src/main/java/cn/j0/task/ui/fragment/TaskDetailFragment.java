/*
 * Shows a task's detail screen as one recycler list: a task info row, attachment rows, workbook
 * exam rows and a paged comment list, plus an input box for posting a text comment. Attachment and
 * exam data come from the hosting TaskDetailActivity, and the task comes from the arguments under
 * the "task" key. Each comment request asks for the comments older than the last one loaded. The
 * scroll listener starts the next page when the list end is visible, gated by the finish and
 * hasMoreData flags. A posted comment goes to the front of the comments, and a
 * "SubmitDoingTaskSuccess" event for this task redraws the info row.
 */
package cn.j0.task.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.Attachment;
import cn.j0.task.dao.bean.CommentInfo;
import cn.j0.task.dao.bean.User;
import cn.j0.task.dao.bean.task.AttachWorkbookExam;
import cn.j0.task.dao.bean.task.TaskDetailResponse;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseFragment;
import cn.j0.task.ui.activity.task.TaskContentActivity;
import cn.j0.task.ui.activity.task.TaskDetailActivity;
import cn.j0.task.ui.adapter.TaskDetailAdapter;
import cn.j0.task.ui.widgets.DividerItemDecoration;
import cn.j0.task.utils.AppUtil;
import cn.j0.task.utils.CommonUtil;
import cn.j0.task.utils.KVO;
import cn.j0.task.utils.StringUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.fragment_task_detail)
public class TaskDetailFragment extends BaseFragment implements View.OnClickListener, TaskDetailAdapter.OnItemClickListener, KVO.Observer {
    /**
     * The host activity is cast once in initViewOnce. Its attachWords, attachReadtext and
     * attachWorkbookExam feed the list, so this fragment only works inside TaskDetailActivity.
     */
    private TaskDetailActivity activity;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    private User user;
    /**
     * Id of the oldest loaded comment, sent as the paging offset; it is empty for the first page.
     */
    private String lastOffsetId;
    private CommentInfo commentInfo;
    private List<CommentInfo> eachCommentList;
    private TaskDetailAdapter adapter;
    /**
     * Stays null until the first page arrives or a comment is posted; both of those paths create
     * it before adding.
     */
    private List<CommentInfo> commentList;
    @ViewInject(R.id.edtNewComment)
    private EditText edtNewComment;
    private LinearLayout llytWordOrRead;
    private View footView;
    @ViewInject(R.id.loadMoreFooter)
    private RelativeLayout loadMore;
    /**
     * Full page size. A page shorter than this ends paging, and scroll paging starts only once at
     * least this many comments are loaded.
     */
    private int pageSize = 20;
    private boolean hasMoreData = true;
    private TaskDetailResponse response;
    private List<Attachment> attachmentList;
    
    @Override
    protected void initViewOnce(View view) {
        // Order matters: the list and the user must exist before initView builds the adapter and
        // asyncGetComments sends the user's uuid.
        activity = (TaskDetailActivity) getActivity();
        if (attachmentList == null) {
            attachmentList = new ArrayList<>();
        }
        user = Session.getInstance().getCurrentUser();
        initView();
        initEvent(view);
        asyncGetComments();
        BaseApplication.getInstance().getKvo().registerObserver("SubmitDoingTaskSuccess", this);
    }
    
    @Override
    protected void initViewAlways(View view) {
        
    }

    @Override
    public void onEvent(String eventName, Object... arguments) {
        // 学生提交了这个作业：任务信息行改为“我的回复”
        cn.j0.task.dao.bean.task.Task task = (cn.j0.task.dao.bean.task.Task) getArguments().getSerializable("task");
        // The event's first argument must be a Task, and the event name is not checked. On a
        // matching task id, the status is set to 2 on the task read from the arguments, and only
        // row 0, the task info row, is redrawn.
        if (task.getTaskId().equals(((cn.j0.task.dao.bean.task.Task) arguments[0]).getTaskId())) {
            task.setStuTaskStatus(2);
            adapter.notifyItemChanged(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This removal pairs with the registration in initViewOnce, so the application-wide KVO no
        // longer calls this fragment once it is destroyed.
        BaseApplication.getInstance().getKvo().removeObserver("SubmitDoingTaskSuccess", this);
    }

    /**
     * 上一次评论加载是否已完成
     */
    private boolean finish = true;
    private void initView() {
        // Only one of these two rows is added: when both a word list and a reading text exist, the
        // word list wins.
        if (activity.attachWords != null) {
            Attachment attachment = new Attachment();
            attachment.setItemType(2);
            attachment.setItemName("单词");
            // The row subtitle is the word count formatted through task_create_word_count_txt.
            attachment.setMetaDuration(String.format(getString(R.string.task_create_word_count_txt), 
                    activity.attachWords.size()));
            attachmentList.add(attachment);
        }
        else if (activity.attachReadtext != null) {
            Attachment attachment = new Attachment();
            attachment.setItemType(4);
            attachment.setItemName(activity.getString(R.string.readingtitle));
            attachment.setMetaDuration(activity.attachReadtext.getContent());
            attachmentList.add(attachment);
        }

        recyclerView.addItemDecoration(new DividerItemDecoration(activity, 1));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // commentList may still be null here, because initViewOnce requests the first page only
        // after initView. Later changes reach the adapter through reloadData.
        adapter = new TaskDetailAdapter(activity, (cn.j0.task.dao.bean.task.Task) getArguments().getSerializable("task"),
                attachmentList, exams(), commentList);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollListener(new CommentOnScrollListener());
    }
    
    @Override
    public void onItemClicked(View view, int position) {
        // The clicked position is used directly as an index into attachmentList. Type 2 is the
        // word row and type 4 the reading row built in initView; any other attachment opens
        // through viewOnline.
        Attachment attachment = attachmentList.get(position);
        if (attachment.getItemType() == 2) {//words
            Bundle bundle = new Bundle();
            bundle.putInt("flag", 17);
            // The task id is parsed as an int, so a non-numeric id throws NumberFormatException.
            bundle.putInt("taskId", Integer.parseInt(((cn.j0.task.dao.bean.task.Task) getArguments().getSerializable("task")).getTaskId()));
            activity.gotoActivity(TaskContentActivity.class, R.anim.zoomin_bottom, R.anim.zoomout_center, bundle);
        }
        else if (attachment.getItemType() == 4) {
            Bundle bundle = new Bundle();
            bundle.putInt("flag", 18);
            bundle.putString("readText", activity.attachReadtext.getContent());
            activity.gotoActivity(TaskContentActivity.class, R.anim.zoomin_bottom, R.anim.zoomout_center, bundle);
        }
        else {
            attachment.viewOnline(activity);
        }
    }
    
    @Override
    public boolean onItemLongClicked(View view, int position) {
        return false;
    }

    private void initEvent(View view) {
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching down anywhere on the list hides the keyboard; returning false keeps
                // normal scrolling and clicks working.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    closeCommentTool();
                }
                return false;
            }
        });

        edtNewComment.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((keyCode == KeyEvent.KEYCODE_ENTER) &&
                        (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    String inputComment = edtNewComment.getText().toString();
                    // Blank input only shows an error. In both cases the enter key-down is
                    // consumed by returning true.
                    if (StringUtil.isBlank(inputComment)) {
                        activity.showErrorHintTost(R.string.comment_null);
                    } else {
                        // Perform action on key press
                        CommonUtil.hideSoftKeyboard(activity, edtNewComment);
                        submitTextComment(inputComment);
                    }
                    return true;
                }
                return false;
            }
        });

        edtNewComment.setOnClickListener(this);
    }
    
    /**
     * Shows a loading dialog that both callbacks close, and sends the task id parsed as an int
     * together with the class id and the text.
     */
    private void submitTextComment(String textComment) {
        new ArrayList<>();
        showLoadingDialog();
        cn.j0.task.dao.bean.task.Task task = (cn.j0.task.dao.bean.task.Task) getArguments().getSerializable("task");
        GroupApi.getInstance().submitTaskComments(user.getUuid(), Integer.parseInt(task.getTaskId()), task.getClassId(), textComment, null, new FastJsonCallback(activity) {
            @Override
            public void success(JSONObject jsonObject) {
                closeLoadingDialog();
                // The input box is cleared only on status 200, so a rejected comment stays in the
                // box for editing.
                if (jsonObject.getIntValue("status") == 200) {
                    edtNewComment.setText("");
                    // The new comment is parsed from the response and inserted at the front of the
                    // list.
                    commentInfo = CommentInfo.commentFormJSONObject(jsonObject);
                    insertComment(commentInfo);
                } else {
                    showToastText(jsonObject.getString("message"));
                }
            }

            @Override
            public void error(Throwable e) {
                closeLoadingDialog();
                showToastText(AppUtil.getResponseErrorMessage(e));
            }
        });
    }
    
    private void closeCommentTool() {
        CommonUtil.hideSoftKeyboard(activity, edtNewComment);
    }

////////////////////////////////////////评论相关////////////////////////////////////////
    private final class CommentOnScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // No paging happens until at least a full page is loaded; fewer comments mean there is
            // nothing more to fetch.
            if (commentList != null && commentList.size() >= pageSize) {
                int visibleItemCount = view.getLayoutManager().getChildCount();
                int totalItemCount = view.getLayoutManager().getItemCount();
                int pastVisiblesItems = ((LinearLayoutManager) view.getLayoutManager()).findFirstVisibleItemPosition();
                // Example: 8 rows visible from position 30 out of 38 items gives 8 + 30 >= 38, so
                // the end is reached and the next page loads.
                if (finish && (visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                    if (hasMoreData) {
                        // finish stays false until complete() runs, so later scroll events do not
                        // start a second request in the meantime.
                        finish = false;
                        loadMore.setVisibility(View.VISIBLE);
                        asyncGetComments();
                    }
                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        }
    }
    
    /**
     * 插入到最前
     *
     * @param commentInfo
     */
    private void insertComment(CommentInfo commentInfo) {
        if (commentList == null) {
            commentList = new ArrayList<>();
        }
        // Newest comments come first. The paging offset still comes from the last element, which
        // this insert leaves in place unless the list was empty.
        commentList.add(0, commentInfo);
        adapter.reloadData(attachmentList, exams(), commentList);
        // Scrolls to the first comment, which sits after the task info row, each earlier section's
        // header and rows, and the comment header. With 3 attachments and no exams that is
        // position 6.
        int position = 2;
        if (attachmentList != null && attachmentList.size() > 0) {
            position = position + attachmentList.size() + 1;
        }
        List<AttachWorkbookExam.Exam> exams = exams();
        if (exams != null && exams.size() > 0) {
            position = position + exams.size() + 1;
        }
        recyclerView.smoothScrollToPosition(position);
    }

    /** The task's workbook exams, null when the task has no workbook. */
    private List<AttachWorkbookExam.Exam> exams() {
        return activity.attachWorkbookExam != null ? activity.attachWorkbookExam.getExams() : null;
    }

    private void asyncGetComments() {
        // The next page is the comments older than the last one shown.
        lastOffsetId = commentList == null || commentList.isEmpty() ? "" : commentList.get(commentList.size() - 1).getTaskCommemtsId();
        cn.j0.task.dao.bean.task.Task task = (cn.j0.task.dao.bean.task.Task) getArguments().getSerializable("task");
        GroupApi.getInstance().getTaskComments(user.getUuid(), task.getTaskId(), task.getClassId(), lastOffsetId, new FastJsonCallback(activity) {
            @Override
            public void success(JSONObject jsonObject) {
                if (jsonObject.getIntValue("status") == 200) {
                    eachCommentList = CommentInfo.commentListFormJSONObject(jsonObject);
                    if (commentList == null) {
                        commentList = new ArrayList<>();
                    }
                    // Pages are appended, so older comments follow the ones already shown.
                    commentList.addAll(eachCommentList);
                    // A page of 20 keeps hasMoreData true; a page of 12 ends paging.
                    hasMoreData = eachCommentList.size() >= pageSize;
                    adapter.reloadData(attachmentList, exams(), commentList);
                } else {
                    showToastText(jsonObject.getString("message"));
                }
            }

            @Override
            public void error(Throwable e) {
                showToastText(AppUtil.getResponseErrorMessage(e));
            }

            @Override
            public void complete() {
                // Reopens the paging gate and hides the footer once the request ends.
                finish = true;
                loadMore.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            
        }
    }
}
