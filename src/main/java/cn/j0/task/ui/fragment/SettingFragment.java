/*
 * Handles taps on the settings screen: opening the unused-class list, checking for an update, and
 * clearing cached images along with the app's folder on external storage. The update check casts
 * the host to MainActivity and runs only when the device is online.
 */
package cn.j0.task.ui.fragment;

import android.view.View;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.OnClick;
import cn.j0.task.ui.BaseFragment;
import cn.j0.task.ui.activity.MainActivity;
import cn.j0.task.ui.activity.group.UnusedClassActivity;
import cn.j0.task.utils.CommonUtil;
import cn.j0.task.utils.FileUtil;
import cn.j0.task.utils.SDCardUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

@ContentView(R.layout.fragment_setting)
public class SettingFragment extends BaseFragment {
    public static final String TAG = "SettingFragment";

    @Override
    protected void initViewOnce(View view) {

    }

    @Override
    protected void initViewAlways(View view) {

    }

    @OnClick({R.id.txtCloseClass, R.id.txtCheck, R.id.txtClear, R.id.txtFeedBack})
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.txtCloseClass:
                gotoActivity(UnusedClassActivity.class);
                break;
            case R.id.txtCheck:
                // Offline taps do nothing; online, the version check runs with true and the
                // crash-log check follows it.
                if (CommonUtil.isOnline(getActivity())) {
                    ((MainActivity) getActivity()).checkLastVersion(true);
                    ((MainActivity) getActivity()).checkCrashLog();
                }
                break;
            case R.id.txtClear:
                ImageLoader.getInstance().clearMemoryCache();
                ImageLoader.getInstance().clearDiskCache();
                // The image caches are cleared either way, but the success toast appears only when
                // cleanUpDir reports success for the folder.
                if (FileUtil.cleanUpDir(new File(SDCardUtil.getInstance(getActivity()).path("/J0/Task/")))) {
                    showToastText(R.string.clear_success);
                }
                break;
            default:
                break;
        }
    }
}
