/*
 * Lists book attachments, each with a name, a readable size, a cover and a delete label. Items of
 * type 0 show an image, read from the local file when it exists and from the cover URL otherwise;
 * every other type shows the audio icon. Deleting notifies the optional listener, then removes the
 * item from the list the adapter was given and redraws.
 */
package cn.j0.task.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.j0.task.R;
import cn.j0.task.dao.bean.ireader.BookAttachment;
import cn.j0.task.utils.FileUtil;
import cn.j0.task.utils.StringUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.util.List;

public class BookAttachmentAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Stored by reference, so deletes change the caller's list as well.
     */
    private List<BookAttachment> list;
    private OnItemDeleteListener listener;
    private DisplayImageOptions options;

    public void setOnItemDeleteListener(OnItemDeleteListener listener) {
        this.listener = listener;
    }

    public interface OnItemDeleteListener {
        public void delete(BookAttachment bookAttachment);
    }

    public BookAttachmentAdapter(Context context, List<BookAttachment> list) {
        this.list = list;
        inflater = LayoutInflater.from(context);

        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public void reloadData(List<BookAttachment> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, giving zero rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so the XML root's layout parameters are ignored.
            convertView = inflater.inflate(R.layout.list_task_attchment_record_item, null);
            holder = new ViewHolder(convertView);
        }
        // The ViewHolder constructor stores itself as the tag, so this read works for new and
        // recycled rows alike.
        holder = (ViewHolder) convertView.getTag();
        final BookAttachment bookAttachment = (BookAttachment) list.get(position);
        holder.txtAttchmentName.setText(bookAttachment.getName());
        holder.txtAttchmentSize.setText(FileUtil.getNiceFileSize(bookAttachment.getFileSize()));

        if (bookAttachment.getType() == 0) {

            String localFullFileName = bookAttachment.getLocalFullFileName();
            // A local copy found on disk is wrapped as a file URI and shown without downloading.
            if (!StringUtil.isBlank(localFullFileName) && new File(localFullFileName).exists()) {
                String imageUrl = ImageDownloader.Scheme.FILE.wrap(localFullFileName);
                ImageLoader.getInstance().displayImage(imageUrl, holder.imgViewCover, options);
            } else {
                ImageLoader.getInstance().displayImage( bookAttachment.getCoverUrl(), holder.imgViewCover, options);
            }
        } else {
            holder.imgViewCover.setImageResource(R.drawable.icon_audio);
        }

        // Re-set on each getView so the click captures this position's attachment rather than the
        // recycled row's old one.
        holder.txtDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.delete(bookAttachment);
                }
                // The listener is called first, while the item is still in the list; the removal
                // and redraw happen even when no listener is set.
                list.remove(bookAttachment);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
