/*
 * Holds the views of one row in a task list, which is either a section header showing a text or a
 * task row showing a label for its type. For a task row, bindItem maps the task-type code to a
 * string resource.
 */
package cn.j0.task.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.j0.task.R;
import cn.j0.task.dao.bean.task.Task;

public class TaskViewHolder extends RecyclerView.ViewHolder {

    private TextView mTxtHeader;
    private TextView txtTaskType;
    private TextView txtTaskContent;
    private TextView txtDueDateTime;
    private TextView txtProgress;
    private ImageView imgViewHasSubmit;
    private TextView txtClassName;
    private boolean isHeader;
    private Context context;
    /**
     * A header row gets its padding from the listview_section_padding dimension. A task row looks
     * up only the type label, so the other view fields stay null.
     */
    TaskViewHolder(View itemView, Context context, boolean isHeader) {
        super(itemView);
        this.context = context;
        this.isHeader = isHeader;
        if (isHeader) {
            mTxtHeader = (TextView) itemView.findViewById(R.id.txtHeader);
            int padding = itemView.getResources().getDimensionPixelOffset(R
                    .dimen.listview_section_padding);
            mTxtHeader.setPadding(padding, padding, padding, padding);
        } else {
            txtTaskType = (TextView) itemView.findViewById(R.id.txtTaskType);
        }
    }

    public void bindItem(Object object) {

        if (object == null) {
            return;
        }

        if (isHeader) {
            mTxtHeader.setText(object.toString());
        } else {
            Task task = (Task) object;

            int stringId = 0;
            // Codes 1 to 5 and 99 each have a label. Any other code leaves stringId at 0, and the
            // text is then cleared so a recycled row does not keep its previous label.
            switch (task.getTaskType().getCode()) {
                case 1:
                    stringId = R.string.tasktype_exercise_books_scanned;
                    break;
                case 2:
                    stringId = R.string.tasktype_exam_papers_scanned;
                    break;
                case 3:
                    stringId = R.string.tasktype_word;
                    break;
                case 4:
                    stringId = R.string.tasktype_read;
                    break;
                case 5:
                    stringId = R.string.tasktype_write;
                    break;
                case 99:
                    stringId = R.string.tasktype_others;
                    break;
                default:
                    break;
            }
            if (stringId != 0) {
                txtTaskType.setText(stringId);
            } else {
                txtTaskType.setText("");
            }

        }
    }
}
