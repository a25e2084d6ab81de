/*
 * Shows one weekly-report topic as HTML in a WebView. The Parcelable topic read in preOnCreate
 * supplies the toolbar title and the item topic id. postOnCreate requests the topic by that id
 * with the current user's uuid. A missing topic, a non-200 status, a request error or blank
 * content all show the no-data text instead. Only non-blank content is loaded into the WebView.
 */
package cn.j0.task.ui.activity.weekly;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.weekly.Topic;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.utils.AppUtil;
import cn.j0.task.utils.StringUtil;

import com.alibaba.fastjson.JSONObject;
import com.rey.material.widget.ProgressView;

/**
 * 周报里一个知识点专题的详情（extra "topic"）：从服务器取专题内容（HTML）显示出来
 */
@ContentView(R.layout.activity_topic_detail)
public class TopicDetailActivity extends BaseActivity {

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(R.id.webView)
    private WebView webView;
    @ViewInject(R.id.txtNoData)
    private TextView txtNoData;
    @ViewInject(R.id.progress_pv_circular)
    private ProgressView progressView;

    private Topic topic;

    @Override
    protected void preOnCreate() {
        // Null when the extra is absent; postOnCreate checks for that before using it.
        topic = getIntent().getParcelableExtra("topic");
    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        // The list passes a topic on every click; without one only the plain title is shown.
        if (topic == null || StringUtil.isEmpty(topic.getTopicName())) {
            setAppSupportActionBar(toolbar, R.string.topic_detail_title);
        } else {
            setAppSupportActionBar(toolbar, topic.getTopicName());
        }
        // Without a topic there is no id to request, so the no-data text is shown at once.
        if (topic != null) {
            asyncGetTopic();
        } else {
            txtNoData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the answer's "topic" object; its topicContent is HTML. A missing or blank content
     * shows the no-content hint.
     */
    private void asyncGetTopic() {
        progressView.start();
        // topic is non-null here, since postOnCreate calls this only in that case.
        GroupApi.getInstance().getTopic(topic.getItemTopicId(), Session.getInstance().getCurrentUser().getUuid(),
                new FastJsonCallback(this) {
                    @Override
                    public void success(JSONObject response) {
                        progressView.stop();
                        // fastjson's getIntValue gives 0 for a missing status, which takes the
                        // error branch.
                        int status = response.getIntValue("status");
                        if (status == 200) {
                            JSONObject topicObject = response.getJSONObject("topic");
                            // A missing "topic" object is handled the same as blank content.
                            String content = topicObject == null ? null : topicObject.getString("topicContent");
                            if (StringUtil.isBlank(content)) {
                                txtNoData.setVisibility(View.VISIBLE);
                            } else {
                                // Worked example of the escaping below: content "50% #1" is loaded
                                // as "50%25 %231", which the WebView shows as "50% #1".
                                txtNoData.setVisibility(View.GONE);
                                // loadData reads the text as URL-escaped: '%' and '#' are escaped so they
                                // show as written.
                                webView.loadData(content.replace("%", "%25").replace("#", "%23"), "text/html; charset=UTF-8", null);
                            }
                        } else {
                            txtNoData.setVisibility(View.VISIBLE);
                            // AppUtil.getFormatMessage combines the status and the server's
                            // message into one toast text.
                            showToastText(AppUtil.getFormatMessage(status, response.getString("message")));
                        }
                    }

                    @Override
                    public void error(Throwable error) {
                        progressView.stop();
                        // A failed request shows both the no-data text and a toast built from the
                        // throwable.
                        txtNoData.setVisibility(View.VISIBLE);
                        showToastText(AppUtil.getResponseErrorMessage(error));
                    }
                });
    }
}
