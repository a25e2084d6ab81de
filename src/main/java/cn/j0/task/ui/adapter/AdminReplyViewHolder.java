/*
 * Holds the views for one item of a sectioned member grid, in one of two modes fixed at
 * construction: a header showing a title, or a row showing an avatar and a member name. The
 * adapter builds header holders and calls bindHeader on them, and builds row holders and calls
 * bindRow. Each bind method touches only the views that its own mode looked up.
 */
package cn.j0.task.ui.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.j0.task.R;
import cn.j0.task.dao.bean.task.Check;
import cn.j0.task.ui.widgets.common.CircleImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AdminReplyViewHolder extends RecyclerView.ViewHolder {
    private TextView mTxtHeader;
    private TextView mTxtMemberName;
    private CircleImageView mImgViewHead;

    private boolean isHeader;

    private DisplayImageOptions options;

    AdminReplyViewHolder(View view, boolean isHeader) {
        super(view);
        this.isHeader = isHeader;
        if (isHeader) {
            mTxtHeader = (TextView) view.findViewById(R.id.txtHeader);
        } else {
            mTxtMemberName = (TextView) view.findViewById(R.id.txtMemberName);

            mImgViewHead = (CircleImageView) view.findViewById(R.id.imgViewHead);
            // Only row holders load avatars, so only they build image options: memory and disk
            // caching, with RGB_565 bitmaps to use less memory per avatar.
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
    }

    public void bindHeader(String header) {
        mTxtHeader.setText(header);
    }

    public void bindRow(Check check, boolean isCheck) {
        //头像
        ImageLoader.getInstance().displayImage(check.getUserAvatar(), mImgViewHead, options);

        mTxtMemberName.setText(check.getUserName());
        // Both branches set a colour because holders are reused. Setting only the checked colour
        // would leave it on a later unchecked member.
        if (isCheck)
            mTxtMemberName.setTextColor(Color.parseColor("#16A085"));
        else
            mTxtMemberName.setTextColor(Color.BLACK);
    }

}
