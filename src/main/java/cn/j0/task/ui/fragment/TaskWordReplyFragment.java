/*
 * Shows one student's result for a word task as a list: a header with the time spent, a right-rate
 * percentage and the total wrong count, then one row per word per wrong type, and for teachers a
 * footer holding the feedback text. The fragment is built through newInstance, and onCreate reads
 * those arguments back together with the current session user. The single menu action branches on
 * that user. A teacher gets a comment dialog whose text is posted through GroupApi and, on status
 * 200, copied into the footer. A student gets the words rebuilt as AttachWord items and handed to
 * RemenberWordsActivity. A KVO observer registered in onCreate and removed in onDestroy finishes
 * the host activity when the SubmitWordTaskSuccess event arrives.
 */
package cn.j0.task.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.BaseResponse;
import cn.j0.task.dao.bean.User;
import cn.j0.task.dao.bean.task.AttachWord;
import cn.j0.task.dao.bean.task.StudentCommitResultResponse;
import cn.j0.task.dao.bean.task.Task;
import cn.j0.task.session.Session;
import cn.j0.task.ui.activity.task.TaskStuReplyActivity;
import cn.j0.task.ui.activity.word.RemenberWordsActivity;
import cn.j0.task.utils.AppUtil;
import cn.j0.task.utils.DialogUtil;
import cn.j0.task.utils.KVO;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TaskWordReplyFragment extends Fragment implements KVO.Observer {

    /**
     * Argument keys shared by newInstance and onCreate; both sides must use the same key for each
     * value.
     */
    private static final String BUNDLE_KEY_WORD = "BUNDLE_KEY_WORD";
    private static final String BUNDLE_KEY_TASK = "BUNDLE_KEY_TASK";
    private static final String BUNDLE_KEY_FEEDBACKCONTENT = "BUNDLE_KEY_FEEDBACKCONTENT";
    private static final String BUNDLE_KEY_STUDENT_ID = "BUNDLE_KEY_STUDENT_ID";

    /**
     * Word result being shown, taken from the arguments; setupListView and the student's menu
     * action both read its results list.
     */
    private StudentCommitResultResponse.Word word;
    private Task mTask;
    private String mFeedbackContent;
    private String mStudentId;
    /**
     * Current session user, read once in onCreate; its isTeacher flag decides the menu title, the
     * menu action and whether the footer exists.
     */
    private User mUser;

    @Bind(R.id.list_view)
    ListView mListView;

    /**
     * Footer text view, created only for teachers in setupListView and updated after the server
     * accepts a comment.
     */
    private TextView mTxtFeedbackContent;

    /**
     * The word is stored as a Parcelable and the task as a Serializable, and onCreate reads them
     * back with the matching getters.
     */
    public static Fragment newInstance(StudentCommitResultResponse.Word word, String feedbackContent, String studentId, Task task) {
        Bundle args = new Bundle();
        args.putParcelable(BUNDLE_KEY_WORD, word);
        args.putSerializable(BUNDLE_KEY_TASK, task);
        args.putString(BUNDLE_KEY_FEEDBACKCONTENT, feedbackContent);
        args.putString(BUNDLE_KEY_STUDENT_ID, studentId);
        Fragment fragment = new TaskWordReplyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so the fragment receives the event for its
        // whole lifetime, not only while its view exists.
        BaseApplication.getInstance().getKvo().registerObserver("SubmitWordTaskSuccess", this);
        mUser = Session.getInstance().getCurrentUser();
        // Without arguments the fields stay null, and setupListView reads word, so the fragment
        // must be created through newInstance.
        if (getArguments() != null) {
            word = getArguments().getParcelable(BUNDLE_KEY_WORD);
            mTask = (Task) getArguments().getSerializable(BUNDLE_KEY_TASK);
            mFeedbackContent = getArguments().getString(BUNDLE_KEY_FEEDBACKCONTENT);
            mStudentId = getArguments().getString(BUNDLE_KEY_STUDENT_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.comm_list_view, container, false);
        // Binding has to come before setupListView, which uses mListView.
        ButterKnife.bind(this, view);
        setupListView();
        return view;
    }

    /**
     * The host activity is cast to TaskStuReplyActivity to show the up arrow, so the fragment
     * works only inside that activity; setHasOptionsMenu makes onCreateOptionsMenu run.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TaskStuReplyActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BaseApplication.getInstance().getKvo().removeObserver("SubmitWordTaskSuccess", this);
    }

    @Override
    public void onEvent(String event, Object... values) {
        // Any other event name is ignored.
        if (event.equals("SubmitWordTaskSuccess")) {
            getActivity().finish();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_one_text, menu);
        MenuItem menuItem = menu.findItem(R.id.action_menu);
        // Teachers see the comment label; other users see a fixed literal title for resubmitting.
        if (mUser.isTeacher()) {
            menuItem.setTitle(R.string.comment);
        } else {
            menuItem.setTitle("重新提交");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the whole host activity instead of popping a back stack.
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
        } else if (item.getItemId() == R.id.action_menu) {
            if (mUser.isTeacher()) {
                showEditCommentDialog();
            } else {
                //重做任务
                ArrayList<AttachWord> words = new ArrayList<>(word.getResults().size());
                // Each result's enword is copied field by field into a new AttachWord, and the
                // list keeps the same order as the results.
                for (StudentCommitResultResponse.Word.Result result : word.getResults()) {
                    AttachWord attachWord = new AttachWord();
                    attachWord.setEnwordId(result.getEnword().getEnwordId());
                    attachWord.setExamples(result.getEnword().getExamples());
                    attachWord.setImages(result.getEnword().getImages());
                    attachWord.setMeaning(result.getEnword().getMeaning());
                    attachWord.setMicrocourse(result.getEnword().getMicrocourse());
                    attachWord.setName(result.getEnword().getName());
                    attachWord.setPhonogram(result.getEnword().getPhonogram());
                    attachWord.setPron(result.getEnword().getPron());
                    attachWord.setSequence(result.getEnword().getSequence());
                    attachWord.setType(result.getEnword().getType());
                    words.add(attachWord);
                }
                // The rebuilt list is launched together with the task's id.
                RemenberWordsActivity.launch(getActivity(), words, mTask.getTaskId());
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the header, the optional footer and then the adapter, in that order; ListView
     * requires header and footer views to be added before setAdapter on older platform versions.
     */
    private void setupListView() {
        View headerView = View.inflate(getActivity(), R.layout.header_reply_word, null);
        TextView txtCosttime = ButterKnife.findById(headerView, R.id.txt_cost_time_value);
        TextView txtRight = ButterKnife.findById(headerView, R.id.txt_right_value);
        TextView txtWrongCount = ButterKnife.findById(headerView, R.id.txt_wrong_count_value);
        txtCosttime.setText(word.getCostTime() + "秒");
        List<StudentCommitResultResponse.Word.Result> wrong = new ArrayList<>(word.getResults().size());
        int count = 0;
        // Only results with a nonzero wrong count add to the total, so count is the sum of wrong
        // counts, not the number of wrong words.
        for (StudentCommitResultResponse.Word.Result result : word.getResults()) {
            if (result.getWrongCount() != 0) {
                count += result.getWrongCount();
                wrong.add(result);
            }
        }
        // Each word is scored out of four, so right = (4n - count) / 4n as a truncated percentage.
        // For example, 5 words with 3 wrong in total give (20 - 3) / 20 = 0.85, shown as 85% in
        // yellow. With no results the division is 0f / 0, which is NaN, and the int cast turns NaN
        // into 0, shown in red.
        int right = (int) ((float) (word.getResults().size() * 4 - count) / (word.getResults().size() * 4) * 100);
        txtRight.setText(right + "%");
        // The thresholds are 90 and above for green, 60 to 89 for yellow, and anything lower for
        // red, including negative values when count exceeds 4n.
        if (right >= 90) {
            txtRight.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
        } else if (right >= 60 && right < 90) {
            txtRight.setTextColor(ContextCompat.getColor(getActivity(), R.color.yellow));
        } else {
            txtRight.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
        }
        txtWrongCount.setText(String.valueOf(count));
        mListView.addHeaderView(headerView);
        // Only teachers get the feedback footer. It starts with the comment passed to newInstance
        // and is the view that submitComment updates.
        if (mUser.isTeacher()) {
            View footerView = View.inflate(getActivity(), R.layout.comm_task_reply_footer, null);
            mTxtFeedbackContent = ButterKnife.findById(footerView, R.id.txt_comment);
            mTxtFeedbackContent.setText(mFeedbackContent);
            mListView.addFooterView(footerView);
        }
        // The adapter receives all results and itself keeps only those that have wrong types.
        mListView.setAdapter(new WrongWordAdapter(getActivity(), word.getResults()));
    }

    /**
     * Flattens the results into rows of (word name, wrong type) and shows a section title above
     * the first row of each type.
     */
    class WrongWordAdapter extends BaseAdapter {

        /**
         * One list row: an enword name paired with a single wrong type code.
         */
        class Word {
            String name;
            int type;
        }

        /**
         * Holds the row's two text views, which the generated ViewBinder binds; the holder is kept
         * in the row's tag so it can be reused.
         */
        class ViewHolder {
            @Bind(R.id.txt_word_name)
            TextView txtName;

            @Bind(R.id.txt_title)
            TextView txtTitle;

            public ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }

        private List<Word> mWords;
        private LayoutInflater mLayoutInflater;
        private Context mContext;

        public WrongWordAdapter(Context context, List<StudentCommitResultResponse.Word.Result> words) {
            this.mContext = context;
            this.mWords = getWords(words);
            mLayoutInflater = LayoutInflater.from(context);
        }

        /**
         * Builds rows type by type in the order 1, 2, 4, 8, scanning every result for each type,
         * so rows with the same type are contiguous, which the title logic in getView relies on. A
         * word with several wrong types gives one row per type, and results with null or empty
         * wrongTypes give none. For example, A with types [4, 1] and B with [4] yield A(1), A(4),
         * B(4).
         */
        private List<Word> getWords(List<StudentCommitResultResponse.Word.Result> results) {
            int[] types = {1, 2, 4, 8};
            List<Word> words = new ArrayList<>();
            for (int i = 0; i < types.length; i++) {
                int type = types[i];
                for (StudentCommitResultResponse.Word.Result result : results) {
                    if (result.getWrongTypes() != null && !result.getWrongTypes().isEmpty() && result.getWrongTypes().contains(type)) {
                        Word word = new Word();
                        word.name = result.getEnword().getName();
                        word.type = type;
                        words.add(word);
                    }
                }
            }
            return words;
        }

        @Override
        public int getCount() {
            return mWords == null ? 0 : mWords.size();
        }

        @Override
        public Object getItem(int position) {
            return mWords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A recycled row carries its ViewHolder in the tag; a new row inflates
         * list_wrong_word_item and stores a fresh holder there.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = mLayoutInflater.inflate(R.layout.list_wrong_word_item, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }

            Word word = mWords.get(position);
            viewHolder.txtName.setText(word.name);
            int titleResId = 0;
            // Each of the four type codes maps to one title string, not in numeric order; any
            // other code leaves titleResId at 0 and the title text empty.
            switch (word.type) {
                case 1:
                    titleResId = R.string.title2;
                    break;
                case 2:
                    titleResId = R.string.title4;
                    break;
                case 4:
                    titleResId = R.string.title3;
                    break;
                case 8:
                    titleResId = R.string.title1;
                    break;
            }
            if (titleResId != 0) {
                viewHolder.txtTitle.setText(titleResId);
            } else {
                viewHolder.txtTitle.setText("");
            }

            // The title is visible on the first row and on each row whose type differs from the
            // row above. With rows A(1), A(4), B(4), titles show at positions 0 and 1 and are
            // hidden at position 2. Visibility is set in every branch because recycled rows keep
            // their previous state.
            if (position == 0) {
                viewHolder.txtTitle.setVisibility(View.VISIBLE);
            } else {
                if (word.type == mWords.get(position - 1).type) {
                    viewHolder.txtTitle.setVisibility(View.GONE);
                } else {
                    viewHolder.txtTitle.setVisibility(View.VISIBLE);
                }
            }

            return convertView;
        }
    }

    private void showEditCommentDialog() {
        // The input is configured with no prefill and with empty input disallowed, and the
        // callback passes the typed text to submitComment.
        new MaterialDialog.Builder(getActivity())
                .title(R.string.comment)
                .positiveText(R.string.sure)
                .input(R.string.comment, 0, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        String feedback = input.toString();
                        submitComment(feedback);
                    }
                })
                .show();
    }

    private void submitComment(final String comment) {
        // A blank comment is stopped here with a toast and is never sent.
        if (TextUtils.isEmpty(comment)) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.comment_empty), Toast.LENGTH_SHORT).show();
        } else {
            // The loading dialog stays up until the success or error callback closes it.
            DialogUtil.showLoadDialog(getActivity(), getString(R.string.loading_txt));
            // Toasts in the callback use the application context, which lives as long as the
            // process, even if the fragment has left its activity before the response arrives.
            final Context appContext = getActivity().getApplicationContext();
            GroupApi.getInstance().commitFeedBack(mTask.getTaskId(), mStudentId, comment, mUser.getUuid(), new FastJsonCallback(getActivity()) {
                @Override
                public void success(JSONObject data) {
                    DialogUtil.closeDialog();
                    BaseResponse response = BaseResponse.getBaseResponse(data);
                    // Only status 200 counts as accepted, and then the footer shows the new
                    // comment; any other status shows the server's message.
                    if (response.getStatus() == 200) {
                        mTxtFeedbackContent.setText(comment);
                        Toast.makeText(appContext, "发表成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(appContext, response.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                // A failure closes the loading dialog and shows a toast with the message that
                // AppUtil derives from the throwable.
                @Override
                public void error(Throwable throwable) {
                    DialogUtil.closeDialog();
                    Toast.makeText(appContext, AppUtil.getResponseErrorMessage(throwable), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
