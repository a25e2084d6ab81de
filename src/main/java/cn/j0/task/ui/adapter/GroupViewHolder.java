/*
 * Holds either a section header or a group row, chosen at construction, and looks up only the
 * views that kind needs. bindItem follows the same flag: headers take the item's text, and rows
 * take a Group and show its name, code, creator and the creator's picture.
 */
package cn.j0.task.ui.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.dao.bean.Group;
import cn.j0.task.ui.widgets.common.CircleImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GroupViewHolder extends RecyclerView.ViewHolder {
    private boolean isHeader;
    private TextView mTxtGroupName;
    private TextView mTxtCreator;
    private TextView mTxtHeader;
    private TextView mTxtGroupCode;
    private CircleImageView mImgViewGroupCover;
    /**
     * Only set for rows; headers never load images.
     */
    private DisplayImageOptions options;

    GroupViewHolder(View itemView, boolean isHeader) {
        super(itemView);
        this.isHeader = isHeader;
        if (isHeader) {
            mTxtHeader = (TextView) itemView.findViewById(R.id.txtHeader);
            int padding = itemView.getResources().getDimensionPixelOffset(R.dimen.listview_section_padding);
            mTxtHeader.setPadding(padding, padding, padding, padding);
        } else {
            mTxtGroupName = (TextView) itemView.findViewById(R.id.txtGroupName);
            mTxtCreator = (TextView) itemView.findViewById(R.id.txtCreator);
            mTxtGroupCode = (TextView) itemView.findViewById(R.id.txtGroupCode);
            mImgViewGroupCover = (CircleImageView) itemView.findViewById(R.id.imgViewGroupCover);
            // RGB_565 uses two bytes per pixel instead of four, and images are cached in memory
            // and on disk across binds.
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
    }

    public void bindItem(Object item) {
        if (isHeader) {
            mTxtHeader.setText(item.toString());
        } else {
            // Rows need a Group here, while header holders accept any object through toString.
            Group group = (Group) item;
            mTxtGroupName.setText(group.getClassName());
            mTxtGroupCode.setText("@" + group.getClassCode());
            // Groups the user created show the localized "me" string instead of a creator name.
            if (group.getIsCreator() == 1) {
                mTxtCreator.setText(BaseApplication.getInstance().getString(R.string.me));
            } else {
                mTxtCreator.setText(group.getCreatorName());
            }
            // The creator's header image is loaded asynchronously into the round cover view.
            ImageLoader.getInstance().displayImage(group.getCreatorHeader(), mImgViewGroupCover, options);
        }
    }
}
