/*
 * Loads one class's members through GroupApi.getGroupInfo and shows them through
 * GroupMemberAdapter: creator first, then admins, then ordinary members. The class comes from the
 * "group" argument, so initViewOnce needs arguments holding a Clazz. A touch listener clears the
 * adapter's long-pressed row whenever a new touch starts.
 */
package cn.j0.task.ui.fragment;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.Member;
import cn.j0.task.dao.bean.User;
import cn.j0.task.dao.bean.clazz.Clazz;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseFragment;
import cn.j0.task.ui.adapter.GroupMemberAdapter;
import cn.j0.task.utils.AppUtil;

import com.alibaba.fastjson.JSONObject;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.fragment_group_member)
public class GroupMemberFragment extends BaseFragment {

    @ViewInject(R.id.listView)
    private ListView listView;

    @ViewInject(R.id.progress_pv_circular)
    private ProgressView progressView;

    private Clazz group;

    private List<Member> memberList;

    private GroupMemberAdapter adapter;

    private User user;


    @Override
    protected void initViewOnce(View view) {
        this.group = (Clazz) this.getArguments().get("group");
        this.user = Session.getInstance().getCurrentUser();
        // memberList is still null here. The adapter gets the fetched list later through
        // reloadData.
        this.adapter = new GroupMemberAdapter(this.getActivity(), this.memberList, false);
        listView.setAdapter(adapter);
        adapter.setClassId(this.group.getClassId());
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // -1 means no row is long-pressed. Returning false leaves the touch to the
                // ListView, so scrolling and clicks still work.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (adapter.getLongClickPosition() != -1) {
                        adapter.setLongClickPosition(-1);
                    }
                }
                return false;
            }
        });
        asyncGetGroupMemberList();
    }

    @Override
    protected void initViewAlways(View view) {

    }


    private void asyncGetGroupMemberList() {
        this.progressView.start();
        GroupApi.getInstance().getGroupInfo(this.user.getUuid(), this.group.getClassId(),
                new FastJsonCallback(this.getActivity()) {
                    @Override
                    public void success(JSONObject jo) {
                        progressView.stop();
                        // getInteger returns an Integer. Unboxing it to int throws if "status" is
                        // missing from the response.
                        int status = jo.getInteger("status");
                        if (status == 200) { // 调用接口成功
                            JSONObject jb = (JSONObject) jo.get("info");
                            memberList = Member.memberListFormJSONObject(jb);
                            // A null or empty member list leaves the adapter unchanged and shows
                            // no message.
                            if (memberList != null && !memberList.isEmpty()) {
                                memberList = sortGroup(memberList);
                                // The section counts come from the Clazz argument, not from the
                                // fetched list, so the two can differ.
                                adapter.setItemTitleCount(group.getNumTch(), group.getNumStu());
                                adapter.reloadData(memberList);
                            }
                        } else {
                            showToastText(AppUtil.getFormatMessage(status, jo.getString("message")));
                        }
                    }

                    @Override
                    public void error(Throwable t) {
                        progressView.stop();
                        showToastText(AppUtil.getResponseErrorMessage(t));
                    }
                }
        );
    }


    /**
     * Three passes build a new list, and each pass keeps the input order. Pass one takes members
     * who are both creator and admin, pass two takes admins who are not creators, and pass three
     * takes everyone not yet added. For example, [M, A, C], where C is creator and admin and A is
     * admin, becomes [C, A, M]. A creator whose is_admin is not 1 lands among the members.
     * contains relies on Member.equals.
     */
    private List<Member> sortGroup(List<Member> list) {
        List<Member> memberList = new ArrayList<>();
        // 创建者排最前
        for (Member member : list) {
            if (member.getIs_creator() == 1 && member.getIs_admin() == 1) {
                member.setTitle(getString(R.string.group_admin));
                memberList.add(member);
            }
        }
        // 管理员
        for (Member member : list) {
            if (member.getIs_admin() == 1 && member.getIs_creator() != 1) {
                member.setTitle(getString(R.string.group_admin));
                memberList.add(member);
            }
        }
        // 成员
        for (Member member : list) {
            if (!memberList.contains(member)) {
                member.setTitle(getString(R.string.members));
                memberList.add(member);
            }
        }
        return memberList;
    }

}
