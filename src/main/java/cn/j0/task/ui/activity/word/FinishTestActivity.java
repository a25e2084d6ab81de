/*
 * Shows the result of a word test and submits it. preOnCreate takes the word count and the time
 * spent in seconds from the intent. The rest comes from BaseApplication, which holds test state
 * shared across screens: wrong words, right-answer count, attached words and task id. initView
 * sums the wrong answers, turns the right count into a percentage score and picks a medal. The
 * submit menu item posts a JSON record of every attached word with that score. On status 200 it
 * fires a "SubmitWordTaskSuccess" event with the task id and closes. totalScore is set only in
 * initView and read by getWrongRecord, so submitting relies on initView having run.
 */
package cn.j0.task.ui.activity.word;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.BaseResponse;
import cn.j0.task.dao.bean.resource.WrongWord;
import cn.j0.task.dao.bean.task.AttachWord;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.utils.AppUtil;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 记忆单词测试结束界面
 */
@ContentView(R.layout.activity_finish_test)
public class FinishTestActivity extends BaseActivity  {

    private BaseApplication application;
    private int wordCount;
    private int costTime;
    private int totalScore;

    /**
     * 完成比赛获得奖牌的图标
     */
    @ViewInject(R.id.imgViewCard)
    private ImageView imgViewCard;

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;

    /**
     * 参加测试的单词数
     */
    @ViewInject(R.id.txtFinishCount)
    private TextView txtFinishCount;
    /**
     * 累计时间
     */
    @ViewInject(R.id.txtCostTime)
    private TextView txtCostTime;
    /**
     * 累计错误数
     */
    @ViewInject(R.id.txtWrongCount)
    private TextView txtWrongCount;
    /**
     * 准确率
     */
    @ViewInject(R.id.txtAccuracy)
    private TextView txtAccuracy;
    /**
     * 完成后的鼓励语句
     */
    @ViewInject(R.id.txtFinishContent)
    private TextView txtFinishContent;

    @Override
    protected void preOnCreate() {
        this.wordCount = getIntent().getIntExtra("wordCount", 0);
        this.costTime = getIntent().getIntExtra("costTime", 0);
        this.application = BaseApplication.getInstance();
    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        initView();

    }

    private void initView() {
        setAppSupportActionBar(toolbar, R.string.test_finished);
        txtFinishCount.setText(String.valueOf(wordCount));
        txtCostTime.setText(getCostTime(costTime));
        int wrongCount = 0;
        // Adds the per-word counts, so two wrong words with 2 and 1 mistakes show 3.
        for (WrongWord wordItem : application.getWrongWords()) {
            wrongCount += wordItem.getWrongCount();
        }
        txtWrongCount.setText(String.valueOf(wrongCount));
        //使用右击率 达到总分的百分比
        totalScore = (int) ((application.getTestRightCount() / (float) (wordCount * 4)) * 100);
        //搂出百分号
        txtAccuracy.setText(totalScore + "%");
        // 90 and above earns gold, 80 to 89 earns silver, and anything lower earns copper. Using
        // the example above, 85 lands on silver.
        if (totalScore >= 90) {
            imgViewCard.setImageResource(R.drawable.gold);
            txtFinishContent.setText(R.string.finish_content1);
        } else if (totalScore >= 80 && totalScore < 90) {
            imgViewCard.setImageResource(R.drawable.silver);
            txtFinishContent.setText(R.string.finish_content2);
        }else{
            imgViewCard.setImageResource(R.drawable.copper);
            txtFinishContent.setText(R.string.finish_content3);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_one_text, menu);
        // The single menu entry is retitled so the one action button reads as submit.
        menu.getItem(0).setTitle(R.string.submit);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isComsume;
        switch (item.getItemId()) {
            case android.R.id.home:
                backtoActivity();
                isComsume = true;
                break;
            case R.id.action_menu:
                //提交成绩
                submitWordTest();
                isComsume = true;
                break;
            default:
                isComsume = super.onOptionsItemSelected(item);
                break;
        }
        return isComsume;
    }


    /**
     * 提交测试成绩
     */
    private void submitWordTest() {
        showLoadingDialog();
        // This sends the JSON record, the seconds spent, the shared task id and the user's uuid.
        GroupApi.getInstance().submitWordTest(getWrongRecord(), costTime, application.getWordTaskId(),
                Session.getInstance().getCurrentUser().getUuid(), new FastJsonCallback(this) {
                    @Override
                    public void success(JSONObject jsonObject) {
                        closeLoadingDialog();
                        BaseResponse response=BaseResponse.getBaseResponse(jsonObject);
                        if(response.getStatus()== 200){
                            // The event carries the task id to listeners registered on the
                            // application's kvo before this screen finishes.
                            BaseApplication.getInstance().getKvo().fire("SubmitWordTaskSuccess",application.getWordTaskId());
                            showToastText(R.string.submitsuccess);
                            finish();
                        }else{
                            // Non-200 replies show the server message as received, with no status
                            // formatting.
                            showToastText(response.getMessage());
                        }
                    }

                    @Override
                    public void error(Throwable error) {
                        closeLoadingDialog();
                        showToastText(AppUtil.getResponseErrorMessage(error));
                    }
                });
    }

    /**
     * Builds JSON like
     * {"result":[{"enwordId":id,"wrongCount":n,"wrongType":[...]},...],"totalScore":85} with one
     * entry per attached word, in list order. A word with no WrongWord entry gets wrongCount 0 and
     * a null wrongType.
     */
    private String getWrongRecord() {
        List<Map<String, Object>> result = new ArrayList<>(application.getAttachWords().size());
        for (AttachWord wordInfo : application.getAttachWords()) {
            Map<String, Object> oneItem = new HashMap<>(3);
            String wordId = wordInfo.getEnwordId();
            int wrongCount = 0;
            List<Integer> wrongType = null;
            for (WrongWord wrong : application.getWrongWords()) {
                // A linear search where the first WrongWord with a matching id wins, so any later
                // duplicates are ignored.
                if (wrong.getWordId().equals(wordId)) {
                    wrongCount = wrong.getWrongCount();
                    wrongType = wrong.getWrongTypes();
                    break;
                }
            }
            oneItem.put("enwordId", wordId);
            oneItem.put("wrongCount", wrongCount);
            oneItem.put("wrongType", wrongType);
            result.add(oneItem);
        }
        Map<String, Object> item = new HashMap<>(2);
        item.put("result", result);
        item.put("totalScore", totalScore);
        return new Gson().toJson(item).toString();
    }

    /**
     * 获取本单词测试花费的总时间
     */
    private String getCostTime(int totalTime) {
        String result = "";
        // Zero and values under 60 show seconds only. Larger values are split into units below.
        if (totalTime == 0) {
            result = "0秒";
        } else if (totalTime < 60) {
            result = totalTime + "秒";
        } else if (totalTime >= 60 && totalTime < 3600) {
            // Here totalTime is below 3600, so the % 3600 changes nothing. For example, 75 gives 1
            // minute and 15 seconds.
            int minute = totalTime % 3600 / 60;
            int second = totalTime % 60;
            result = minute + "分" + second + "秒";
        } else if (totalTime >= 3600) {
            // For example, 3725 gives hour 1, minute 125 / 60 = 2 and second 5, shown as 1时2分5秒.
            int hour = totalTime / 3600;
            int minute = totalTime % 3600 / 60;
            int second = totalTime % 60;
            result = hour + "时" + minute + "分" + second + "秒";
        }
        return result;
    }
}
