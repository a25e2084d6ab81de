/*
 * Lists Task objects in a ListView, with each row showing the content, class name and a formatted
 * assign date. When showTitle is set, a row's title is shown only where it begins a run of equal
 * titles, which groups the tasks under headings. One row can be highlighted through
 * setSelectPosition, which stores the index and redraws the list. Each newly inflated row is
 * wrapped in a ripple layout before its ViewHolder is attached.
 */
package cn.j0.task.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.j0.task.R;
import cn.j0.task.dao.bean.task.Task;
import cn.j0.task.ui.widgets.MaterialRippleLayout;
import cn.j0.task.utils.DateUtil;
import cn.j0.task.utils.StringTools;

import java.util.List;

public class TaskAdapter extends BaseAdapter {

    private Context context;
    private List<Task> list;
    private boolean showTitle;
    private LayoutInflater inflater;
    
    /**
     * −1 matches no row, since positions start at 0, so nothing is highlighted until a position is
     * set.
     */
    private int selectPosition = -1;

    public TaskAdapter(Activity context, List<Task> ls, boolean showTitle) {
        this.context = context;
        this.list = ls;
        inflater = LayoutInflater.from(context);
        this.showTitle = showTitle;
    }

    /**
     * The list is kept by reference, and null is allowed because getCount then reports 0.
     */
    public void reloadData(List<Task> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }
    
    public void setSelectPosition(int selectPosition) {
    	this.selectPosition = selectPosition;
    	this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
    	ViewHolder holder = null;
        if (convertView == null) {
        	// The row is inflated without a parent and then wrapped. From then on the ripple
        	// wrapper is the convertView that comes back for reuse.
        	convertView = inflater.inflate(R.layout.list_doing_task_item, null, false);
        	convertView = MaterialRippleLayout.on(convertView)
                    .rippleOverlay(true)
                    .rippleAlpha(0.2f)
                    .rippleColor(0xFF585858)
                    .rippleHover(true)
                    .create();
        	// The holder is built on the wrapper, which finds the inner views through the
        	// wrapper's descendants and stores the holder as the wrapper's tag for reuse.
        	holder = new ViewHolder(convertView);
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }
        Task item = list.get(position);
        holder.txtTaskContent.setText(item.getContent());
        holder.txtGroupName.setText(item.getClassName());
        String dueDateTime = item.getAssignDatetime();
        // An empty date is shown as it is. Otherwise the friendly form of the date is put into the
        // duedate string resource.
        if(!StringTools.isEmpty(dueDateTime)){
            dueDateTime = String.format(context.getString(R.string.duedate),DateUtil.toFriendlyDate(dueDateTime));
        }
        holder.txtDueDateTime.setText(dueDateTime);
        holder.txtTitle.setText(item.getTitle());
        // The title shows on row 0 and on any row whose title differs from the row above it. For
        // example, titles A, A, B show headings on rows 0 and 2.
        if (showTitle) {
            if (position == 0) {
                holder.txtTitle.setVisibility(View.VISIBLE);
            } else if (position < getCount() && !list.get(position).getTitle().equals(list.get(position - 1).getTitle())) {
                holder.txtTitle.setVisibility(View.VISIBLE);
            } else {
                holder.txtTitle.setVisibility(View.GONE);
            }
        } else {
            holder.txtTitle.setVisibility(View.GONE);
        }
        // The highlighted row gets a blue background with white text.
        if (position == selectPosition) {
        	holder.rlytContent.setBackgroundColor(Color.parseColor("#2fa9ff"));
            holder.txtTaskContent.setTextColor(Color.WHITE);
            holder.txtGroupName.setTextColor(Color.WHITE);
            holder.txtDueDateTime.setTextColor(Color.WHITE);
        } else {
        	// The default colors are set again here because a recycled row may still carry the
        	// highlight.
        	holder.rlytContent.setBackgroundColor(Color.WHITE);
            holder.txtTaskContent.setTextColor(Color.BLACK);
            holder.txtGroupName.setTextColor(Color.parseColor("#b9b9b9"));
            holder.txtDueDateTime.setTextColor(Color.RED);
        }
        return convertView;
    }

    /**
     * Resolves every child view of the row layout once and stores itself as the row's tag.
     */
    class ViewHolder {
        TextView txtTitle;
        View viewNewUpdate;
        RelativeLayout rlytContent;
        ImageView imgViewTaskType;
        TextView txtTaskContent;
        TextView txtGroupName;
        TextView txtDueDateTime;
        ImageView imgViewHasSubmit;

        public ViewHolder(View convertView) {
        	txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            viewNewUpdate = convertView.findViewById(R.id.viewNewUpdate);
            rlytContent = (RelativeLayout) convertView.findViewById(R.id.rlytContent);
            imgViewTaskType = (ImageView) convertView.findViewById(R.id.imgViewTaskType);
            txtTaskContent = (TextView) convertView.findViewById(R.id.txtTaskContent);
            txtGroupName = (TextView) convertView.findViewById(R.id.txtGroupName);
            txtDueDateTime = (TextView) convertView.findViewById(R.id.txtDueDateTime);
            imgViewHasSubmit = (ImageView) convertView.findViewById(R.id.imgviewHasSubmit);
            convertView.setTag(this);
        }
    }
}
