/*
 * Lists the classes returned by GroupApi.getUnusedGroups for the current user and lets the user
 * pick one and recover it from the toolbar menu. postOnCreate starts the request; on success
 * initListView builds an adapter whose rows show a check image for the selected class. Tapping a
 * row stores its id in targetClassId and redraws the list, and the menu item calls closeGroup with
 * 1 for that id. On success the matching class is fired through the application's Kvo, removed
 * from the list, and the selection is cleared.
 */
package cn.j0.task.ui.activity.group;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.User;
import cn.j0.task.dao.bean.clazz.Clazz;
import cn.j0.task.dao.bean.clazz.ClazzListResponse;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.BaseAdapter;
import cn.j0.task.ui.ViewHolder;
import cn.j0.task.utils.AppUtil;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.List;

/**
 * 未结束的班级
 */
@ContentView(R.layout.activity_group_file)
public class UnusedClassActivity extends BaseActivity {

	/**
	 * Starts this screen from any activity; no extras are needed because the user comes from the
	 * Session.
	 */
	public static void launch(Activity act){
		act.startActivity(new Intent(act,UnusedClassActivity.class));
	}
    @ViewInject(R.id.toolbar)private Toolbar toolbar;
    @ViewInject(R.id.listView)private ListView listView;
    @ViewInject(R.id.progress_pv_circular)private ProgressView progressView;

    private User user;
    /**
     * Built in initListView, so it is null until the list request succeeds.
     */
    private BaseAdapter adapter;
    private List<Clazz> groupList;

    /**
     * Id of the tapped row; null or empty means nothing is selected and recoverGroup only shows a
     * toast.
     */
    private String targetClassId;

    @Override
    protected void preOnCreate() {
        user = Session.getInstance().getCurrentUser();
    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        setAppSupportActionBar(toolbar, R.string.group_close_my_title_bar_txt);

        asyncGetUnusedGroup();
    }

    private void asyncGetUnusedGroup() {
        progressView.start();
        GroupApi.getInstance().getUnusedGroups(user.getUuid(), new FastJsonCallback(this) {
            @Override
            public void success(JSONObject jsonObject) {
                progressView.stop();
                ClazzListResponse response = ClazzListResponse.getClassesResponseFromJsonObject(jsonObject);
                // A non-200 status shows the server message and leaves the list without an
                // adapter.
                if (response.getStatus() == 200) {
                    // 没有已关闭的班级时列表为空
                    groupList = response.getClazzs() != null ? response.getClazzs() : new ArrayList<Clazz>();
                    initListView();
                } else {
                    showToastText(AppUtil.getFormatMessage(response.getStatus(), response.getMessage()));
                }
            }

            @Override
            public void error(Throwable error) {
                progressView.stop();
                showToastText(AppUtil.getResponseErrorMessage(error));
            }
        });
    }

    private void initListView() {
        // The adapter is bound to groupList itself, so removing a class from groupList and
        // notifying redraws the rows.
        listView.setAdapter(adapter = new BaseAdapter<Clazz>(this, groupList, R.layout.list_group_item) {

            @Override
            public void convert(ViewHolder helper, Clazz group) {

                helper.setText(R.id.txtGroupName, group.getClassName());
                helper.setText(R.id.txtGroupCode, "@" +group.getClassCode());

                // Each row builds its own cached RGB_565 options for the cover image.
                ImageLoader.getInstance().displayImage(group.getClassCover(),
                        (ImageView) helper.getView(R.id.imgViewGroupCover),
                        new DisplayImageOptions.Builder()
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .bitmapConfig(Bitmap.Config.RGB_565)
                                .build());

                ImageView imgViewSelect = (ImageView) helper.getView(R.id.imgViewSelect);
                // Both branches set visibility because list rows are reused for different classes.
                if (group.getClassId() == targetClassId) {
                    imgViewSelect.setVisibility(View.VISIBLE);
                } else {
                    imgViewSelect.setVisibility(View.GONE);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Selecting only records the id; notifyDataSetChanged redraws so the check image
                // moves to the new row.
                targetClassId = groupList.get(position).getClassId();
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_one_text, menu);

        // The shared one-item menu layout is retitled with the recover text.
        MenuItem item = menu.getItem(0);
        item.setTitle(getString(R.string.group_recover_txt));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                backtoActivity();
                return true;
            case R.id.action_menu:
                recoverGroup();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 恢复群组
     */
    private void recoverGroup() {
        // Refuses to call the API before a row has been picked.
        if (TextUtils.isEmpty(targetClassId)) {
            showToastText(R.string.group_empty);
        } else {
            showLoadingDialog();

            // Same endpoint GroupDetailActivity uses to close a class, here with 1 as the second
            // argument.
            GroupApi.getInstance().closeGroup(targetClassId, 1, user.getUuid(), new FastJsonCallback(this) {

                @Override
                public void success(JSONObject response) {
                    closeLoadingDialog();

                    // Finds the selected class, fires RecoverGroupSuccess with it as payload,
                    // removes it and clears the selection; the break leaves the loop right after
                    // removal, so iteration never continues over the list it just modified.
                    for (Clazz group : groupList) {
                        if (group.getClassId() == targetClassId) {
                            BaseApplication.getInstance().getKvo().fire("RecoverGroupSuccess", group);
                            groupList.remove(group);
                            adapter.notifyDataSetChanged();
                            targetClassId = "";
                            showToastText(R.string.group_recover_success_txt);
                            break;
                        }
                    }
                }

                @Override
                public void error(Throwable error) {
                    closeLoadingDialog();

                    // On failure the selection and list stay as they were, so the user can try
                    // again.
                    showToastText(error.getMessage());
                }
            });
        }
    }
}
