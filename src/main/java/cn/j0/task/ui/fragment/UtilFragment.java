/*
 * Offers two buttons that each open a scanning screen, one through the hosting MainActivity and
 * one through BaseFragment.
 */
package cn.j0.task.ui.fragment;

import android.view.View;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.OnClick;
import cn.j0.task.ui.BaseFragment;
import cn.j0.task.ui.activity.CaptureActivity;
import cn.j0.task.ui.activity.MainActivity;
import cn.j0.task.ui.activity.scanner.ScannerActivity;

@ContentView(R.layout.fragment_util)
public class UtilFragment extends BaseFragment {

    public static final String TAG = "UtilFragment";

    @Override
    protected void initViewOnce(View rootView) {
    }

    @Override
    protected void initViewAlways(View rootView) {

    }

    @OnClick({R.id.txtSao, R.id.txtScanner})
    public void onViewClick(View view) {
        switch (view.getId()) {
            // Casting to MainActivity means this fragment must be hosted there for txtSao to work;
            // txtScanner uses the fragment's own gotoActivity.
            case R.id.txtSao:
                ((MainActivity) getActivity()).gotoActivity(CaptureActivity.class);
                break;
            case R.id.txtScanner:
                gotoActivity(ScannerActivity.class);
                break;
        }
    }
}
