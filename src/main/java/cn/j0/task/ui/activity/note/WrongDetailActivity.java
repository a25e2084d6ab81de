/*
 * Shows one wrong-answer note. preOnCreate registers for tag updates and reads the item id, the
 * session user and the reason catalogue, and postOnCreate then fetches the note detail. On a 200
 * status, updateView builds the cover image, a list header (answer, reasons, date, tags,
 * micro-course link, solutions) and a list of knowledge points. Once the cover has loaded,
 * dragging on the control view stretches it through onTouch, which uses originalHeight and
 * bitmapScale set by the load callback. Reason edits go through a dialog and a server call and are
 * then fired as an event, while tag edits come back through onEvent into changeTagView.
 */
package cn.j0.task.ui.activity.note;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.Attachment;
import cn.j0.task.dao.bean.User;
import cn.j0.task.dao.bean.wrong.ExamTag;
import cn.j0.task.dao.bean.wrong.SysReason;
import cn.j0.task.dao.bean.wrong.notedetail.Exam;
import cn.j0.task.dao.bean.wrong.notedetail.KnowledgePoint;
import cn.j0.task.dao.bean.wrong.notedetail.MyAnswer;
import cn.j0.task.dao.bean.wrong.notedetail.Solution;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.BaseAdapter;
import cn.j0.task.ui.ViewHolder;
import cn.j0.task.ui.widgets.SelectReasonDialog;
import cn.j0.task.ui.widgets.common.FlowLayout;
import cn.j0.task.ui.widgets.common.TagAdapter;
import cn.j0.task.ui.widgets.common.TagFlowLayout;
import cn.j0.task.utils.AppUtil;
import cn.j0.task.utils.DateUtil;
import cn.j0.task.utils.KVO;
import cn.j0.task.utils.StringUtil;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_wrong_detail)
public class WrongDetailActivity extends BaseActivity implements View.OnTouchListener, KVO.Observer {

    /**
     * Read from the intent extra "itemExamId" with 0 as the default. It is sent with the detail
     * and micro-course requests, put in the tag-editor bundle and passed with the reason-update
     * event.
     */
    private int itemExamId ;
    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;

    @ViewInject(R.id.rlytExamCover)
    private RelativeLayout rlytExamCover;
    @ViewInject(R.id.imgViewControl)
    private ImageView imgViewControl;

    @ViewInject(R.id.imgViewCover)
    private ImageView imgViewCover;

    @ViewInject(R.id.listView)
    private ListView listView;

    @ViewInject(R.id.progress_pv_circular)
    private ProgressView progressView;

    private User user;

    /**
     * Null until the detail request succeeds with status 200, and updateView does nothing while it
     * is null.
     */
    private Exam exam;

    /**
     * Kept as fields because the reason dialog callback rewrites txtReason and changeTagView
     * toggles txtNoTag and flytTag after the header has been built.
     */
    private TextView txtReason;
    private TextView txtNoTag;
    /**
     * Private copy of the current tags that backs tagAdapter. changeTagView refills this same list
     * in place, so the adapter keeps its reference, and the list is passed to the tag editor.
     */
    private ArrayList<ExamTag> examTags;
    private TagFlowLayout flytTag;


    private DisplayImageOptions options;


    /**
     * Raw screen Y of the previous touch event, so each ACTION_MOVE applies only the distance
     * moved since the last event.
     */
    private int lastY;
    /**
     * Height of the cover bitmap after any shrink. It is the lower bound of the drag range, and
     * twice it is the upper bound.
     */
    private int originalHeight;


    /**
     * Stays 1 unless the cover was shrunk to screen width.
     */
    private float scale = 1f;
    /**
     * Width divided by height of the cover bitmap, used to keep the aspect ratio while dragging.
     * For example, 720x480 gives 1.5, so a dragged height of 600 gets a width of 900.
     */
    private float bitmapScale;

    /**
     * Full catalogue of reasons offered in the select-reason dialog, taken from NoteDataManager
     * once at start.
     */
    private List<SysReason> sysReasonList;

    private TagAdapter tagAdapter;

    @Override
    protected void preOnCreate() {
        // Registered before the view is built so that tag edits made on another screen reach
        // onEvent. The observer is removed again in onDestroy.
        BaseApplication.getInstance().getKvo().registerObserver("updateExamTagsSuccess", this);
        itemExamId = getIntent().getIntExtra("itemExamId",0);
        sysReasonList = NoteDataManager.getInstance().getSysReasons();
        user = Session.getInstance().getCurrentUser();
        // Images are cached in memory and on disk and decoded as RGB_565, which takes 2 bytes per
        // pixel instead of the 4 of ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        setAppSupportActionBar(toolbar,R.string.wrong_detail);
        asyncGetNoteDetail();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Starts the spinner and requests the note for itemExamId and the user's uuid. The spinner
     * stops on both success and error, and only a 200 status parses the exam and builds the views;
     * any other status shows the server message.
     */
    private void asyncGetNoteDetail(){
        progressView.start();
        GroupApi.getInstance().getGetNoteDetail(itemExamId, user.getUuid(), new FastJsonCallback(this){
            @Override
            public void success(JSONObject response) {
                progressView.stop();
                int status = response.getInteger("status");
                if (status == 200){
                     exam = Exam.getNoteDetails(response.getJSONObject("exam"));
                     updateView();
                }else{
                    showToastText(AppUtil.getFormatMessage(status,response.getString("message")));
                }
            }

            @Override
            public void error(Throwable error) {
                progressView.stop();
                showToastText(AppUtil.getResponseErrorMessage(error));
            }
        });
    }

    private void updateView(){
        if(exam != null){
            final MyAnswer myAnswer = exam.getMyAnswer();
            boolean hasMyAnswer = myAnswer == null?false:true;
            int answerType = -1;
            if(hasMyAnswer){
                answerType = myAnswer.getAnswerType();
            }
            final String coverUrl;
            // An answer of type 1 with non-blank content uses that content as the cover URL, and
            // every other case falls back to the exam image URL. For example, a type 2 answer
            // still shows the exam image as the cover, with the answer image further down in the
            // header.
            if(hasMyAnswer && answerType == 1 && !StringUtil.isBlank(myAnswer.getAnswerContent())){
                coverUrl = myAnswer.getAnswerContent();
            }else{
                coverUrl = exam.getExamImgurl();
            }

            // With no URL the whole cover area is hidden and the touch listener is never attached,
            // so dragging does nothing.
            if(StringUtil.isBlank(coverUrl)){
                rlytExamCover.setVisibility(View.GONE);
            }else {
                rlytExamCover.setVisibility(View.VISIBLE);

                ImageLoader.getInstance().loadImage(coverUrl,options,new SimpleImageLoadingListener(){
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        // Only bitmaps wider than the screen are shrunk; narrower ones keep their
                        // size, and scale stays 1.
                        if(loadedImage.getWidth() > screenWidth){
                            loadedImage = getCoverBitmap(loadedImage);
                        }

                        originalHeight = loadedImage.getHeight();
                        bitmapScale = (float)loadedImage.getWidth()/loadedImage.getHeight();

                        // The touch listener is attached only after the bitmap arrives, so
                        // originalHeight and bitmapScale are already set before any drag reads
                        // them.
                        imgViewControl.setOnTouchListener(WrongDetailActivity.this);
                        imgViewCover.setImageBitmap(loadedImage);
                    }
                });
                // Tapping the cover opens InfoImageActivity with the same URL chosen above and the
                // white-background flag set.
                imgViewCover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("imageUrl",coverUrl);
                        bundle.putBoolean("isBackgroudWhite",true);
                        gotoActivity(InfoImageActivity.class,bundle);
                    }
                });
            }
            // Inflated without a parent; it is added below as the list header.
            final View headView = LayoutInflater.from(this).inflate(R.layout.headview_wrong_dedail, null);
            if(hasMyAnswer){
                final TextView txtMyAnswerTitle = (TextView)headView.findViewById(R.id.txtMyAnswerTitle);
                ImageView imgViewMyAnswer = (ImageView)headView.findViewById(R.id.imgViewMyAnswer);
                TextView txtMyAnswer = (TextView)headView.findViewById(R.id.txtMyAnswer);
                // 2: image answer, 3: text answer
                if(answerType == 2){
                    txtMyAnswerTitle.setVisibility(View.VISIBLE);
                    imgViewMyAnswer.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(myAnswer.getAnswerContent(),imgViewMyAnswer,options);
                    imgViewMyAnswer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("imageUrl",myAnswer.getAnswerContent());
                            bundle.putBoolean("isBackgroudWhite",true);
                            gotoActivity(InfoImageActivity.class,bundle);
                        }
                    });
                }else if(answerType == 3){
                    txtMyAnswerTitle.setVisibility(View.VISIBLE);
                    txtMyAnswer.setVisibility(View.VISIBLE);
                    txtMyAnswer.setText(myAnswer.getAnswerContent());
                }
            }

            // The names are joined with the ideographic comma U+3001 placed before each one, and
            // substring(1) then drops the leading comma. For example, names A and B build "、A、B"
            // and display "A、B".
            txtReason = (TextView)headView.findViewById(R.id.txtReason);
            if(exam.getSysReasons()==null || exam.getSysReasons().isEmpty()){
                txtReason.setText(R.string.wrong_reason_none_text);
            }else {
                StringBuilder sb = new StringBuilder();
                for (SysReason sysReason : exam.getSysReasons()){
                    sb.append("\u3001"+sysReason.getSysReasonName());
                }
                txtReason.setText(String.format(getString(R.string.wrong_reason),
                        sb.toString().substring(1)));
            }


            // A blank creation time shows a fixed "none" text instead of a formatted date.
            if(!StringUtil.isBlank(exam.getCreateDatetime())){
                TextView txtUpdateTime= (TextView)headView.findViewById(R.id.txtUpdateTime);
                txtUpdateTime.setText(String.format(getString(R.string.join_time_text),
                        DateUtil.toFriendlyDate(exam.getCreateDatetime())
                ));
            }else{
                ((TextView)headView.findViewById(R.id.txtUpdateTime)).setText(R.string.join_time_none_text);
            }

            headView.findViewById(R.id.txtMarkReason).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSelectReasonDialog();
                }
            });

            // Both tag views must be looked up before changeTagView runs, because it toggles their
            // visibility.
            txtNoTag = ((TextView)headView.findViewById(R.id.txtNoTag));
            flytTag = (TagFlowLayout)headView.findViewById(R.id.flytTag);
            changeTagView(exam.getExamTags());
            // The editor receives the examTags field list, which stays null if the note came with
            // no tags.
            headView.findViewById(R.id.txtEditTag).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("itemExamId",itemExamId);
                    bundle.putParcelableArrayList("tags", examTags);
                    gotoActivity(EditTagActivity.class, bundle);
                }
            });

            // The row is shown only when the note has a course URL, but a click fetches a fresh
            // course URL and video fields from the server and passes them to
            // Attachment.viewOnline.
            if(!StringUtil.isEmpty(exam.getMicroCourseUrl())){
                LinearLayout llytMirco = (LinearLayout)headView.findViewById(R.id.llytMirco);
                llytMirco.setVisibility(View.VISIBLE);
                llytMirco.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        progressView.start();
                        GroupApi.getInstance().getNoteMicCourse(itemExamId,user.getUuid(),new FastJsonCallback(WrongDetailActivity.this){
                            @Override
                            public void success(JSONObject response) {
                                progressView.stop();
                                int status = response.getInteger("status");
                                if (status == 200){
                                    String url = response.getString("courseURL");
                                    int toYoukuStatus = response.getIntValue("to_youku_status");
                                    String youkuFileId = response.getString("youku_file_id");
                                    Attachment attachment = new Attachment();
                                    attachment.setUrl(url);
                                    attachment.setToYoukuStatus(toYoukuStatus);
                                    attachment.setYoukuFileId(youkuFileId);
                                    attachment.viewOnline(WrongDetailActivity.this);
                                }else{
                                    showToastText(AppUtil.getFormatMessage(status,response.getString("message")));
                                }
                            }

                            @Override
                            public void error(Throwable error) {
                                progressView.stop();
                                showToastText(AppUtil.getResponseErrorMessage(error));
                            }
                        });
                    }
                });
            }

            // The heading appears only when there is at least one knowledge point; the points
            // themselves become the list rows below the header.
            if(exam.getKnowledgePoints()!=null && !exam.getKnowledgePoints().isEmpty()){
                headView.findViewById(R.id.txtKnowledgePoint).setVisibility(View.VISIBLE);
            }

            if(exam.getSolutions()!=null && !exam.getSolutions().isEmpty()){
                WebView webView = (WebView)headView.findViewById(R.id.webview);
                webView.setVisibility(View.VISIBLE);
                // Each solution becomes an h3 title holding its type name, followed by its content
                // inserted as HTML unchanged.
                StringBuilder sb = new StringBuilder();
                for (Solution solution : exam.getSolutions()) {
                    sb.append("<h3>")
                      .append(solution.getSolution_type_name())
                      .append("</h3>")
                      .append(solution.getSolution_content());
                }
                // loadData reads the text as URL-escaped: '%' and '#' are escaped so they show as
                // written.
                webView.loadData(sb.toString().replace("%", "%25").replace("#", "%23"),"text/html; charset=utf-8","utf-8");
            }

            // The header is added before setAdapter, because older ListView versions reject
            // addHeaderView once an adapter is set.
            listView.addHeaderView(headView);
            // Each row shows the category name of one knowledge point.
            listView.setAdapter(new BaseAdapter<KnowledgePoint>(this,exam.getKnowledgePoints(),R.layout.list_course_item) {
                @Override
                public void convert(ViewHolder helper, KnowledgePoint item) {
                    helper.setText(R.id.txtWord,item.getSysCategoryName());
                }
            });
        }
    }

    /**
     * A null or empty list shows the no-tag label; otherwise the flow layout is shown. The first
     * non-empty call creates the adapter over a copy of the tags. Later calls replace that copy's
     * contents and notify the adapter, so the adapter is never rebuilt.
     */
    private void changeTagView(List<ExamTag> examTags){
        if (examTags == null || examTags.isEmpty() ){
            txtNoTag.setVisibility(View.VISIBLE);
            flytTag.setVisibility(View.GONE);
        }else {
            txtNoTag.setVisibility(View.GONE);
            flytTag.setVisibility(View.VISIBLE);
            if (tagAdapter == null){
                this.examTags = new ArrayList<>();
                this.examTags.addAll(examTags);
                flytTag.setAdapter(tagAdapter = new TagAdapter<ExamTag>(this.examTags) {
                    @Override
                    public View getView(FlowLayout parent, int position, ExamTag examTag) {
                        // Inflated with flytTag as the layout parent but not attached, so the
                        // item's layout params apply and the flow layout adds it itself.
                        TextView tv = (TextView) LayoutInflater.from(WrongDetailActivity.this).inflate(R.layout.view_wrong_tag_item,
                                flytTag, false);
                        tv.setText(examTag.getExamTagName());
                        tv.setBackgroundResource(R.drawable.wrong_tag_bg);
                        tv.setTextColor(Color.WHITE);
                        return tv;
                    }
                });
            }else{
                this.examTags.clear();
                this.examTags.addAll(examTags);
                tagAdapter.notifyDataChanged();
            }
        }
    }


    /**
     * Opens the dialog with the exam's current reasons preselected. On OK the chosen ids are sent
     * as a comma list, and only a 200 status stores them on exam, redraws txtReason and fires
     * updateReasonTypeSuccess with itemExamId and the list.
     */
    private void  showSelectReasonDialog () {
        new SelectReasonDialog(this)
                .initReasonUI(sysReasonList, exam.getSysReasons())
                .setOkClickListener(new SelectReasonDialog.OnOKClickListener() {
                    @Override
                    public void getOptions(final List<SysReason> sysReasons) {
                        // Stays empty when nothing is chosen, so clearing every reason sends an
                        // empty id list.
                        String reasonTypeIds = "";
                        if(sysReasons!=null && !sysReasons.isEmpty()){
                            StringBuilder sb = new StringBuilder();
                            for (SysReason sysReason : sysReasons){
                                sb.append(","+sysReason.getSysReasonId());
                            }
                            // substring(1) drops the leading comma; for example, ids 3 and 7 build
                            // ",3,7" and send "3,7".
                            reasonTypeIds = sb.substring(1);
                        }
                        showLoadingDialog();
                        GroupApi.getInstance().updateReasonType(exam.getItemExamId(),
                                reasonTypeIds,
                                user.getUuid(),
                                new FastJsonCallback(WrongDetailActivity.this) {
                                    @Override
                                    public void success(JSONObject response) {
                                        closeLoadingDialog();
                                        int status = response.getIntValue("status");
                                        if(status == 200){
                                            // Local state changes only after the server accepts,
                                            // so a failed call leaves the previous reasons in exam
                                            // and on screen.
                                            exam.setSysReasons(sysReasons);
                                            if(sysReasons == null || sysReasons.isEmpty()){
                                                txtReason.setText(R.string.wrong_reason_none_text);
                                            }else{
                                                StringBuilder sb = new StringBuilder();
                                                for (SysReason sysReason : sysReasons){
                                                    sb.append("\u3001"+sysReason.getSysReasonName());
                                                }
                                                txtReason.setText(String.format(getString(R.string.wrong_reason_text),
                                                        sb.toString().substring(1)
                                                ));
                                            }
                                            BaseApplication.getInstance().getKvo()
                                                    .fire("updateReasonTypeSuccess",itemExamId,sysReasons);
                                        }else{
                                            showToastText(response.getString("message"));
                                        }
                                    }

                                    @Override
                                    public void error(Throwable error) {
                                        closeLoadingDialog();
                                        showToastText(error.getMessage());
                                    }
                                });
                    }
                })
                .show();
    }

    /**
     * Returns true for every event so that the control view keeps receiving the move events of the
     * same drag.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            lastY = (int) event.getRawY();
            break;
        }
        case MotionEvent.ACTION_MOVE: {
            // dy is positive when the finger moves down, which grows the cover.
            int dy = (int) event.getRawY() - lastY;
            int imgViewHeight = imgViewCover.getHeight();
            lastY = (int) event.getRawY();

            // Drag resizes the cover between its fitted height and twice its original height
            if(imgViewHeight+dy >= originalHeight
                    && imgViewHeight+dy <= originalHeight*2){

                // A move that would cross either bound is dropped whole rather than clamped. For
                // example, with originalHeight 400, a height of 790 plus dy 20 would give 810,
                // which is over 800, so nothing changes.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imgViewCover
                        .getLayoutParams();
                layoutParams.height = imgViewHeight+dy;
                // The width follows the height through bitmapScale so the aspect ratio is kept.
                layoutParams.width = (int)(bitmapScale*layoutParams.height);
                imgViewCover.setLayoutParams(layoutParams);
            }
            break;
        }
        default:
            break;
        }
        return true;
    }

    /**
     * Also stores the factor in the scale field. For example, a 1440x960 bitmap on a 1080-wide
     * screen gives scale 0.75 and a 1080x720 result, with filtering smoothing the downscale.
     */
    private Bitmap getCoverBitmap(Bitmap bitmap){
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Scale the bitmap down to the screen width
        scale = (float)screenWidth/w;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        return newbmp;
    }

    /**
     * Only updateExamTagsSuccess is handled: its first argument is taken as the new tag list and
     * redrawn through changeTagView.
     */
    @Override
    public void onEvent(String eventName, Object... args) {
        if(eventName.equals("updateExamTagsSuccess")){
            changeTagView((List<ExamTag>) args[0]);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseApplication.getInstance().getKvo().removeObserver("updateExamTagsSuccess",this);
    }
}
