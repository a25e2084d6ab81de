/*
 * Shows the current user's classes in a pull-to-refresh list. In selection mode a tap hands the
 * chosen class back and closes the activity; otherwise it opens ClassDetailActivity. initViewOnce
 * builds one list that the fragment keeps and the adapter reads. It then fires "RefreshClasses"
 * through the application's Kvo, passing the refresh control. Data arrives through setGroupList,
 * which refills that same list in place.
 */
package cn.j0.task.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.dao.bean.User;
import cn.j0.task.dao.bean.clazz.Clazz;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseAdapter;
import cn.j0.task.ui.BaseFragment;
import cn.j0.task.ui.ViewHolder;
import cn.j0.task.ui.activity.group.ClassDetailActivity;
import cn.j0.task.ui.widgets.common.CircleImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.fragment_group)
public class GroupFragment extends BaseFragment {

    @ViewInject(R.id.listView)
    private ListView listView;

    @ViewInject(R.id.refreshControl)
    private SwipeRefreshLayout refreshControl;

    private LayoutInflater inflater;

    private DisplayImageOptions options;

    private List<Clazz> groupList;

    private BaseAdapter adapter;

    private User user;

    /**
     * True only when the arguments carry "FRAGMENTARGS_KEY_IS_SELECT" as true, and false when
     * there are no arguments. It decides what a row tap does.
     */
    private boolean isSelect;

    // 加载数据
    @Override
    protected void initViewOnce(View view) {
        // 获取是否是选择班级视图
        if (this.getArguments() != null) {
            isSelect = this.getArguments().getBoolean("FRAGMENTARGS_KEY_IS_SELECT");
        }
        this.user = Session.getInstance().getCurrentUser();
        this.inflater = LayoutInflater.from(this.getActivity());
        // Created once and never reassigned. The adapter is built on this list, so setGroupList
        // changes its contents instead of replacing it.
        this.groupList = new ArrayList<>();
        // Images are cached in memory and on disk. They are decoded as RGB_565, which takes 2
        // bytes per pixel instead of 4 and drops alpha.
        this.options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        this.adapter = new BaseAdapter<Clazz>(this.getActivity(), this.groupList, R.layout.list_group_item) {
            @Override
            public void convert(ViewHolder helper, Clazz item) {
                helper.setText(R.id.txtGroupName, item.getClassName());
                helper.setText(R.id.txtGroupCode, String.format(getString(R.string.class_code_text), item.getClassCode()));
                // The people count is students plus teachers.
                helper.setText(R.id.txtClassNum, String.format(getString(R.string.class_perple_num_text), item.getNumStu() + item.getNumTch()));
                String createTime = item.getCreateDate();
                // The year is cut from characters 0-3, the month from 5-6 and the day from 8-9 of
                // a yyyy-MM-dd style string. A string shorter than 10 characters makes substring
                // throw StringIndexOutOfBoundsException.
                helper.setText(R.id.txtCreateDatetime,
                        createTime.substring(0, 4) + "年" + createTime.substring(5, 7) + "月" + createTime.substring(8, 10) + "日");
                ImageLoader.getInstance().displayImage(item.getClassCover(),
                        (CircleImageView) helper.getView(R.id.imgViewGroupCover), options);
            }
        };
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isSelect) { // 选择班级
                    // The list has no header or footer, so position indexes groupList directly.
                    BaseApplication.getInstance().getKvo().fire("SelectClassSuccess", groupList.get(position));
                    getActivity().finish();
                } else { // 查看班级信息
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("group", (Serializable) groupList.get(position));
                    gotoActivity(ClassDetailActivity.class, bundle);
                }
            }
        });
        int[] colors = getResources().getIntArray(R.array.google_colors);
        refreshControl.setColorSchemeColors(colors);
        // The spinner comes to rest 24dp from the top, converted with the screen density; at
        // density 2.0 that is 48 px.
        refreshControl.setProgressViewOffset(false, 0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        refreshControl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                BaseApplication.getInstance().getKvo().fire("RefreshClasses", refreshControl);
            }
        });
        // The first load uses the same event as a manual pull, so one handler serves both.
        BaseApplication.getInstance().getKvo().fire("RefreshClasses", refreshControl);
    }

    @Override
    protected void initViewAlways(View view) {

    }

    /**
     * Passing null makes addAll throw. Clearing is skipped when the list is already empty, which
     * gives the same result.
     */
    public void setGroupList(List<Clazz> list) {
        if (!this.groupList.isEmpty()) {
            this.groupList.clear();
        }
        this.groupList.addAll(list);
        adapter.reloadData(this.groupList);
    }

}
