/*
 * Shows a grid of actions for one class and sends each tap to a screen, a share sheet or a
 * confirm-then-request flow. onCreate reads the current user and the serialized class from the
 * arguments, and initViewOnce then builds the grid. Grid contents and click routing both depend on
 * the user's teacher flag: teachers get eleven cells, everyone else six. Positions in the two
 * lists overlap, so the click handler checks the role again. Leaving, dismissing or closing a
 * class asks for confirmation, calls GroupApi, fires an app-wide event, returns to MainActivity
 * and finishes the host activity.
 */
package cn.j0.task.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.User;
import cn.j0.task.dao.bean.clazz.Clazz;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseAdapter;
import cn.j0.task.ui.BaseFragment;
import cn.j0.task.ui.ViewHolder;
import cn.j0.task.ui.activity.MainActivity;
import cn.j0.task.ui.activity.ZxingActivity;
import cn.j0.task.ui.activity.group.ClassFileActivity;
import cn.j0.task.ui.activity.group.ClassMemberActivity;
import cn.j0.task.ui.activity.group.ClassXclassActivity;
import cn.j0.task.ui.activity.group.CreateClassSuccessActivity;
import cn.j0.task.ui.activity.rollandeval.CallTheRollActivity;
import cn.j0.task.ui.activity.rollandeval.EvalActivity;
import cn.j0.task.ui.activity.task.GroupTaskActivity;
import cn.j0.task.ui.widgets.CloseGroupDialog;
import cn.j0.task.utils.ImageUtil;
import cn.j0.task.utils.SDCardUtil;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The layout is bound through the ContentView annotation, and the ViewInject fields below are
 * filled from it before initViewOnce runs.
 */
@ContentView(R.layout.fragment_member_task)
public class ClassDetailFragment extends BaseFragment {

    /**
     * Disabled when info is true; otherwise it is passed as the payload of the RefreshClasses
     * event.
     */
    @ViewInject(R.id.refreshControl)
    private SwipeRefreshLayout refreshControl;

    @ViewInject(R.id.gridview)
    private GridView gridView;

    /**
     * Comes from the "group" argument or setGroup. Only gotoGroupFile checks it for null; every
     * other action reads it directly, so it must be set before any cell is tapped.
     */
    private Clazz group;


    /**
     * Read from the "info" argument, and false when there are no arguments; true switches
     * pull-to-refresh off.
     */
    private boolean info;

    /**
     * Captured once here, so the grid layout and the routing by position reflect the role at
     * creation time; the dialog callbacks read the session again on their own.
     */
    private User user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        user = Session.getInstance().getCurrentUser();

        // With no arguments, group stays null unless setGroup was called, and info stays false.
        Bundle bundle = getArguments();
        if (bundle != null) {
            group = (Clazz) bundle.getSerializable("group");
            info = bundle.getBoolean("info");
        }
    }

    @Override
    protected void initViewOnce(View view) {
        initGridView();
        if (info) {
            refreshControl.setEnabled(false);
        } else {
            refreshControl.setEnabled(true);
            int[] colors = getResources().getIntArray(R.array.google_colors);
            refreshControl.setColorSchemeColors(colors);
            // The refresh indicator ends 24dp from the top, converted to pixels by screen density;
            // at density 2.0 that is 48 pixels.
            refreshControl.setProgressViewOffset(false, 0, (int) TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
            refreshControl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Hands the layout to whoever observes RefreshClasses, because this fragment
                    // does no reloading itself.
                    BaseApplication.getInstance().getKvo().fire("RefreshClasses", refreshControl);
                }
            });
        }

    }

    /**
     * Nothing needs redoing each time the view is shown; all setup happens once in initViewOnce.
     */
    @Override
    protected void initViewAlways(View view) {
    }

    private void initGridView() {

        // imageRes and names are parallel arrays. They must have the same length and order, and
        // the order is the contract with the position checks in onItemClick.
        int[] imageRes;
        String[] names;
        if (user.isTeacher()) {
            imageRes = new int[]{R.drawable.ic_class_detail_homework, R.drawable.ic_class_detail_classroom,
                    R.drawable.ic_class_detail_doc, R.drawable.ic_class_detail_mocrosource,
                    R.drawable.ic_class_detail_student, R.drawable.ic_class_detail_roll,
                    R.drawable.ic_class_detail_eval, R.drawable.ic_class_detail_qrcode,
                    R.drawable.ic_class_detail_import_stu, R.drawable.ic_class_detail_share,
                    R.drawable.ic_class_detail_delete};

            names = new String[]{
                    getString(R.string.txt_logo),
                    getString(R.string.xclass_name2),
                    getString(R.string.class_docs_text),
                    getString(R.string.class_microscrouse_text),
                    getString(R.string.stu_text),
                    getString(R.string.call_the_roll),
                    getString(R.string.eval_sheet),
                    getString(R.string.QR_code_of_group),
                    getString(R.string.import_student),
                    getString(R.string.share),
                    getString(R.string.del_class)
            };
        } else {
            // The non-teacher list has six entries. Position 4 is share and position 5 is quit,
            // where the teacher list has members and roll call, hence the role checks at those
            // positions.
            imageRes = new int[]{R.drawable.ic_class_detail_homework, R.drawable.ic_class_detail_classroom,
                    R.drawable.ic_class_detail_doc, R.drawable.ic_class_detail_mocrosource,
                    R.drawable.ic_class_detail_share, R.drawable.ic_class_detail_delete};

            names = new String[]{
                    getString(R.string.txt_logo),
                    getString(R.string.xclass_name2),
                    getString(R.string.class_docs_text),
                    getString(R.string.class_microscrouse_text),
                    getString(R.string.share),
                    getString(R.string.group_tip_quit_title)
            };
        }

        // Loops over imageRes.length, so names must have at least as many entries or the loop
        // throws an index error.
        List<GridItem> list = new ArrayList<>(imageRes.length);
        for (int i = 0; i < imageRes.length; i++) {
            GridItem item = new GridItem(imageRes[i], names[i]);
            list.add(item);

        }

        // Each cell binds its icon and label from its GridItem; the row layout supplies the image
        // and text views.
        gridView.setAdapter(new BaseAdapter<GridItem>(getActivity(), list, R.layout.list_class_detail_item) {
            @Override
            public void convert(ViewHolder holder, GridItem gridItem) {
                holder.setImageResource(R.id.imgViewTag, gridItem.imageRes);
                holder.setText(R.id.txtName, gridItem.name);
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Routes by position, not by label. For example, a teacher tapping position 5
                // opens roll call, while a student tapping position 5 gets the quit dialog.
                if (position == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("group", group);
                    gotoActivity(GroupTaskActivity.class, bundle);
                } else if (position == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("group", group);
                    gotoActivity(ClassXclassActivity.class, bundle);
                } else if (position == 2) {
                    // Both document cells open ClassFileActivity and differ only in the type code:
                    // 13 here and 15 for position 3.
                    gotoGroupFile(13);
                } else if (position == 3) {
                    gotoGroupFile(15);
                } else if (position == 4) {
                    if (user.isTeacher()) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("group", group);
                        gotoActivity(ClassMemberActivity.class, bundle);
                    } else {
                        showShare();
                    }
                } else if (position == 5) {
                    if (user.isTeacher()) {
                        gotoRoll();
                    } else {
                        dismissOrExitGroup(false);
                    }

                } else if (position == 6) {
                    if (user.isTeacher()) {
                        gotoEval();
                    }

                } else if (position == 7) {
                    gotoQRCode();

                } else if (position == 8) {
                    gotoImportStu();
                } else if (position == 9) {
                    showShare();
                } else if (position == 10) {
                    // Teachers choose between dismissing and closing in CloseGroupDialog; others
                    // go straight to the quit confirmation.
                    if (user.isTeacher()) {
                        new CloseGroupDialog(getActivity()).setOnItemClickListener(new CloseGroupDialog.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view) {
                                switch (view.getId()) {
                                    case R.id.btnDismissGroup:
                                        // Passing true changes only the dialog wording and the
                                        // error text; the request sent is still quitGroup.
                                        dismissOrExitGroup(true);
                                        break;
                                    case R.id.btnCloseGroup:
                                        closeGroup();
                                        break;
                                }
                            }
                        });
                    } else {
                        dismissOrExitGroup(false);
                    }

                }
            }
        });
    }

    /**
     * Roll call needs only the class id, not the whole serialized class.
     */
    private void gotoRoll() {
        Bundle extras = new Bundle();
        extras.putString("classId", group.getClassId());
        gotoActivity(CallTheRollActivity.class, extras);
    }

    private void gotoEval() {
        Bundle extras = new Bundle();
        extras.putString("classId", group.getClassId());
        gotoActivity(EvalActivity.class, extras);
    }

    /**
     * Does nothing when no class is set, so a tap on a document cell is ignored instead of opening
     * an empty screen.
     */
    private void gotoGroupFile(int type) {
        if (group != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", type);
            bundle.putString("classId", group.getClassId());
            gotoActivity(ClassFileActivity.class, bundle);
        }
    }

    /**
     * The QR screen receives the whole class object, unlike the id-only launches.
     */
    private void gotoQRCode() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("group", group);
        gotoActivity(ZxingActivity.class, bundle);
    }

    /**
     * Student import reuses CreateClassSuccessActivity, keyed by class id.
     */
    private void gotoImportStu() {

        Bundle bundle = new Bundle();
        bundle.putString("classId", group.getClassId());
        gotoActivity(CreateClassSuccessActivity.class, bundle);
    }

    /**
     * The message is built from two string resources with an HTML invite anchor between them.
     * String.format fills in the class name and code, and Html.fromHtml turns the result into
     * plain text for the share sheet.
     */
    private void showShare() {
        String share = getString(R.string.group_add_member_share_txt1);
        String a = "<a href=\"http://www.classinvite.example/join/" + group.getClassCode() + "\">link</a>";
        share += a + getString(R.string.group_add_member_share_txt2);

        String url = "http://www.classinvite.example/join/" + group.getClassCode();
        // The logo is written to external storage only when the file is missing, so later shares
        // reuse the saved PNG.
        String filePath = SDCardUtil.getInstance(getActivity()).path("/ExampleCo/Task/") + "app_logo.png";
        if (!new File(filePath).exists()) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_j0task);
            ImageUtil.getInstance(getActivity()).savePicToSDCard(bitmap, Bitmap.CompressFormat.PNG, new File(filePath));
        }
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setNotification(R.drawable.ic_launcher_j0task, getString(R.string.app_name));
        oks.setTitle("来自示例课堂的邀请");
        oks.setTitleUrl(url);
        oks.setText(Html.fromHtml(String.format(share, group.getClassName(), group.getClassCode())).toString());
        oks.setImagePath(filePath);
        oks.setUrl(url);
        oks.setDialogMode();
        oks.show(getActivity());
    }

    /**
     * Confirms, then requests the close with the class id, 0 and the user's uuid. Success fires
     * CloseGroupSuccess and returns to MainActivity with a slide animation; failure only shows a
     * toast and leaves the screen in place.
     */
    private void closeGroup() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.group_tip_colse_title)
                .content(R.string.close_group_hiht)
                .positiveText(R.string.group_tip_close_btn_ok)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The loading dialog opens before the request, and both callbacks close it
                        // so it is never left showing.
                        showLoadingDialog();
                        User user = Session.getInstance().getCurrentUser();
                        GroupApi.getInstance().closeGroup(group.getClassId(), 0, user.getUuid(), new FastJsonCallback(getActivity()) {
                            @Override
                            public void success(JSONObject response) {
                                closeLoadingDialog();
                                BaseApplication.getInstance().getKvo().fire("CloseGroupSuccess");
                                gotoActivity(MainActivity.class, R.anim.activity_enter_from_left, R.anim.activity_exit_to_right);
                                // The host activity is finished after MainActivity is started, so
                                // back navigation does not return to this deleted class.
                                getActivity().finish();
                            }

                            @Override
                            public void error(Throwable error) {
                                closeLoadingDialog();
                                showToastText(R.string.group_tip_delete_error);
                            }
                        });
                    }
                }).show();
    }

    /**
     * isCreate selects dismiss or quit wording for the title, body, button and error toast. Both
     * paths call quitGroup and fire DeleteGroupSuccess on success.
     */
    private void dismissOrExitGroup(final boolean isCreate) {
        new MaterialDialog.Builder(getActivity())
                .title(isCreate ? R.string.group_tip_delete_title : R.string.group_tip_quit_title)
                .content(isCreate ? R.string.dismiss_group_hiht : R.string.exit_group_hiht)
                .positiveText(isCreate ? R.string.group_tip_delete_btn_ok : R.string.group_tip_quit_btn_ok)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        showLoadingDialog();
                        User user = Session.getInstance().getCurrentUser();
                        GroupApi.getInstance().quitGroup(user.getUuid(), group.getClassId(), new FastJsonCallback(getActivity()) {
                            @Override
                            public void success(JSONObject response) {
                                closeLoadingDialog();
                                BaseApplication.getInstance().getKvo().fire("DeleteGroupSuccess");
                                gotoActivity(MainActivity.class, R.anim.activity_enter_from_left, R.anim.activity_exit_to_right);
                                getActivity().finish();
                            }

                            @Override
                            public void error(Throwable error) {
                                closeLoadingDialog();
                                showToastText(isCreate ? R.string.group_tip_delete_error : R.string.group_tip_quit_error);
                            }
                        });
                    }
                }).show();
    }

    /**
     * An alternative to the "group" argument. If onCreate later finds an arguments bundle, it
     * overwrites this value with the bundle's entry, even when that entry is null.
     */
    public void setGroup(Clazz group) {
        this.group = group;
    }

    /**
     * One grid cell: the drawable id and the label shown beneath it, created in initGridView and
     * read by the adapter's convert.
     */
    private class GridItem {

        int imageRes;

        String name;

        public GridItem(int imageRes, String name) {
            this.imageRes = imageRes;
            this.name = name;
        }

    }
}
