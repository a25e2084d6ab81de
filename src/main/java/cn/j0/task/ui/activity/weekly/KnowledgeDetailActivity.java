/*
 * Loads and lists the exam questions linked to one knowledge point of a weekly report. preOnCreate
 * reads the parcelable knowledgePointStat and the weeklyId from the intent. postOnCreate titles
 * the toolbar from that stat, so those fields must be filled first. It then asks
 * GroupApi.getExambyKP with the category id, weeklyId and current user's uuid. On status 200 the
 * response becomes examList, and updateView binds it to the list. Each row shows the question stem
 * as an image or as HTML, and tapping the row opens it full screen.
 */
package cn.j0.task.ui.activity.weekly;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.Exam;
import cn.j0.task.dao.bean.weekly.KnowledgePointStat;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.BaseAdapter;
import cn.j0.task.ui.ViewHolder;
import cn.j0.task.ui.activity.CommonWebViewActivity;
import cn.j0.task.ui.activity.note.InfoImageActivity;
import cn.j0.task.ui.widgets.common.NonClickableWebview;
import cn.j0.task.utils.AppUtil;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rey.material.widget.ProgressView;

import java.util.List;

@ContentView(R.layout.activity_knowledge_detail)
public class KnowledgeDetailActivity extends BaseActivity {

    private KnowledgePointStat knowledgePointStat;
    private int weeklyId;
    private List<Exam> examList;

    private DisplayImageOptions options;

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(R.id.progress_pv_circular)
    private ProgressView progressView;
    @ViewInject(R.id.listView)
    private ListView listView;

    @Override
    protected void preOnCreate() {
        this.knowledgePointStat=getIntent().getParcelableExtra("knowledgePointStat");
        // A missing extra yields 0, which is still sent to the server as the weekly id.
        this.weeklyId=getIntent().getIntExtra("weeklyId",0);
        // Row images are cached both in memory and on disk. RGB_565 stores 2 bytes per pixel
        // instead of 4 for ARGB_8888, which halves bitmap memory but drops transparency.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        setAppSupportActionBar(toolbar, knowledgePointStat.getSysCategoryName());
        asyncGetExambyKP();
    }

    private void asyncGetExambyKP() {
        // The spinner is stopped in both success and error, so every finished request hides it.
        progressView.start();
        GroupApi.getInstance().getExambyKP(knowledgePointStat.getSysCategoryId(), weeklyId, Session.getInstance().getCurrentUser().getUuid(), new FastJsonCallback(this) {
            @Override
            public void success(final JSONObject response) {
                progressView.stop();
                final int status = response.getInteger("status");
                if (status == 200) {
                    // Each successful response replaces examList outright, and updateView then
                    // builds a fresh adapter from it.
                    examList=Exam.examsFormJSONObject(response);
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
        // A null or empty list only shows a toast. Any adapter already set on the list is left in
        // place.
        if(examList!=null&&!examList.isEmpty()){
            listView.setAdapter(new BaseAdapter<Exam>(KnowledgeDetailActivity.this,examList,R.layout.list_task_offlinework_item) {
                @Override
                public void convert(ViewHolder helper, final Exam item) {
                    NonClickableWebview webView= (NonClickableWebview) helper.getView(R.id.webView);
                    ImageView imgViewExam=(ImageView)helper.getView(R.id.imgViewExam);
                    LinearLayout llytExamItem= (LinearLayout) helper.getView(R.id.llytExamItem);
                    // inNotebook 0 picks the "right" background and any other value picks the
                    // "wrong" one.
                    if(item.getInNotebook()==0){
                        llytExamItem.setBackgroundResource(R.drawable.bg_knowledgepointstat_right);
                    }else{
                        llytExamItem.setBackgroundResource(R.drawable.bg_knowledgepointstat_wrong);
                    }
                    // The row layout is shared with another list, so its node name, join-wrong and
                    // title views are hidden here.
                    helper.setViewVisibility(R.id.txtNodeName,View.GONE);
                    helper.setViewVisibility(R.id.txtJoinWrong,View.GONE);
                    helper.setViewVisibility(R.id.llytTitle,View.GONE);

                    // displayType 0 means the stem is an image URL loaded through ImageLoader. Any
                    // other value means the stem is HTML shown in the web view.
                    if(item.getDisplayType()==0){
                        webView.setVisibility(View.GONE);
                        imgViewExam.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(item.getStem(), imgViewExam, options);
                    }else{
                        webView.setVisibility(View.VISIBLE);
                        imgViewExam.setVisibility(View.GONE);
                        // Colour 0 is fully transparent, so the row's right/wrong background shows
                        // behind the HTML.
                        webView.setBackgroundColor(0);
                        // The charset is given in the MIME type. A null encoding means the data is
                        // not base64. loadData reads the text as URL-escaped: '%' and '#' are
                        // escaped so they show as written.
                        webView.loadData(item.getStem().replace("%", "%25").replace("#", "%23"),"text/html; charset=UTF-8", null);
                    }

                    // The listener is set again on every convert, so a reused row view always
                    // opens the item it currently shows.
                    llytExamItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle=new Bundle();
                            String key;
                            Class aimClass;
                            // This mirrors the display split above. Type 0 sends the stem as
                            // "imageUrl" to InfoImageActivity, and other types send it as "data"
                            // to CommonWebViewActivity.
                            if(item.getDisplayType()==0){
                                key="imageUrl";
                                aimClass=InfoImageActivity.class;
                            }else{
                                key="data";
                                aimClass= CommonWebViewActivity.class;
                            }
                            bundle.putString(key,item.getStem());
                            gotoActivity(aimClass,bundle);
                        }
                    });
                }
            });
        }else{
            showToastText("没有试题");
        }
    }
}
