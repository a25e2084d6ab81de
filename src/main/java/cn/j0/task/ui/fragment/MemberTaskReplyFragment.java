/*
 * Shows the screen where a group member answers a task: a text box and an attachment list, which
 * are sent to the server on submit. For a task already submitted, it first fetches the earlier
 * reply and shows it according to the reply type. launch packs the task and the reading text into
 * fragment arguments, and initViewOnce reads them back, registers for KVO events and builds the
 * normal view. Attachments from the gallery, camera or audio recorder (through onActivityResult)
 * and from the online doc and micro course pickers (through onEvent) all land in taskAttachments.
 * The adapter displays that list, and submittask splits it into local paths and online item ids.
 * onDestroy removes the observers registered at start.
 */
package cn.j0.task.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.Attachment;
import cn.j0.task.dao.bean.Note;
import cn.j0.task.dao.bean.User;
import cn.j0.task.dao.bean.Word;
import cn.j0.task.dao.bean.task.Task;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseAdapter;
import cn.j0.task.ui.BaseFragment;
import cn.j0.task.ui.FragmentArgs;
import cn.j0.task.ui.FragmentContainerActivity;
import cn.j0.task.ui.ViewHolder;
import cn.j0.task.ui.activity.note.WrongDetailActivity;
import cn.j0.task.ui.activity.task.AudioRecordActivity;
import cn.j0.task.ui.activity.task.ReadingActivity;
import cn.j0.task.ui.activity.task.SelectDocActivity;
import cn.j0.task.ui.activity.task.SelectMicroCourseActivity;
import cn.j0.task.ui.activity.word.RemenberWordsActivity;
import cn.j0.task.ui.adapter.AttachmentAdapter;
import cn.j0.task.ui.widgets.AttchmentDialog;
import cn.j0.task.utils.AppLog;
import cn.j0.task.utils.AppUtil;
import cn.j0.task.utils.CommonUtil;
import cn.j0.task.utils.FileUtil;
import cn.j0.task.utils.ImageUtil;
import cn.j0.task.utils.KVO;
import cn.j0.task.utils.SDCardUtil;
import cn.j0.task.utils.StringUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rey.material.widget.Button;
import com.rey.material.widget.EditText;
import com.rey.material.widget.ProgressView;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@ContentView(R.layout.fragment_member_task_reply)
public class MemberTaskReplyFragment extends BaseFragment implements KVO.Observer, View.OnClickListener {
    /**
     * Argument keys shared by launch and initViewOnce; both sides must use the same constant or
     * the lookup returns null.
     */
    private static final String KEY_TASK = "kTask";
    private static final String KEY_ORALTEXT = "kReadText";
    private EditText edtTaskContent;

    private ListView wordListView;
    private View wordListHeadView;
    private ArrayList<String> sentences;
    private ListView sentencesListView;

    private ProgressView progressView;

    private AttachmentAdapter attachmentAdapter;
    private Task task;
    private User user;
    private FragmentContainerActivity activity;
    /**
     * Sent unchanged with every submission; within this class it keeps its initial empty value.
     */
    private String oralResult = "";
    /**
     * Submission kinds passed to submittask; only SUBMIT_NORMAL_TASK reads the text box into the
     * answer.
     */
    private final int SUBMIT_NORMAL_TASK = 1;
    private final int SUBMIT_READ_TASK = 2;
    /**
     * Directory for camera shots and downloaded cover images; camera file names and online item
     * files are joined onto it with a separator.
     */
    private String cameraTmpPath = SDCardUtil.getInstance(activity).path("/J0/Task/Camera/");
    /**
     * Name the camera was told to write to, kept so that request code 2 in onActivityResult can
     * rebuild the same path.
     */
    private String attachmentFileName;
    /**
     * Set from the task status in initViewOnce; it decides the submit label and whether the
     * earlier reply is fetched.
     */
    private boolean isFinished;
    String oralOriginalText;
    /**
     * Each pair of counters tracks cover downloads started against callbacks finished, so the
     * loading dialog closes only after the last callback of a batch.
     */
    private int selectOnlineDocCount = 0;

    private int onlineDocDownloadedCount = 0;
    private int selectOnlineMicroCourseCount = 0;
    private int onlineMicroCourseDownloadedCount = 0;
    private DisplayImageOptions options;
    private List<Attachment> taskAttachments;
    private Button startReading;
    private Button btnSubmit;
    private Button btnStartWord;
    private TextView txtNoRecord;
    /**
     * The fields from here down are filled from the getMyWork response and read by the view
     * builders it calls.
     */
    private String lastReplyContent;
    private int liked;
    private String feedBack;
    private List<Word> wordList;
    private List<Note> noteList;
    private int score;
    private int costTime;

    /**
     * Both values travel through FragmentArgs and are read back in initViewOnce; splitSentences
     * calls replaceAll on oralOriginalText, so the reading view needs it non-null.
     */
    public static void launch(Activity from, Task task, String oralOriginalText) {
        FragmentArgs args = new FragmentArgs();
        args.add(KEY_TASK, task);
        args.add(KEY_ORALTEXT, oralOriginalText);
        FragmentContainerActivity.launch(from, MemberTaskReplyFragment.class, args);
    }

    @Override
    protected void initViewOnce(View view) {
        // The two *Success events carry a JSONArray that onEvent handles; the GoBack events and
        // ImageViewGoBack are only logged. Each registration has a matching removeObserver in
        // onDestroy.
        BaseApplication.getInstance().getKvo().registerObserver("ImageViewGoBack", this);
        BaseApplication.getInstance().getKvo().registerObserver("SelectOnlineDocGoBack", this);
        BaseApplication.getInstance().getKvo().registerObserver("SelectOnlineDocSuccess", this);
        BaseApplication.getInstance().getKvo().registerObserver("SelectOnlineMicroCourseGoBack", this);
        BaseApplication.getInstance().getKvo().registerObserver("SelectOnlineMicroCourseSuccess", this);

        // Options for the exam list thumbnails: cached in memory and on disk, and decoded as
        // RGB_565, which uses two bytes per pixel instead of four.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // activity must be set before initNormalView, which uses it to inflate the header and read
        // strings.
        activity = (FragmentContainerActivity) getActivity();
        Bundle bundle = this.getArguments();
        task = (Task) bundle.getSerializable(KEY_TASK);
        oralOriginalText = bundle.getString(KEY_ORALTEXT);
        this.user = Session.getInstance().getCurrentUser();
        // Starts empty; asyncGetMyWork may replace this field with a new list parsed from the
        // server.
        taskAttachments = new ArrayList<Attachment>();
        // 从普通作业的详情进入：已提交（2、3）时取回我的回复，可重新提交
        isFinished = task.getStuTaskStatus() == 2 || task.getStuTaskStatus() == 3;
        initNormalView(view);
    }

    @Override
    protected void initViewAlways(View view) {

    }

    private void updateRecordView(View view) {
    }

    /**
     * Refills the edit box only when the earlier reply had non-blank text, so an empty reply
     * leaves the box as it is. The adapter is then handed the list that asyncGetMyWork just
     * assigned.
     */
    private void updateNormalView() {
        if (!StringUtil.isBlank(lastReplyContent)) {

            edtTaskContent.setText(lastReplyContent);
        }
        attachmentAdapter.reloadData(taskAttachments);

    }

    private void initNormalView(View view) {

        // A ViewStub can be inflated only once, because inflating replaces it in its parent, so
        // this method must run a single time per root view.
        ViewStub viewStub = (ViewStub) view.findViewById(R.id.vsNormal);
        viewStub.inflate();
        progressView = (ProgressView) view.findViewById(R.id.progress_pv_circular);

        // Inflated with no parent and added as a list header, so the text box and submit button
        // scroll together with the attachment rows.
        View headView = LayoutInflater.from(activity).inflate(R.layout.headview_member_reply_normal, null);
        edtTaskContent = (EditText) headView.findViewById(R.id.edtTaskContent);

        edtTaskContent = (EditText) headView.findViewById(R.id.edtTaskContent);
        btnSubmit = (Button) headView.findViewById(R.id.btnSubmit);
        ListView listView = (ListView) view.findViewById(R.id.listView);
        // The header is added before setAdapter; older Android releases reject addHeaderView once
        // an adapter is set.
        listView.addHeaderView(headView);

        attachmentAdapter = new AttachmentAdapter(activity, taskAttachments, true);
        listView.setAdapter(attachmentAdapter);

        // The adapter reports deletions here so that the fragment's list, which submittask reads,
        // also drops the item.
        attachmentAdapter.setOnItemDeleteListener(new AttachmentAdapter.OnItemDeleteListener() {
            @Override
            public void delete(Attachment attachment) {
                if (taskAttachments.contains(attachment)) {
                    taskAttachments.remove(attachment);
                }
            }
        });

        btnSubmit.setOnClickListener(this);
        view.findViewById(R.id.btnAddAttachment).setVisibility(View.VISIBLE);
        view.findViewById(R.id.btnAddAttachment).setOnClickListener(this);
        // Already-submitted tasks get the resubmit label and their earlier reply is loaded into
        // the same view.
        if (isFinished) {
            btnSubmit.setText(activity.getString(R.string.resubmit));
            asyncGetMyWork(view);
        } else {
            btnSubmit.setText(activity.getString(R.string.submit));
        }
    }

    /**
     * Fetches the member's earlier reply by class id, task id and user uuid. On status 200 it
     * stores the shared fields and branches on the reply-type code from Task.TaskType.toReplyType:
     * RWLX_001 and RWLX_005 refill the text box and attachments, RWLX_002 builds the word
     * statistics, and RWLX_004 builds the exam list. Any other status only stops the spinner.
     */
    private void asyncGetMyWork(final View view) {
        progressView.start();
        GroupApi.getInstance().getMyWork(String.valueOf(task.getClassId()), task.getTaskId(), user.getUuid(), new FastJsonCallback(activity) {

            @Override
            public void success(JSONObject jsonObject) {
                progressView.stop();
                if (jsonObject.getInteger("status") == 200) {
                    // This replaces the list object, so the adapter has to be given the new list
                    // (updateNormalView calls reloadData) to show it. The delete listener reads
                    // the field, so it works on the new list too.
                    taskAttachments = Attachment.getAttachmentFormJSONArray(jsonObject.getJSONArray("attachments"));
                    liked = jsonObject.getIntValue("liked");
                    lastReplyContent = jsonObject.getString("text");
                    feedBack = jsonObject.getString("feedback");
                    String type = Task.TaskType.toReplyType(task.getTaskType());
                    if (type.equals("RWLX_001") || type.equals("RWLX_005")) {
                        updateNormalView();
                    }
                    if (type.equals("RWLX_002")) {
                        costTime = jsonObject.getIntValue("cost_time");
                        wordList= Word.wrongWordFormJSONObject(jsonObject);
                        updateWordView();
                    }
                    if (type.equals("RWLX_004")) {
                        noteList= Note.noteFormFeedBackJSONObject(jsonObject);
                        // scanpaper is optional; when it is absent, score keeps its previous
                        // value, which starts at 0, and initExamView then leaves the score text
                        // untouched.
                        if(jsonObject.getJSONObject("scanpaper")!=null){
                            score=jsonObject.getJSONObject("scanpaper").getIntValue("score");
                        }

                        initExamView(getView());
                    }
                    if (type.equals("RWLX_003")) {
                        if(jsonObject!=null){
                        }
                    }

                }
            }

            @Override
            public void error(Throwable e) {
                progressView.stop();
                // A network or parse failure stops the spinner and shows the message derived from
                // the throwable.
                activity.showToastText(AppUtil.getResponseErrorMessage(e));
            }
        });
    }

    /**
     * 点击时缩放
     */
    private void addAnimation(View view) {
        // The keyframes grow the view from 0.5 to 1.3 and settle it back to 1.0 over 150 ms,
        // scaling X and Y together.
        float[] vaules = new float[]{0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f, 1.1f, 1.2f, 1.3f, 1.25f, 1.2f, 1.15f, 1.1f, 1.0f};
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", vaules), ObjectAnimator.ofFloat(view, "scaleY", vaules));
        set.setDuration(150);
        set.start();
    }

    /**
     * Inflates the word stub. For finished tasks it hides the no-record text, relabels the start
     * button and fetches the earlier reply; the RWLX_002 branch of that reply fills the list
     * through updateWordView.
     */
    private void initWordView(View view) {
        ViewStub viewStub = (ViewStub) view.findViewById(R.id.vsWord);
        viewStub.inflate();
        progressView = (ProgressView) view.findViewById(R.id.progress_pv_circular);

        btnStartWord = (Button) view.findViewById(R.id.btnStartWord);
        txtNoRecord = (TextView) view.findViewById(R.id.txtNoRecord);
        btnStartWord.setOnClickListener(this);
        if (isFinished) {
            txtNoRecord.setVisibility(View.GONE);
            btnStartWord.setText(R.string.back_words);
            asyncGetMyWork(view);
        }


    }

    private void updateWordView() {
        // Builds a fresh header from wordList and costTime each time it is called, then attaches
        // it to the fragment's listView.
        wordListHeadView = LayoutInflater.from(activity).inflate(R.layout.headview_member_reply_word, null);
        TextView txtCostTime = (TextView) wordListHeadView.findViewById(R.id.txtCostTime);
        txtCostTime.setText(getCostTime(costTime));
        TextView txtRight = (TextView) wordListHeadView.findViewById(R.id.txtRight2);

        List<Word> list = new ArrayList<Word>();
        int wrongCount = 0;
        int wrongTotalCount = 0;
        // Only words with a nonzero wrong count are listed. wrongCount counts those words and
        // wrongTotalCount sums their misses: counts 0, 2 and 1 give two listed words, wrongCount 2
        // and wrongTotalCount 3.
        for (Word item : wordList) {
            if (item.getWrongCount() != 0) {
                wrongTotalCount += item.getWrongCount();
                wrongCount++;
                list.add(item);
            }
        }
        wordListHeadView.findViewById(R.id.wrongSectionHeader).setVisibility(wrongCount > 0 ? View.VISIBLE : View.GONE);

        TextView txtWrongCount = (TextView) wordListHeadView.findViewById(R.id.txtWrongCount);
        txtWrongCount.setText(String.valueOf(wrongCount));
        //正确率
        float right = (float) (wordList.size() * 4 - wrongTotalCount) / (float) (wordList.size() * 4);
        // The cast truncates, so 0.859 shows as 85.
        int percent = (int) (right * 100);
        txtRight.setText(percent + "%");
        // Three colour bands: 90 and above, 60 to 89, and below 60 in red.
        if (percent >= 90) {
            txtRight.setTextColor(Color.parseColor("#4CAF50"));
        } else if (percent >= 60 && percent < 90) {
            txtRight.setTextColor(Color.parseColor("#FFAB00"));
        } else {
            txtRight.setTextColor(Color.RED);
        }
        // The listView is looked up on the fragment root once and cached in wordListView.
        if (wordListView == null) {
            ListView listView = (ListView) getView().findViewById(R.id.listView);
            wordListView = listView;
        }
        wordListView.addHeaderView(wordListHeadView);
        wordListView.setAdapter(new BaseAdapter<Word>(activity, list, R.layout.list_wrong_word_item) {
            @Override
            public void convert(ViewHolder helper, Word item) {
                helper.setText(R.id.txtWord, item.getWord());
                helper.setText(R.id.txtWrongCount, String.valueOf(item.getWrongCount()));
            }
        });

    }

    /**
     * Inflates the read stub and lists the sentences cut from oralOriginalText; the start_reading
     * button sends that same list to ReadingActivity.
     */
    private void initReadView(View view) {
        ViewStub viewStub = (ViewStub) view.findViewById(R.id.vsRead);
        viewStub.inflate();
        progressView = (ProgressView) view.findViewById(R.id.progress_pv_circular);
        startReading = (Button) view.findViewById(R.id.start_reading);
        startReading.setOnClickListener(this);

        // Kept in the field because the start_reading case in onClick puts this same list into the
        // bundle.
        sentences = splitSentences();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.list_sentence_item, sentences);
        sentencesListView = (ListView) view.findViewById(R.id.sentences_list);
        sentencesListView.setAdapter(adapter);
        if (isFinished) {
            asyncGetMyWork(view);
        }

    }

    /**
     * Builds the exam header and the list of answered items only when noteList has entries;
     * otherwise it shows a toast and adds nothing.
     */
    private void initExamView(View view) {
        if (noteList != null && !noteList.isEmpty()) {
            View headView = LayoutInflater.from(activity).inflate(R.layout.headview_admin_reply_exam, null);
        ((TextView) headView.findViewById(R.id.txtTaskContent)).setText(R.string.my_answer_paper);
        SeekBar sbRight = (SeekBar) headView.findViewById(R.id.sbRight);
        TextView txtRightExam = (TextView) headView.findViewById(R.id.txtRightExam);

        // The first attachment is taken as the answer paper and always opened as PDF: a local copy
        // opens at once, otherwise downloadFile fetches it first.
        if (taskAttachments != null && !taskAttachments.isEmpty()) {
            final Attachment attachment = taskAttachments.get(0);
            ((TextView) headView.findViewById(R.id.txtAttachmentName)).setText(attachment.getItemName());
            ((TextView) headView.findViewById(R.id.txtAttachmentSize)).setText(FileUtil.getNiceFileSize(attachment.getFileSize()));

            headView.findViewById(R.id.llytAttachment).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!StringUtil.isBlank(attachment.getLocalFullFileName())) {
                        Uri uri = Uri.fromFile(new File(attachment.getLocalFullFileName()));
                        gotoAttachmentView(uri, "application/pdf");
                    } else {
                        downloadFile(attachment, "application/pdf");
                    }
                }
            });
        }
        // Counts the notes whose isRight is 1. The seek bar's max is the note count and its
        // progress the right count, so 7 right out of 10 shows 7/10.
        int right = 0;
        for (Note item : noteList) {
            if (item.getIsRight() == 1) {
                right++;
            }
        }
        sbRight.setMax(noteList.size());
        sbRight.setProgress(right);
        txtRightExam.setText(String.format(getString(R.string.right_exam_text), right, noteList.size()));
        TextView txtScore = (TextView) headView.findViewById(R.id.txtScore);
        // A score of 0 counts as no score and the layout's default text stays. createFromAsset
        // throws a RuntimeException if handwrite.ttf is not among the assets.
        if (score != 0) {
            Typeface mtypeface = Typeface.createFromAsset(activity.getAssets(), "handwrite.ttf");
            txtScore.setTypeface(mtypeface);
            txtScore.setText(String.format(getString(R.string.score_text), score));
        }
        // The header is added before setAdapter, for the same reason as in initNormalView.
        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.addHeaderView(headView);
        listView.setAdapter(new BaseAdapter<Note>(activity, noteList, R.layout.list_exam_item) {
            @Override
            public void convert(ViewHolder helper, Note item) {
                // Each row only loads the note's image URL into the cover view, using the cached
                // options built in initViewOnce.
                ImageLoader.getInstance().displayImage(item.getNoteImgUrl(), (ImageView) helper.getView(R.id.imgViewCover), options);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the first positions are the header views (initNormalView's and this one)
                if (position < ((ListView) parent).getHeaderViewsCount()) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("userId", user.getUuid());
                // noteList has no header entries, so list row n maps to note n minus the header count.
                bundle.putInt("itemExamId", noteList.get(position - ((ListView) parent).getHeaderViewsCount()).getItemExamId());
                activity.gotoActivity(WrongDetailActivity.class, bundle);
            }
        });
        }else{
            activity.showToastText("没有试卷信息");
        }
    }




    @Override
    public void onClick(View v) {
        // Dispatches on the view id for the four buttons whose click listener is this fragment.
        switch (v.getId()) {
            case R.id.start_reading:
                Bundle readBundle = new Bundle();
                readBundle.putStringArrayList("sentences", sentences);
                readBundle.putSerializable("task", task);
                gotoActivity(ReadingActivity.class, readBundle);
                break;
            case R.id.btnSubmit:
                submittask(SUBMIT_NORMAL_TASK);
                break;
            case R.id.btnAddAttachment:
                // Closes the soft keyboard over the text box before the attachment dialog appears.
                CommonUtil.hideSoftKeyboard(activity, edtTaskContent);
                // The word and read entries are hidden. The positions 0 to 4 that the dialog
                // reports map to gallery, camera, online doc, micro course and audio record, and
                // this mapping must stay in step with the dialog's item order.
                new AttchmentDialog(activity).setWordLayoutVisibility(false).setReadLayoutVisibility(false).setOnItemClickListener(new AttchmentDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        switch (position) {
                            case 0:
                                doSelectPhoto();
                                break;
                            case 1:
                                doCamera();
                                break;
                            case 2:
                                selectOnlineDoc();
                                break;
                            case 3:
                                selectOnlineMicroCourse();
                                break;
                            case 4:
                                selectAudioRecord();
                                break;
                        }
                    }
                });
                break;
            case R.id.btnStartWord:
                Bundle bundle = new Bundle();
                // The word exercise gets only the task id.
                bundle.putString("taskId", task.getTaskId());
                gotoActivity(RemenberWordsActivity.class, bundle);
                break;
        }
    }

    /**
     * 以中文句号为基准对短文原文进行【排序】切词
     */
    private ArrayList<String> splitSentences() {
        // Converts full-width stops, question marks and exclamation marks to ASCII, drops curly
        // and straight double quotes, and turns the curly apostrophe into ', so that a single set
        // of split characters applies below.
        oralOriginalText = oralOriginalText.replaceAll("。", ".");
        oralOriginalText = oralOriginalText.replaceAll("？", "?");
        oralOriginalText = oralOriginalText.replaceAll("！", "!");
        oralOriginalText = oralOriginalText.replaceAll("“", "");
        oralOriginalText = oralOriginalText.replaceAll("”", "");
        oralOriginalText = oralOriginalText.replaceAll("’", "'");
        // These are regex patterns: \r\n pairs become a single \n, so the loop sees one line break
        // instead of two.
        oralOriginalText = oralOriginalText.replaceAll("\\r\\n", "\n");
        oralOriginalText = oralOriginalText.replaceAll("\\n", "\n");
        // An ellipsis becomes a single full stop, so it makes one split point instead of three.
        oralOriginalText = oralOriginalText.replaceAll("\\.\\.\\.", ".");
        oralOriginalText = oralOriginalText.replaceAll("\"", "");
        // Removes list numbering such as "1." at the start of a line, so that the numbering does
        // not create a split point. A number that ends a sentence keeps its full stop.
        oralOriginalText = oralOriginalText.replaceAll("(?m)^\\d+\\.", "");

        // Characters other than CR and LF are collected until a '.', '?', '!' or line break, then
        // flushed. A flushed piece starts a new entry after a line break or when adding it would
        // reach 180 (String.length); otherwise it joins the last entry. "Hi. Yes.\nOk." gives
        // "Hi." then "Hi. Yes."; the break flushes nothing but sets lastIsEnter, so "Ok." starts a
        // second entry.
        ArrayList<String> sentences = new ArrayList<String>();
        boolean lastIsEnter = false;
        StringBuilder sentenceBuilder = new StringBuilder();
        int len = oralOriginalText.length();
        for (int i = 0; i < len; i++) {
            char c = oralOriginalText.charAt(i);
            if (c != '\n' && c != '\r')
                sentenceBuilder.append(c);
            if ((c == '\n' || c == '\r') || c == '.' || c == '?' || c == '!') { // 无论是英文句号、问号、感叹号、还是中文句号，都是一个很好的分割点
                if (sentenceBuilder.length() > 0) {
                    String sentence = sentenceBuilder.toString();
                    String lastSentence;
                    if (sentences.size() > 0) {
                        lastSentence = sentences.get(sentences.size() - 1);
                    } else {
                        lastSentence = "";
                    }
                    if (lastIsEnter || (lastSentence.length() + sentence.length()) >= 180) { // 上一个是回车，只能另起一句，或者，加上一个，就超过180个字节数了，也只能另起一句
                        sentences.add(sentence);
                    } else {
                        String joinedSentence = lastSentence + sentence;
                        // The previous entry is swapped for the joined text; on the first flush
                        // the list is empty and lastSentence is "", so the piece is simply added.
                        if (!sentences.isEmpty()) {
                            sentences.remove(sentences.size() - 1);
                        }
                        sentences.add(joinedSentence);
                    }
                    sentenceBuilder.delete(0, sentenceBuilder.length());
                }
                // lastIsEnter reflects only the latest split character, so only a line break
                // directly before a piece forces it onto a new entry.
                if (c == '\n' || c == '\r') {
                    lastIsEnter = true;
                } else {
                    lastIsEnter = false;
                }
            }
        }
        // When no split point produced a piece, the whole normalised text becomes the only entry.
        if (sentences.isEmpty()) {
            sentences.add(oralOriginalText);
        }
        return sentences;
    }

    /**
     * Opens the file with a VIEW intent carrying an explicit MIME type, so an app registered for
     * that type handles it; a null uri only shows a toast.
     */
    private void gotoAttachmentView(Uri uri, String type) {
        if (uri != null) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, type);
            startActivity(intent);
            activity.overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_to_left);
        } else {
            Toast.makeText(activity, "未知文件格式", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the local path from the item id and the URL's extension: ".../a.pdf" gives "pdf". A
     * URL with no '.' makes lastIndexOf return -1, and substring(0) then returns the whole URL as
     * the extension.
     */
    public void downloadFile(final Attachment taskAttachment, final String type) {
        String ext = taskAttachment.getUrl().substring(taskAttachment.getUrl().lastIndexOf(".") + 1);
        String filePath = AppUtil.getTaskAttachmentVideoLocalFullFileName(taskAttachment.getItemId(), ext);
        final File localFile = new File(filePath);
        // Creates the parent directories first so the write into the new file can succeed.
        File parent = new File(localFile.getParent());
        if (!parent.exists()) {
            parent.mkdirs();
        }
        // The existence of the file is the only cache check: any file at that path is opened
        // without downloading again.
        if (localFile.exists()) {
            gotoAttachmentView(Uri.fromFile(localFile), type);
        } else {
            showLoadingDialog();
            OkHttpClient okHttpClient = new OkHttpClient();
            Request request = new Request.Builder().url(taskAttachment.getUrl()).build();
            // With OkHttp 2, enqueue delivers these callbacks on a worker thread, not the UI
            // thread.
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    closeLoadingDialog();
                    // Partial files are deleted so that the exists() check above never treats a
                    // half-written download as a cached copy.
                    if (localFile.exists()) localFile.delete();
                    showToastText("文件下载失败");
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    closeLoadingDialog();
                    if (!response.isSuccessful()) {
                        // The body is closed on an unsuccessful response to release the
                        // connection.
                        response.body().close();
                        showToastText("文件下载失败");
                        return;
                    }
                    // The file is opened only when writeToFile reports success; on failure the
                    // partial file is deleted for the same reason as above.
                    if (FileUtil.writeToFile(response.body().byteStream(), localFile)) {
                        gotoAttachmentView(Uri.fromFile(localFile), type);
                    } else {
                        if (localFile.exists()) localFile.delete();
                        showToastText("写入文件失败");
                    }
                }
            });
        }
    }

    /**
     * Splits attachments by item id. A positive id is an online item: type 1 goes to the doc ids,
     * type 15 to the micro course ids, and any other type is left out. An id of zero or less sends
     * the local file path.
     */
    private void submittask(int type) {
        List<String> attachments = new ArrayList<String>();
        List<Integer> onlineDocIds = new ArrayList<Integer>();
        List<Integer> onlineMicroCourseIds = new ArrayList<Integer>();
        /**获取附件*/
        if (taskAttachments != null && !taskAttachments.isEmpty()) {
            for (int i = 0; i < taskAttachments.size(); i++) {
                Attachment attachment = taskAttachments.get(i);
                if (attachment.getItemId() > 0) {
                    if (attachment.getItemType() == 1) {
                        onlineDocIds.add(attachment.getItemId());
                    } else if (attachment.getItemType() == 15) {
                        onlineMicroCourseIds.add(attachment.getItemId());
                    }
                } else {
                    attachments.add(attachment.getLocalFullFileName());
                }
            }
        }
        // Only a normal submission reads the text box; SUBMIT_READ_TASK sends an empty answer.
        String answer = "";
        switch (type) {
            case SUBMIT_NORMAL_TASK:
                answer = edtTaskContent.getText().toString().trim();
                break;
        }

        showLoadingDialog();
        GroupApi.getInstance().submitTask(user.getUuid(), task.getTaskId(), oralResult, answer, attachments, onlineDocIds, onlineMicroCourseIds, new FastJsonCallback(activity) {
            @Override
            public void success(JSONObject jsonObject) {
                closeLoadingDialog();
                // On status 200 the task is marked status 2 locally and fired as
                // SubmitDoingTaskSuccess so that observers elsewhere can update, then the
                // container activity closes. Other statuses show the server's message.
                if (jsonObject.getIntValue("status") == 200) {
                    task.setStuTaskStatus(2);
                    BaseApplication.getInstance().getKvo().fire("SubmitDoingTaskSuccess", task);
                    showToastText(R.string.submitsuccess);
                    activity.finish();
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

    /**
     * 相册选择
     */
    private void doSelectPhoto() {
        // Request code 1, handled in onActivityResult.
        ImageUtil.getInstance(activity).actionPick(this, 1);
    }

    /**
     * 相机拍照
     */
    private void doCamera() {
        // The name has one-second resolution, so two shots in the same second share a path, and
        // AddImageToAttachment then skips the second one as a duplicate.
        attachmentFileName = getRandAttachmentFileName();
        ImageUtil.getInstance(activity).actionImageCapture(new File(cameraTmpPath, attachmentFileName), this, 2);
    }

    private String getRandAttachmentFileName() {
        // The pattern gives 14 digits, to which ".png" is appended.
        String str = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        return str.toString() + ".png";
    }

    private void selectOnlineDoc() {
        // The picker's answer comes back through the SelectOnlineDocSuccess KVO event, not
        // onActivityResult.
        activity.gotoActivity(SelectDocActivity.class);
    }

    private void selectOnlineMicroCourse() {
        activity.gotoActivity(SelectMicroCourseActivity.class);
    }

    private void selectAudioRecord() {
        // Request code 11; the recorder answers with result code 12 and the file path in the
        // recordPath extra.
        gotoActivityForResult(AudioRecordActivity.class, 11);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 1 gallery, 2 camera, 11 audio recorder; each turns its result into a file
        // path for AddImageToAttachment.
        switch (requestCode) {
            case 1:
                if (activity.RESULT_OK == resultCode) {
                    // The gallery returns a content URI, which is resolved to a file path through
                    // the content resolver.
                    String fileName = CommonUtil.getFilePathFromContentUri(data.getData(), activity.getContentResolver());
                    AddImageToAttachment(fileName);
                }
                break;
            case 2:
                if (activity.RESULT_OK == resultCode) {
                    // The camera result is not read for a path; the path is rebuilt from the
                    // directory and the name saved in doCamera.
                    String fileName = cameraTmpPath + "/" + attachmentFileName;
                    AddImageToAttachment(fileName);
                }
                break;
            case 11:
                if (12 == resultCode) {
                    AddImageToAttachment(data.getStringExtra("recordPath"));
                }
                break;
        }
    }

    /**
     * 把图片加入任务附件——仅支持已经安装在APP的文件
     */
    private boolean AddImageToAttachment(String fullFileName) {
        boolean ret = false;
        File f = new File(fullFileName);
        if (f.exists()) {
            boolean isExist = isExistTaskAttachment(fullFileName);
            if (!isExist) {
                String fileName = FileUtil.getFileName(fullFileName);
                String fileExtName = FileUtil.getFileExtName(fullFileName);
                Attachment taskAttachment = new Attachment();

                taskAttachment.setItemType(1);
                taskAttachment.setItemName(fileName);
                taskAttachment.setFileExtendName(fileExtName);
                taskAttachment.setFileSize(f.length());
                taskAttachment.setDownloadStatus(2);
                taskAttachment.setLocalFullFileName(fullFileName);

                ret = AddImageToAttachment(taskAttachment);
            }
        }
        return ret;
    }

    /**
     * Duplicate check by item id, then add and reload the adapter. Shared by local files and the
     * online doc and micro course pickers, whose results depend on the return value.
     */
    private boolean AddImageToAttachment(Attachment attachment) {
        boolean ret = false;
        if (attachment != null) {
            boolean isExist = isExistTaskAttachment(attachment);
            if (!isExist) {
                taskAttachments.add(attachment);
                attachmentAdapter.reloadData(taskAttachments);
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Matches by exact string equality on the local path; a null path is never a duplicate.
     */
    private boolean isExistTaskAttachment(String fullFileName) {
        boolean ret = false;
        if (fullFileName != null) {
            int size = taskAttachments.size();
            for (int i = 0; i < size; i++) {
                if (fullFileName.equals(taskAttachments.get(i).getLocalFullFileName())) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Attachments without a positive item id never count as duplicates here, so local files rely
     * on the path check above.
     */
    private boolean isExistTaskAttachment(Attachment attachment) {
        boolean ret = false;
        if (attachment != null && attachment.getItemId() > 0) {
            int size = taskAttachments.size();
            for (int i = 0; i < size; i++) {
                if (attachment.getItemId() == taskAttachments.get(i).getItemId()) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Only the two success events act; every event is logged. args[0] must be a JSONArray or the
     * cast throws.
     */
    @Override
    public void onEvent(String event, Object... args) {
        AppLog.d("onEvent:", event);
        if ("SelectOnlineDocSuccess".equals(event)) {
            doSelectOnlineDocSuccess((JSONArray) args[0]);
        } else if ("SelectOnlineMicroCourseSuccess".equals(event)) {
            doSelectOnlineMicroCourseSuccess((JSONArray) args[0]);
        }
    }

    /**
     * For each chosen doc it builds a type 1 attachment, adds it unless its id is already listed,
     * and downloads its cover. Counters reset on every call, and the dialog closes when the
     * finished count reaches the started count. For example, 3 chosen with 1 already present gives
     * a count of 2, and the dialog closes on the second callback, whether it succeeded or failed.
     */
    private void doSelectOnlineDocSuccess(JSONArray array) {
        showLoadingDialog();
        final OkHttpClient okHttpClient = new OkHttpClient();
        onlineDocDownloadedCount = 0;
        selectOnlineDocCount = 0;
        for (int i = 0; i < array.size(); i++) {
            JSONObject object = array.getJSONObject(i);
            final int item_id = object.getIntValue("item_id");
            final String item_name = object.getString("item_name");
            final String cover_url = object.getString("cover_url");
            final String file_extend_name = object.getString("file_extend_name");
            final int file_size = object.getIntValue("file_size");
            // Item 42 with extension "pdf" gives <cameraTmpPath>/42.pdf, and the download goes
            // first to 42.pdf.tmp.
            String localFullFileName = String.format("%s%s%s.%s", cameraTmpPath, File.separator, item_id, file_extend_name);
            String localFullTempFileName = localFullFileName + ".tmp";
            final File tempFile = new File(localFullTempFileName);
            // Creates the parent directory and clears any stale temp file from an earlier attempt.
            FileUtil.mkdirs(tempFile);
            FileUtil.deleteFileSafe(tempFile);
            final Attachment taskAttachment = new Attachment();

            taskAttachment.setItemType(1);
            taskAttachment.setItemId(item_id);
            taskAttachment.setCoverUrl(cover_url);
            taskAttachment.setItemName(item_name);
            taskAttachment.setFileExtendName(file_extend_name);
            taskAttachment.setFileSize(file_size);
            // The attachment is listed before its download starts; its local path is filled in
            // later by the callback.
            final boolean ret = AddImageToAttachment(taskAttachment);

            if (ret) {
                selectOnlineDocCount++;
                Request request = new Request.Builder().url(cover_url).build();
                final String finalLocalFullFileName = localFullFileName;
                okHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        onlineDocDownloadedCount++;
                        FileUtil.deleteFileSafe(tempFile);
                        showToastText(String.format(getString(R.string.download_cover_failed), taskAttachment.getItemName()));
                        if (onlineDocDownloadedCount >= selectOnlineDocCount) {
                            closeLoadingDialog();
                        }
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        // Writing to the temp file and renaming it afterwards means the final name
                        // appears only for a complete file.
                        if (FileUtil.writeToFile(response.body().byteStream(), tempFile)) {
                            onlineDocDownloadedCount++;
                            tempFile.renameTo(new File(finalLocalFullFileName));
                            taskAttachment.setLocalFullFileName(finalLocalFullFileName);
                            if (onlineDocDownloadedCount >= selectOnlineDocCount) {
                                closeLoadingDialog();
                            }
                        } else {
                            // A failed write reuses the failure path with null arguments, so the
                            // counter, cleanup and toast stay the same.
                            onFailure(null, null);
                        }
                    }
                });
            }
        }
        // When no item was added, no callback will arrive, so the dialog is closed here.
        if (selectOnlineDocCount == 0) {
            closeLoadingDialog();
        }
    }

    /**
     * Works like doSelectOnlineDocSuccess, with type 15, the item URL and a duration added.
     * Long.parseLong throws NumberFormatException when meta_duration is null or not numeric.
     */
    private void doSelectOnlineMicroCourseSuccess(JSONArray array) {
        showLoadingDialog();
        final OkHttpClient okHttpClient = new OkHttpClient();
        onlineMicroCourseDownloadedCount = 0;
        selectOnlineMicroCourseCount = 0;
        for (int i = 0; i < array.size(); i++) {
            JSONObject object = array.getJSONObject(i);
            final int item_id = object.getIntValue("item_id");
            final String item_name = object.getString("item_name");
            final String cover_url = object.getString("cover_url");
            final String url = object.getString("url");
            final String file_extend_name = object.getString("file_extend_name");
            final int file_size = object.getIntValue("file_size");
            final String meta_duration = object.getString("meta_duration");
            String localFullFileName = String.format("%s%s%s.%s", cameraTmpPath, File.separator, item_id, file_extend_name);
            String localFullTempFileName = localFullFileName + ".tmp";
            final File tempFile = new File(localFullTempFileName);
            FileUtil.mkdirs(tempFile);
            FileUtil.deleteFileSafe(tempFile);
            final Attachment taskAttachment = new Attachment();

            taskAttachment.setItemType(15);
            taskAttachment.setItemId(item_id);
            taskAttachment.setCoverUrl(cover_url);
            taskAttachment.setUrl(url);
            taskAttachment.setItemName(item_name);
            taskAttachment.setFileExtendName(file_extend_name);
            taskAttachment.setFileSize(file_size);
            // meta_duration is parsed as a long and formatted by FileUtil before it is stored.
            taskAttachment.setMetaDuration(FileUtil.getNiceMetaDuration(Long.parseLong(meta_duration)));
            final boolean ret = AddImageToAttachment(taskAttachment);

            if (ret) {
                selectOnlineMicroCourseCount++;
                Request request = new Request.Builder().url(cover_url).build();
                final String finalLocalFullFileName = localFullFileName;
                okHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        onlineMicroCourseDownloadedCount++;
                        FileUtil.deleteFileSafe(tempFile);
                        showToastText(String.format(getString(R.string.download_cover_failed), taskAttachment.getItemName()));
                        if (onlineMicroCourseDownloadedCount >= selectOnlineMicroCourseCount) {
                            closeLoadingDialog();
                        }
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        if (FileUtil.writeToFile(response.body().byteStream(), tempFile)) {
                            onlineMicroCourseDownloadedCount++;
                            tempFile.renameTo(new File(finalLocalFullFileName));
                            taskAttachment.setLocalFullFileName(finalLocalFullFileName);
                            if (onlineMicroCourseDownloadedCount >= selectOnlineMicroCourseCount) {
                                closeLoadingDialog();
                            }
                        } else {
                            onFailure(null, null);
                        }
                    }
                });
            }
        }
        // When no item was added, no callback will arrive, so the dialog is closed here.
        if (selectOnlineMicroCourseCount == 0) {
            closeLoadingDialog();
        }
    }


    /**
     * Removes each of the five registrations made in initViewOnce, since the application-wide KVO
     * outlives this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        BaseApplication.getInstance().getKvo().removeObserver("ImageViewGoBack", this);
        BaseApplication.getInstance().getKvo().removeObserver("SelectOnlineDocGoBack", this);
        BaseApplication.getInstance().getKvo().removeObserver("SelectOnlineDocSuccess", this);
        BaseApplication.getInstance().getKvo().removeObserver("SelectOnlineMicroCourseGoBack", this);
        BaseApplication.getInstance().getKvo().removeObserver("SelectOnlineMicroCourseSuccess", this);
    }

    /**
     * Formats seconds with the unit characters used below: 45 gives 45秒, 125 gives 2分5秒, and 3725
     * gives 1时2分5秒 (3725/3600 = 1, 125/60 = 2, 125%60 = 5). Negative values fall into the under-60
     * branch.
     */
    private String getCostTime(int time) {
        String costTime = "";
        if (time == 0) {
            costTime = "0秒";
        } else if (time < 60) {
            costTime = time + "秒";
        } else if (time >= 60 && time < 3600) {
            int min = (time % 3600) / 60;
            int second = time % 60;
            costTime = min + "分" + second + "秒";

        } else if (time >= 3600) {
            int hour = time / 3600;
            int min = (time % 3600) / 60;
            int second = time % 60;
            costTime = hour + "时" + min + "分" + second + "秒";
        }
        return costTime;
    }
}
