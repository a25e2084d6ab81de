/*
 * Lists the members of one class and filters them as the user types. preOnCreate takes the current
 * user and the "classId" extra, postOnCreate attaches an adapter with no data yet and starts a
 * GroupApi request, and the success callback reorders members into an admin section followed by a
 * plain member section before reloading the adapter. The EditText's TextWatcher then swaps the
 * adapter between the full sorted list and a filtered list matching the nickname or its pinyin.
 * Back, from the key or the toolbar, leaves with a zoom-out animation.
 */
package cn.j0.task.ui.activity.group;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.Member;
import cn.j0.task.dao.bean.User;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.adapter.GroupMemberAdapter;
import cn.j0.task.utils.AppUtil;
import cn.j0.task.utils.CommonUtil;
import cn.j0.task.utils.StringUtil;

import com.alibaba.fastjson.JSONObject;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_group_member)
public class SelectClassMemberActivity extends BaseActivity implements TextWatcher {

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;

    @ViewInject(R.id.listView)
    private ListView listView;

    @ViewInject(R.id.llytSearch)
    private LinearLayout llytSearch;

    @ViewInject(R.id.progress_pv_circular)
    private ProgressView progressView;

    @ViewInject(R.id.edtMemberName)
    private EditText edtMemberName;

    private User user;
    private String classId;
    /**
     * Full sorted member list; null until the request succeeds.
     */
    private List<Member> memberList;
    /**
     * Filter result, created on the first text change and cleared on later ones instead of being
     * reallocated.
     */
    private List<Member> selectList;
    private GroupMemberAdapter adapter;

    /**
     * Filled by sortGroup and handed to the adapter with setItemTitleCount for the section
     * headers.
     */
    private int adminCount;//群管理员数量
    private int memberCount;//成员数

    @Override
    protected void preOnCreate() {
        user = Session.getInstance().getCurrentUser();
        classId = getIntent().getStringExtra("classId");
    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        setAppSupportActionBar(toolbar, R.string.selectmember);
        // The home button shows a close icon and leaves through onOptionsItemSelected with the
        // zoom-out animation.
        toolbar.setNavigationIcon(R.drawable.ic_close);

        edtMemberName.addTextChangedListener(this);

        // memberList is still null at this point; rows arrive through reloadData once the request
        // returns.
        adapter = new GroupMemberAdapter(this, memberList, true);
        listView.setAdapter(adapter);

        asyncGetClassInfoList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                backtoActivity(R.anim.zoomout_center, R.anim.zoomout_bottom);
                return true;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 获取班级成员
     */
    private void asyncGetClassInfoList() {
        progressView.start();

        GroupApi.getInstance().getGroupInfo(user.getUuid(), classId, new FastJsonCallback(this) {

            @Override
            public void success(JSONObject response) {
                progressView.stop();

                // Only status 200 fills the list; any other status shows the server message
                // formatted by AppUtil.
                int status = response.getInteger("status");
                switch (status) {
                    case 200:
                        JSONObject object = (JSONObject) response.get("info");
                        memberList = Member.memberListFormJSONObject(object);
                        // A missing or empty member list leaves the search bar hidden and the
                        // adapter unchanged.
                        if (memberList != null && !memberList.isEmpty()) {

                            llytSearch.setVisibility(View.VISIBLE);

                            // Sorting must happen before setItemTitleCount because it is what
                            // produces the two counts.
                            memberList = sortGroup(memberList);

                            adapter.setItemTitleCount(adminCount, memberCount);
                            adapter.reloadData(memberList);
                        }
                        break;
                    default:
                        showToastText(AppUtil.getFormatMessage(status, response.getString("message")));
                        break;
                }
            }

            @Override
            public void error(Throwable error) {
                progressView.stop();

                showToastText(AppUtil.getResponseErrorMessage(error));
            }
        });
    }

    /**
     * 将成员分组(创建者/管理员、普通成员)
     *
     * @param list 原始班级数据的集合
     * @return List<Member> 分组后的数据集合
     */
    private List<Member> sortGroup(List<Member> list) {
        // Two passes keep the server order inside each section, e.g. [A plain, B admin, C creator]
        // becomes [B, C, A] with adminCount 2 and memberCount 1.
        List<Member> newList = new ArrayList<Member>();
        for (Member member : list) {
            // Creators count as admins; a member who is both is still added once.
            if (member.getIs_creator() == 1 || member.getIs_admin() == 1) {
                member.setTitle(getString(R.string.group_admin));
                newList.add(member);
                adminCount++;
            }
        }

        for (Member member : list) {
            // contains skips everyone already placed in the admin section.
            if (!newList.contains(member)) {
                member.setTitle(getString(R.string.members));
                newList.add(member);
                memberCount++;
            }
        }

        return newList;
    }

    /**
     * Hides the soft keyboard first, then leaves with the same animation as the toolbar close
     * button.
     */
    private void goBack() {
        CommonUtil.hideSoftKeyboard(this, edtMemberName);
        backtoActivity(R.anim.zoomout_center, R.anim.zoomout_bottom);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed here so it always goes through goBack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each change rebuilds the result from the full list instead of narrowing the previous
        // result, so deleting characters widens the match again.
        if (selectList == null) {
            selectList = new ArrayList<Member>();
        } else {
            selectList.clear();
        }

        String searchName = edtMemberName.getText().toString();
        if (!StringUtil.isEmpty(searchName)) {
            for (Member member : memberList) {
                // A substring test on the raw nickname or its pinyin form, so typed Latin letters
                // can match a Chinese nickname.
                if (member.getNick_name().indexOf(searchName) != -1
                        || AppUtil.getPingYin(member.getNick_name()).indexOf(searchName) != -1) {
                    selectList.add(member);
                }
            }
            adapter.reloadData(selectList);
        } else {
            // Empty text restores the full sorted list.
            adapter.reloadData(memberList);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

}
