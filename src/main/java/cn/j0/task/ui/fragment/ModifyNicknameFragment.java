/*
 * Lets the session user edit their nickname on a screen hosted by FragmentContainerActivity.
 * launch passes the current nickname as an argument, onViewCreated puts it into the ClearEditText,
 * and a Save menu item runs modifyNickname. A blank name only shows a toast, and an unchanged name
 * closes the screen. Any other name is sent to UserApi; on status 200 the user is updated in
 * memory and in Session, ModifyNickNameSuccess is fired through KVO with the new name, and the
 * screen closes.
 */
package cn.j0.task.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.UserApi;
import cn.j0.task.dao.bean.User;
import cn.j0.task.session.Session;
import cn.j0.task.ui.FragmentArgs;
import cn.j0.task.ui.FragmentContainerActivity;
import cn.j0.task.ui.widgets.common.ClearEditText;
import cn.j0.task.utils.AppUtil;
import cn.j0.task.utils.DialogUtil;
import cn.j0.task.utils.StringUtil;

import com.alibaba.fastjson.JSONObject;

public class ModifyNicknameFragment extends Fragment {
    /**
     * Argument key shared by launch, which writes the nickname, and onViewCreated, which reads it
     * back.
     */
    private static final String FRAGMENTARGS_KEY_NICK_NAME = "FRAGMENTARGS_KEY_NICK_NAME";

    /**
     * Current session user, read once in onCreate and changed in place after a successful save.
     */
    private User mUser;

    @Bind(R.id.edt_modify_nickname)
    ClearEditText mModifyNickname;

    /**
     * Starts the container activity with this fragment class and the nickname as its arguments,
     * which is how getArguments gets filled.
     */
    public static void launch(Activity from, String nickName) {
        FragmentArgs args = new FragmentArgs();
        args.add(FRAGMENTARGS_KEY_NICK_NAME, nickName);
        FragmentContainerActivity.launch(from, ModifyNicknameFragment.class, args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUser = Session.getInstance().getCurrentUser();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_modify_nickname, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            String nickName = getArguments().getString(FRAGMENTARGS_KEY_NICK_NAME);
            mModifyNickname.setText(nickName);
            // Puts the cursor after the text so that typing continues the existing name.
            mModifyNickname.setSelection(nickName.length());
        }
        FragmentContainerActivity activity = (FragmentContainerActivity) getActivity();
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setTitle(R.string.modify_nickname_title);
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_one_text, menu);
        // The shared one-item menu is relabelled Save here.
        menu.findItem(R.id.action_menu).setTitle(R.string.save);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.action_menu) {
            // Trimmed so that a name made only of spaces counts as blank and surrounding spaces
            // are not saved.
            final String name = mModifyNickname.getText().toString().trim();
            modifyNickname(name);
        }
        return super.onOptionsItemSelected(item);
    }

    private void modifyNickname(final String name) {
        if (StringUtil.isBlank(name)) {
            Toast.makeText(getActivity(), R.string.nickname_empty, Toast.LENGTH_SHORT).show();
        } else if (name.equals(mUser.getUserName())) {
            getActivity().finish();
        } else {
            // Both callbacks close this dialog, so every finished request dismisses it.
            DialogUtil.showLoadDialog(getActivity(), getString(R.string.loading_txt));
            UserApi.getInstance().modifyNickName(name, mUser.getUuid(), new FastJsonCallback(getActivity()) {

                @Override
                public void success(JSONObject jsonObject) {
                    DialogUtil.closeDialog();
                    int status = jsonObject.getIntValue("status");
                    if (status == 200) {
                        // The in-memory user gets the new name before Session.updateUser and
                        // before the KVO event is fired.
                        mUser.setUserName(name);
                        Session.getInstance().updateUser(mUser);
                        BaseApplication.getInstance().getKvo().fire("ModifyNickNameSuccess", name);
                        getActivity().finish();
                    } else {
                        Toast.makeText(getActivity(), AppUtil.getFormatMessage(status, jsonObject.getString("message")), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void error(Throwable error) {
                    // Only the dialog is closed; the screen stays open with the typed name, so
                    // Save can be pressed again.
                    DialogUtil.closeDialog();
                }
            });
        }
    }
}
