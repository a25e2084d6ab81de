/*
 * Caches the child views of one attachment row and stores itself as the row's tag. Code holding a
 * recycled row view can then get them back with getTag instead of calling findViewById again.
 */
package cn.j0.task.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.j0.task.R;

final class ViewHolder {
    ImageView imgViewCover;
    ImageView imgViewAudioControl;
    TextView txtAttchmentName;
    TextView txtAttchmentSize;
    TextView txtDelete;

    public ViewHolder(View convertView) {
        imgViewCover = (ImageView) convertView.findViewById(R.id.imgViewCover);
        imgViewAudioControl = (ImageView) convertView.findViewById(R.id.imgViewAudioControl);
        txtAttchmentName = (TextView) convertView
                .findViewById(R.id.txtAttchmentName);
        txtAttchmentSize = (TextView) convertView
                .findViewById(R.id.txtAttchmentSize);
        txtDelete = (TextView) convertView.findViewById(R.id.txtDelete);
        convertView.setTag(this);
    }
}
