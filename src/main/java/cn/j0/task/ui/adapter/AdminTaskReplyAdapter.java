/*
 * Feeds a sectioned grid with members from two lists, checked and unchecked. The lists are stored
 * as given and also joined, checked first, into dataList. Section counts and headers come from the
 * two lists, while rows are read from the joined list by position. A section exists only for a
 * non-empty list, so there are two sections when both lists have members and one otherwise.
 * reloadData has to run whenever the lists change, because it rebuilds the joined list before the
 * base adapter reloads.
 */
package cn.j0.task.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cn.j0.task.R;
import cn.j0.task.dao.bean.task.Check;
import cn.j0.task.ui.widgets.MaterialRippleLayout;
import cn.j0.task.ui.widgets.SectionLayout.SectionViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class AdminTaskReplyAdapter extends SectionViewAdapter<AdminReplyViewHolder> {

    private List<Check> checkList = new ArrayList<>();
    private List<Check> uncheckList = new ArrayList<>();
    private List<Check> dataList = new ArrayList<>();
    private final Context mContext;
    private final LayoutInflater inflater;

    public AdminTaskReplyAdapter(Context context, List<Check> checkList, List<Check> uncheckList) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        //调整Item布局方式
        setMode(1);
        setColumnWidth(context.getResources().getDimensionPixelSize(R.dimen.grid_column_width));
        setNumColumns(-1);
        // Goes through the public reload path so the joined list exists before the first layout.
        reloadData(checkList, uncheckList);
    }

    public void reloadData(List<Check> checkList, List<Check> uncheckList) {
        this.checkList = checkList;
        this.uncheckList = uncheckList;
        if (!dataList.isEmpty())
            dataList.clear();
        if (checkList != null && !checkList.isEmpty())
            dataList.addAll(checkList);
        if (uncheckList != null && !uncheckList.isEmpty())
            dataList.addAll(uncheckList);
        // Called last because the base adapter re-reads section and row counts, and those depend
        // on the fields and the dataList just rebuilt.
        super.reloadData();
    }

    @Override
    public AdminReplyViewHolder viewHolderForSectionHeader(ViewGroup parent) {
        return new AdminReplyViewHolder(inflater.inflate(R.layout.group_header_item, parent, false), true);
    }

    @Override
    public AdminReplyViewHolder viewHolderForRow(ViewGroup parent) {
        return new AdminReplyViewHolder(MaterialRippleLayout.on(inflater.inflate(R.layout.list_admin_reply_item, parent, false))
                .rippleOverlay(true)
                .rippleAlpha(0.2f)
                .rippleColor(0xff585858)
                .rippleHover(true)
                .create(), false);
    }

    @Override
    public void bindSectionHeader(AdminReplyViewHolder viewHolder, int position) {
        // With two sections the position picks the title. With one section the title names
        // whichever list is non-empty, so 0 checked and 4 unchecked gives the no_commited title.
        if (numberOfSectionsInListView() == 2) {
            if (position == 0)
                viewHolder.bindHeader(mContext.getString(R.string.commited));
            else if (position == 1)
                viewHolder.bindHeader(mContext.getString(R.string.no_commited));
        } else {
            if (checkList.size() > 0)
                viewHolder.bindHeader(mContext.getString(R.string.commited));
            else
                viewHolder.bindHeader(mContext.getString(R.string.no_commited));
        }
    }

    @Override
    public void bindView(AdminReplyViewHolder viewHolder, int position) {
        // position indexes the joined dataList. Rows before checkList.size() come from checkList
        // and get true. Example: 3 checked and 2 unchecked gives true for positions 0 to 2.
        viewHolder.bindRow(dataList.get(position), position < checkList.size());
    }

    @Override
    public int numberOfSectionsInListView() {
        if (checkList == null) {}
        // Example: 3 checked and 2 unchecked gives 2 sections, while 3 and 0 gives 1. When both
        // lists are empty it still returns 1, and numberOfRowsInSection then reports 0 rows.
        return checkList.size() > 0 && uncheckList.size() > 0 ? 2 : 1;
    }

    @Override
    public int numberOfRowsInSection(int section) {
        if (numberOfSectionsInListView() == 2) {
            return (section == 0 ? checkList.size() : uncheckList.size());
        } else {
            return (checkList.size() > 0 ? checkList.size() : uncheckList.size());
        }
    }
}
