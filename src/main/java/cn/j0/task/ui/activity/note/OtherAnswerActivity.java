/*
 * Lists other students' answers to one exam and lets the current user vote each one up (zan) or
 * down (cai). preOnCreate reads the exam id, the current user and the image options, and
 * postOnCreate starts the fetch whose success fills studentExamList and builds the adapter. A tap
 * on a vote icon sends a request, and isClickZanOrCai blocks further taps until the reply arrives.
 * The reply is stored in studentExamId, voteFlag, zanCount and caiCount, copied into the matching
 * list item, and then the adapter rebinds, animating the icon of the row at clickPosition.
 */
package cn.j0.task.ui.activity.note;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.OnClick;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.StudentExam;
import cn.j0.task.dao.bean.User;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.BaseAdapter;
import cn.j0.task.ui.ViewHolder;
import cn.j0.task.ui.widgets.common.CircleImageView;
import cn.j0.task.utils.AppUtil;
import cn.j0.task.utils.DateUtil;

import com.alibaba.fastjson.JSONObject;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rey.material.widget.ProgressView;

import java.util.List;

@ContentView(R.layout.activity_other_answer)
public class OtherAnswerActivity extends BaseActivity {

    /**
     * Created only when the fetched list is non-empty; voteAnswer reaches it only from a row
     * click, so a row already exists by then.
     */
    private BaseAdapter adapter;
    // 考试ID
    private int examId;
    /**
     * Filled from the server response and later changed in place by updateStudentExamList, so the
     * adapter and this field share the same items.
     */
    private List<StudentExam> studentExamList;
    private User user;
    private DisplayImageOptions options;
    @ViewInject(R.id.listView)
    private ListView listView;
    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(R.id.progress_pv_circular)
    private ProgressView progressView;
    /**
     * These values match the vote flags stored on each StudentExam (0 for cai, 1 for zan), which
     * is why voteAnswer compares them directly with getVoteFlag.
     */
    private final int CLICK_CAI = 0, CLICK_ZAN = 1;
    // 点击哪个
    private int clickPosition = -1;
    // 是否点击了赞/踩
    private boolean isClickZanOrCai = false;

    /**
     * These four fields hold the result of the last successful vote; the success callback writes
     * them and updateStudentExamList reads them at once.
     */
    private int studentExamId;
    private int voteFlag = -1;
    private int zanCount;
    private int caiCount;

    @Override
    protected void preOnCreate() {
        // Falls back to -1 when the extra is missing, and that value is sent to getAnswers
        // unchanged.
        examId = getIntent().getIntExtra("examId", -1);
        // Used without a null check; getUuid is called on it for every request.
        user = Session.getInstance().getCurrentUser();
        // Memory and disk caching let recycled rows reuse bitmaps while scrolling; RGB_565 uses 2
        // bytes per pixel instead of 4 and has no alpha.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        // Runs after the views are injected, so progressView and listView are ready when the fetch
        // starts.
        setAppSupportActionBar(toolbar, R.string.info_right_answer);
        asyncGetAnswers();
    }

    private void asyncGetAnswers() {
        progressView.start();
        GroupApi.getInstance().getAnswers(examId, user.getUuid(), new FastJsonCallback(this) {
            @Override
            public void success(JSONObject response) {
                progressView.stop();
                // The body's status field decides the outcome: 200 carries data, and any other
                // value is shown with the server's message.
                int status = response.getInteger("status");
                if (status == 200) {
                    // updateView also handles a null or empty parse result by showing the
                    // no-answer text.
                    studentExamList = StudentExam.studentExamFormJSONObject(response);
                    updateView();
                } else {
                    showToastText(AppUtil.getFormatMessage(status, response.getString("message")));
                }
            }
            @Override
            public void error(Throwable error) {
                progressView.stop();
                showToastText(AppUtil.getResponseErrorMessage(error));
            }
        });
    }

    private void updateView() {
        // In this case listView keeps no adapter at all.
        if (studentExamList == null || studentExamList.isEmpty()) {
            findViewById(R.id.txtNoAnswer).setVisibility(View.VISIBLE);
        } else {
            adapter = new BaseAdapter<StudentExam>(this, studentExamList, R.layout.list_other_answer_item) {
                @Override
                public void convert(ViewHolder helper, final StudentExam item) {
                    // convert runs for every row bound, including recycled views, so each listener
                    // and icon is reset here for the current item.
                    ImageLoader.getInstance().displayImage(item.getHEADER_50(),(CircleImageView) helper.getView(R.id.imgViewHead), options);
                    final ImageView imgViewExamCover = (ImageView) helper.getView(R.id.imgViewExamCover);
                    ImageLoader.getInstance().displayImage(item.getStudentExamImgUrl(),imgViewExamCover, options);
                    helper.setText(R.id.txtName, item.getNickname());
                    // The stored update time is parsed with the pattern yyyyMMddHHmm before it is
                    // made friendly.
                    helper.setText(R.id.txtUpdateTime, DateUtil.toFriendlyDate(item.getUpdateDatetime(), "yyyyMMddHHmm"));
                    TextView txtBadCount = (TextView) helper.getView(R.id.txtBadCount);
                    TextView txtGoodCount = (TextView) helper.getView(R.id.txtGoodCount);
                    txtBadCount.setText(String.valueOf(item.getCaiCount()));
                    txtGoodCount.setText(String.valueOf(item.getZanCount()));
                    // 踩/赞图标
                    final ImageView imgViewBad = (ImageView) helper.getView(R.id.imgViewBad);
                    final ImageView imgViewGood = (ImageView) helper.getView(R.id.imgViewGood);
                    // 根据是否赞或踩设置图标
                    if (item.getVoteFlag() == 0) {
                        // 踩
                        if (clickPosition == helper.getPosition()) {
                            // The animation plays only on the row whose position equals
                            // clickPosition, i.e. the row just voted, once reloadData rebinds it
                            // after a successful reply.
                            addAnimation(imgViewBad);
                        }
                        imgViewBad.setImageResource(R.drawable.icon_has_bad);
                        imgViewGood.setImageResource(R.drawable.icon_good);
                    } else if (item.getVoteFlag() == 1) {
                        // 赞
                        if (clickPosition == helper.getPosition()) {
                            addAnimation(imgViewGood);
                        }
                        imgViewBad.setImageResource(R.drawable.icon_bad);
                        imgViewGood.setImageResource(R.drawable.icon_has_good);
                    } else {
                        // 没有
                        imgViewBad.setImageResource(R.drawable.icon_bad);
                        imgViewGood.setImageResource(R.drawable.icon_good);
                    }
                    // 赞
                    imgViewGood.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Drops taps while a vote request is in flight.
                            if (!isClickZanOrCai) {
                                voteAnswer(item, CLICK_ZAN);
                                // Set right after voteAnswer returns, long before the network
                                // reply, so the position is ready when the rows rebind.
                                clickPosition = helper.getPosition();
                            }
                        }
                    });
                    // 踩
                    imgViewBad.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isClickZanOrCai) {
                                voteAnswer(item, CLICK_CAI);
                                clickPosition = helper.getPosition();
                            }
                        }
                    });
                    // 点击图片放大查看
                    imgViewExamCover.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("imageUrl", item.getStudentExamImgUrl());
                            // Opens the answer image at full size in InfoImageActivity under the
                            // key imageUrl.
                            gotoActivity(InfoImageActivity.class, bundle);
                        }
                    });
                }
            };
            listView.setAdapter(adapter);

        }
    }

    // 赞 踩
    // 对应学生考试记录ID 投赞或踩标识位, 投票用户ID
    private void voteAnswer(final StudentExam studentExam, final int flag) {
        int currentVoteFlag = studentExam.getVoteFlag();
        // Repeating the current choice sends nothing; for example, with voteFlag 1, a tap on zan
        // returns here, while a tap on cai goes on and sends 0, switching the vote.
        if (flag == CLICK_ZAN && currentVoteFlag == CLICK_ZAN) {
            return;
        }
        if (flag == CLICK_CAI && currentVoteFlag == CLICK_CAI) {
            return;
        }
        // Callers pass only CLICK_ZAN or CLICK_CAI, so this starting value is always overwritten.
        int voteFlagParam = currentVoteFlag;
        if (flag == CLICK_ZAN) {
            voteFlagParam = 1;
        } else if (flag == CLICK_CAI) {
            voteFlagParam = 0;
        }
        // 请求结束前不再接受赞/踩
        isClickZanOrCai = true;
        // isClickZanOrCai was set just above, before the request, so taps made during the wait are
        // ignored.
        progressView.start();
        GroupApi.getInstance().voteAnswer(studentExam.getStudentExamId(), voteFlagParam, user.getUuid(), new FastJsonCallback(this) {

            @Override
            public void success(JSONObject response) {
                progressView.stop();
                isClickZanOrCai = false;
                int status = response.getInteger("status");
                if (status == 200) {
                    // The fields are written before updateStudentExamList, which reads them to
                    // find and update the voted item.
                    OtherAnswerActivity.this.studentExamId = studentExam.getStudentExamId();
                    if (flag == CLICK_ZAN) {
                        voteFlag = CLICK_ZAN;
                    } else if (flag == CLICK_CAI) {
                        voteFlag = CLICK_CAI;
                    }
                    // fastjson's getIntValue gives 0 when a key is missing, so a reply without
                    // counts shows zero.
                    caiCount = response.getIntValue("caiCount");
                    zanCount = response.getIntValue("zanCount");
                    updateStudentExamList();
                    // Rebinding redraws every row, and this is the point where the clicked row's
                    // icon animates.
                    adapter.reloadData(studentExamList);
                } else {
                    showToastText(AppUtil.getFormatMessage(status, response.getString("message")));
                }
            }

            @Override
            public void error(Throwable error) {
                progressView.stop();
                // Cleared on error too, so voting is enabled again after a failed request.
                isClickZanOrCai = false;
                showToastText(AppUtil.getResponseErrorMessage(error));
            }
        });

    }
    private void updateStudentExamList(){
        // A linear search by id; only the first match is updated, and nothing changes if the id is
        // absent.
        for(StudentExam studentExam:studentExamList){
            if(studentExam.getStudentExamId() == studentExamId){
                studentExam.setVoteFlag(voteFlag);
                studentExam.setZanCount(zanCount);
                studentExam.setCaiCount(caiCount);
                break;
            }
        }
    }

    // 给每条答案项按钮添加弹动动画
    private void addAnimation(View itemView) {
        // The values scale from half size up to 1.3 and settle back at 1, 14 keyframes over 150
        // ms, so the icon ends at its normal size.
        float [] values = new float[]{0.5F, 0.6F, 0.7F, 0.8F, 0.9F, 1F, 1.1F, 1.2F, 1.3F, 1.25F, 1.2F, 1.15F, 1.1F, 1F};
        AnimatorSet set = new AnimatorSet();
        // Both axes use the same values, so the icon keeps its shape while it bounces.
        set.playTogether(
                ObjectAnimator.ofFloat(itemView, "scaleX", values),
                ObjectAnimator.ofFloat(itemView, "scaleY", values));
        set.setDuration(150);
        set.start();
    }

    @OnClick({R.id.imgViewLeft})
    public void onViewClick(View view) {
        // Only imgViewLeft is bound; it leaves this screen with the zoom-out animations.
        switch (view.getId()) {
            case R.id.imgViewLeft:
                backtoActivity(R.anim.zoomout_center, R.anim.zoomout_bottom);
                break;
        }
    }

}
