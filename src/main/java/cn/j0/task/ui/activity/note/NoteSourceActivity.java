/*
 * Loads the current user's wrong-question statistics grouped by reason and shows each reason as a
 * tag with its question count. postOnCreate starts the request. On success the parsed list is
 * stored and updateView hands it to a TagAdapter, whose tags open NoteListActivity filtered to
 * that reason. The navigation button leaves with zoom-out animations.
 */
package cn.j0.task.ui.activity.note;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.wrong.SysReason;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.widgets.common.FlowLayout;
import cn.j0.task.ui.widgets.common.TagAdapter;
import cn.j0.task.ui.widgets.common.TagFlowLayout;
import cn.j0.task.utils.AppUtil;

import com.alibaba.fastjson.JSONObject;
import com.rey.material.widget.ProgressView;

import java.util.List;

/**
 *     错题来源
 */
@ContentView(R.layout.activity_note_source)
public class NoteSourceActivity extends BaseActivity
{
    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(R.id.tfytNoteSource)
    private TagFlowLayout tfytNoteSource;
    @ViewInject(R.id.progress_pv_circular)
    private ProgressView progressView;

    private LayoutInflater mInflater;
    /**
     * Filled from the statistics response before updateView builds the adapter from it.
     */
    private List<SysReason> sysReasons;

    @Override
    protected void preOnCreate()
    {
        // Created before the views exist so updateView can inflate each tag with it.
        mInflater = LayoutInflater.from(this);
    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState)
    {
        setAppSupportActionBar(toolbar, getString(R.string.wrong_statistics_text));
        // Replaces the back arrow with a close icon; pressing it goes through
        // onOptionsItemSelected as android.R.id.home.
        toolbar.setNavigationIcon(R.drawable.ic_close);
        asyncGetStatByNoteSource();//获取错题来源统计
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // 点击导航键
        if (id == android.R.id.home)
        {
            // Leaves with zoom-out animations to match the close icon.
            backtoActivity(R.anim.zoomout_center, R.anim.zoomout_bottom);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * @desc 获取错题来源统计
     */
    private void asyncGetStatByNoteSource()
    {
        // The progress stops in both the success and the error callback.
        progressView.start();
        GroupApi.getInstance().getStatByNotesource(Session.getInstance().getCurrentUser().getUuid(),
                new FastJsonCallback(this)
                {
                    @Override
                    public void success(JSONObject response)
                    {
                        progressView.stop();
                        int status = response.getInteger("status");
                        if (status == 200)
                        {
                            // Parsed from the result array; a non-200 status keeps the previous
                            // list and only shows the message.
                            sysReasons = SysReason.getStatByNotesource(response.getJSONArray("result"));
                            updateView();
                        }
                        else
                        {
                            showToastText(AppUtil.getFormatMessage(status, response.getString("message")));
                        }
                    }

                    @Override
                    public void error(Throwable error)
                    {
                        progressView.stop();
                        showToastText(AppUtil.getResponseErrorMessage(error));
                    }
                });
    }

    /**
     * @desc 更新控件
     */
    private void updateView()
    {
        // A new adapter is set on each call, so the tags follow the latest response.
        tfytNoteSource.setAdapter(new TagAdapter<SysReason>(sysReasons)
        {

            @Override
            public View getView(FlowLayout parent, final int position, final SysReason s)
            {
                // Inflated with the flow layout as parent but not attached, so the tag layout's
                // own parameters apply and the adapter returns the view for the layout to add.
                TextView tv = (TextView)mInflater.inflate(R.layout.view_wrong_tag_item, tfytNoteSource,
                        false);
                // A reason named X with an exam count of 3 shows as "X(3题)".
                tv.setText(s.getSysReasonName() + "(" + s.getExamCount() + "题)");
                tv.setBackgroundResource(R.drawable.wrong_tag_bg);
                // Opaque white text on the tag background.
                tv.setTextColor(0xFFFFFFFF);
                // 点击事件
                tv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The reason name becomes the list's toolbar title; sysReasonId and
                        // isSysReasonEnter set the list's reason filter and request mode when it
                        // starts.
                        Bundle bundle = new Bundle();
                        bundle.putString("name", s.getSysReasonName());
                        bundle.putString("sysReasonId", s.getSysReasonId());
                        bundle.putBoolean("isSysReasonEnter", true);
                        gotoActivity(NoteListActivity.class, bundle);
                    }
                });
                return tv;
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        backtoActivity(R.anim.zoomout_center, R.anim.zoomout_bottom);
    }
}
