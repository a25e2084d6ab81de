/*
 * Home screen: shows the current user's avatar, which opens the user info screen, and a
 * three-column grid of menu items read from the session. Items can be dragged to reorder through
 * an ItemTouchHelper wired to the adapter. A tap passes the item's action string to toNextView,
 * which picks the next screen. When the activity finishes, the adapter's current order is written
 * back to the session, so a reordered menu is kept. The back key asks for confirmation and exits
 * the whole app through BaseApplication.
 */
package cn.j0.task.ui.activity;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.View;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.dao.bean.HomeItem;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.activity.task.CreateTaskActivity;
import cn.j0.task.ui.adapter.HomeAdapter;
import cn.j0.task.ui.fragment.AdminTaskFragment;
import cn.j0.task.ui.fragment.ClassContainerFragment;
import cn.j0.task.ui.fragment.MyWrongBookFragment;
import cn.j0.task.ui.fragment.TaskFragment;
import cn.j0.task.ui.fragment.UserInfoFragment;
import cn.j0.task.ui.fragment.WeeklyFragment;
import cn.j0.task.ui.fragment.XClassFragment;
import cn.j0.task.ui.widgets.common.CircleImageView;
import cn.j0.task.ui.widgets.recyclerviewdraghelper.SimpleItemTouchHelperCallback;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cocosw.bottomsheet.BottomSheet;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Desc:  主页
 */
@ContentView(R.layout.activity_home)
public class HomeActivity extends BaseActivity {

    @ViewInject(R.id.img_avatar)
    private CircleImageView mImgAvatar;

    @ViewInject(R.id.recycler_view)
    private RecyclerView mRecyclerView;
    private HomeAdapter mHomeAdapter;
    private ItemTouchHelper mItemTouchHelper;


    private Session mSession;
    /**
     * Set in postOnCreate and cleared in onDestroy.
     */
    public static HomeActivity mInstance = null;


    @Override
    protected void preOnCreate() {
        mSession = Session.getInstance();
    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        mInstance = this;
        // Both image caches are emptied before loading, so the avatar is fetched fresh each time
        // the home screen is created and then cached again under the options below.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        // RGB_565 uses 2 bytes per pixel instead of 4, halving the avatar bitmap's memory.
        ImageLoader.getInstance().displayImage(mSession.getCurrentUser().getUserAvatar(), mImgAvatar, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build());
        mImgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoFragment.launch(HomeActivity.this);
            }
        });


        mRecyclerView.setHasFixedSize(true);
        mHomeAdapter = new HomeAdapter(this);
        mRecyclerView.setAdapter(mHomeAdapter);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));

        // The callback works on the adapter, so drag gestures move items within its list.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mHomeAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);

        mHomeAdapter.setOnItemClickListener(new HomeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes the adapter's current list, so after a drag a tap resolves to
                // the item now shown in that cell.
                toNextView(((HomeItem) mHomeAdapter.getMainItems().get(position)).getAction());
            }
        });

        // The list is replaced as a whole, so notifyDataSetChanged is needed for the grid to
        // redraw.
        mHomeAdapter.setMainItems(mSession.getMainMenuList());
        mHomeAdapter.notifyDataSetChanged();
    }


    /**
     * 跳转
     */
    private void toNextView(String action) {
        if ("cn.j0.j0task.action.MainItem.ArrangementWork".equals(action)) {
            // Work arrangement first asks for a task type in a bottom sheet built from a menu
            // resource.
            new BottomSheet.Builder(this).title(R.string.arrangement_work_menu_title)
                    .sheet(R.menu.menu_select_tasktype)
                    .listener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int position) {
                            // The value received is compared with menu item ids rather than
                            // indices; normal, word and read map to task types 1, 3 and 4.
                            switch (position) {
                                case R.id.normal:
                                    CreateTaskActivity.launch(HomeActivity.this, 1);
                                    break;
                                case R.id.word:
                                    CreateTaskActivity.launch(HomeActivity.this, 3);
                                    break;
                                case R.id.read:
                                    CreateTaskActivity.launch(HomeActivity.this, 4);
                                    break;
                            }
                        }
                    }).show();
        } else if ("cn.j0.j0task.action.MainItem.WorkList".equals(action)) {
            TaskFragment.launch(this);
        } else if ("cn.j0.j0task.action.MainItem.MyDoc".equals(action)) {
            // Documents and micro-courses share MyDocsActivity, chosen by data mode 1 or 2 and
            // opened in browse mode.
            MyDocsActivity.launch(this, 1,false);
        } else if ("cn.j0.j0task.action.MainItem.MyMirco".equals(action)) {
            MyDocsActivity.launch(this, 2,false);
        } else if ("cn.j0.j0task.action.MainItem.MyClass".equals(action)) {
            ClassContainerFragment.launch(this,false);
        } else if ("cn.j0.j0task.action.MainItem.Xclass".equals(action)) {
           XClassFragment.launch(this,null,null);
        } else if ("cn.j0.j0task.action.MainItem.MySchedule".equals(action)) {
            AdminTaskFragment.launch(this);
        } else if ("cn.j0.j0task.action.MainItem.MyWrong".equals(action)) {
          MyWrongBookFragment.launch(this);
        } else if ("cn.j0.j0task.action.MainItem.Scanner".equals(action)) {
            CaptureActivity.launch(this);
        } else if ("cn.j0.j0task.action.MainItem.MyWeekly".equals(action)) {
            WeeklyFragment.launch(this);
        } else {
            // An unrecognised action is shown as a toast with the raw action string.
            showToastText(action);
        }


    }

    @Override
    public void finish() {
        super.finish();
        // Saves the adapter's current list, including any drag reordering, to the session as the
        // new menu order.
        mSession.setMainMenuList(mHomeAdapter.getMainItems());
    }

    @Override
    protected void onDestroy() {
        // Clears only if the static reference still points to this instance, so a newer home
        // screen keeps its registration.
        if (mInstance == this) {
            mInstance = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back opens a confirm dialog; only the positive button exits, through
            // BaseApplication.exitApp.
            new MaterialDialog .Builder(this)
                    .content(R.string.exitapp)
                    .positiveText(R.string.alert_dialog_confirm)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                            ((BaseApplication) getApplication()).exitApp();
                        }
                    })
                    .show();


            // super.onKeyDown is skipped, so back gets no default handling and the activity stays
            // open while the dialog shows.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
