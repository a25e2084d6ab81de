/*
 * Shows the changelog text bundled with the app. onCreateView inflates the layout and fills the
 * text view with the whole raw resource, read as UTF-8. onViewCreated then sets the host's action
 * bar to show an up arrow and the update-record title. launch opens the fragment inside
 * FragmentContainerActivity without arguments.
 */
package cn.j0.task.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.j0.task.R;
import cn.j0.task.ui.FragmentContainerActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 更新记录：显示随应用发布的更新日志（res/raw/changelog.txt）。
 * 由 MainActivity 的抽屉菜单直接加入内容区，或通过 launch() 在 FragmentContainerActivity 中打开。
 */
public class ChangelogFragment extends Fragment {

    /**
     * Passes no arguments.
     */
    public static void launch(Activity from) {
        FragmentContainerActivity.launch(from, ChangelogFragment.class, null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_changelog, container, false);
        TextView txtChangelog = (TextView) fragmentView.findViewById(R.id.txtChangelog);
        txtChangelog.setText(readChangelog());
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host must be a FragmentContainerActivity for this cast to hold.
        FragmentContainerActivity activity = (FragmentContainerActivity) getActivity();
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setTitle(R.string.main_title_update_record);
    }

    /**
     * 读取 res/raw/changelog.txt（UTF-8）的全部内容
     */
    private String readChangelog() {
        InputStream in = null;
        try {
            in = getResources().openRawResource(R.raw.changelog);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 4 KB chunks, and writes only count bytes so a short final read adds only
            // the bytes it read.
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // Bytes are decoded only once all are read, so a multi-byte character split across two
            // chunks still decodes whole.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            // A read failure leaves the view with empty text rather than an error.
            return "";
        } finally {
            // Closed in finally on both the success and the failure path; a failure to close is
            // only logged.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
