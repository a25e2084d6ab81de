/*
 * Splits groups into those the user created (isCreator 1) and those they joined, and presents them
 * as sectioned rows. It uses two sections with headers when both kinds exist, and otherwise one
 * section holding whichever list is non-empty. reloadData replaces the data, re-sorts, then
 * refreshes the base adapter, so the counts and bindings below read the current split. Headers use
 * a plain view and rows a ripple-wrapped group item, both held by GroupViewHolder.
 */
package cn.j0.task.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.j0.task.R;
import cn.j0.task.dao.bean.Group;
import cn.j0.task.ui.widgets.MaterialRippleLayout;

import java.util.ArrayList;
import java.util.List;

public class GroupAdapter extends SectionRecyclerViewAdapter<GroupViewHolder> {
    private final Context mContext;
    private List<Group> dataList;
    /**
     * Initialized at declaration so both lists exist before the constructor's reloadData call
     * clears and refills them.
     */
    private List<Group> myGroupList = new ArrayList<>();
    private List<Group> joinedGroupList = new ArrayList<>();
    private final LayoutInflater inflater;

    public GroupAdapter(Context context, List<Group> groupList) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        reloadData(groupList);
    }

    private void sortGroup(List<Group> groupList) {
        myGroupList.clear();
        joinedGroupList.clear();
        // Input order is kept within each list; the list passed in must not be null.
        for (Group group : groupList) {
            if (group.getIsCreator() == 1) {
                myGroupList.add(group);
            } else {
                joinedGroupList.add(group);
            }
        }
    }

    public void reloadData(List<Group> list) {
        this.dataList = list;
        sortGroup(dataList);
        // The split must happen before the base refresh so that the refresh sees the new section
        // and row counts.
        super.reloadData();
    }

    @Override
    public GroupViewHolder viewHolderForSectionHeader(ViewGroup parent) {
        View header = inflater.inflate(R.layout.group_header_item, parent, false);
        GroupViewHolder holder = new GroupViewHolder(header, true);
        return holder;
    }

    @Override
    public GroupViewHolder viewHolderForRow(ViewGroup parent) {
        View view = MaterialRippleLayout.on(inflater.inflate(R.layout.list_group_item, parent, false))
                .rippleOverlay(true)
                .rippleAlpha(0.2f)
                .rippleColor(0xFF585858)
                .rippleHover(true)
                .create();
        GroupViewHolder holder = new GroupViewHolder(view, false);
        return holder;
    }

    @Override
    public void bindSectionHeader(GroupViewHolder viewHolder, int section) {
        if (numberOfSectionsInListView() == 2) {
            if (section == 0) {
                viewHolder.bindItem(mContext.getString(R.string.main_title_my_group));
            } else if (section == 1) {
                viewHolder.bindItem(mContext.getString(R.string.joinedgroups));
            }
        } else {
            // With one section, the title follows whichever list has items; if both are empty, the
            // joined-groups title is used.
            if (myGroupList.size() > 0) {
                viewHolder.bindItem(mContext.getString(R.string.main_title_my_group));
            } else {
                viewHolder.bindItem(mContext.getString(R.string.joinedgroups));
            }
        }

    }

    @Override
    public void bindView(GroupViewHolder viewHolder, int position) {
        // position indexes created groups first, then joined ones: with 3 created and 2 joined,
        // position 4 maps to joinedGroupList.get(1).
        viewHolder.bindItem(position < myGroupList.size() ? myGroupList.get(position)
                : joinedGroupList.get(position - myGroupList.size()));
    }

    @Override
    public int numberOfSectionsInListView() {
        return myGroupList.size() > 0 && joinedGroupList.size() > 0 ? 2 : 1;
    }

    @Override
    public int numberOfRowsInSection(int section) {
        if (numberOfSectionsInListView() == 2) {
            return section == 0 ? myGroupList.size() : joinedGroupList.size();
        } else {
            // When both lists are empty this returns the joined list's size, 0.
            if (myGroupList.size() > 0) {
                return myGroupList.size();
            } else {
                return joinedGroupList.size();
            }
        }
    }

}
