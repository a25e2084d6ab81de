/*
 * Lists file attachments in a ListView, each with a name, a readable size and a cover picked by
 * file extension: an image thumbnail, a micro-course or flash cover with an optional duration, an
 * audio icon, or a document icon. getView inflates or recycles a row, then setAttachmentView fills
 * the shared text, calls the type-specific setter and wires two clicks. Clicking the row opens the
 * attachment online through the hosting activity. The delete label notifies the listener and
 * removes the item, and it is visible only when the constructor flag allows it.
 */
package cn.j0.task.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.j0.task.R;
import cn.j0.task.dao.bean.Attachment;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.utils.AppUtil;
import cn.j0.task.utils.BitmapTools;
import cn.j0.task.utils.CommonUtil;
import cn.j0.task.utils.FileUtil;
import cn.j0.task.utils.StringUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.List;

/**
 * 作业提交实体列表
 */
public class AttachmentAdapter extends BaseAdapter {
    /**
     * Must be a BaseActivity, because the row click casts it to one; a plain Activity would throw
     * ClassCastException on click.
     */
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Held by reference, not copied, so a delete also removes the item from the caller's list.
     */
    private List<Attachment> list;
    private boolean deleteVisibility;
    private OnItemDeleteListener listener;
    private DisplayImageOptions options;

    private int type;
    private int classId;
    private String uuid;

    public AttachmentAdapter(Activity activity, List<Attachment> list, boolean deleteVisibility) {
        this.activity = activity;
        this.list = list;
        inflater = LayoutInflater.from(activity);
        this.deleteVisibility = deleteVisibility;

        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public void reloadData(List<Attachment> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setAttributes(int type, int classId, String uuid) {
        this.type = type;
        this.classId = classId;
        this.uuid = uuid;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be shown before data arrives.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so layout parameters on the XML root are not applied.
            convertView = inflater.inflate(R.layout.list_task_attchment_record_item, null);
            holder = new ViewHolder(convertView);
        }
        // The ViewHolder constructor stores itself as the view's tag, so this read works for both
        // a fresh and a recycled view.
        holder = (ViewHolder) convertView.getTag();
        final Attachment attachment = (Attachment) list.get(position);

        setAttachmentView(holder, attachment, position, convertView);

        return convertView;
    }

    private void setAttachmentView(ViewHolder holder, final Attachment attachment, int position, View convertView) {
        holder.txtAttchmentName.setText(attachment.getItemName());
        // Set before the type branch; the micro-course branch may replace this text with a
        // duration.
        holder.txtAttchmentSize.setText(FileUtil.getNiceFileSize(attachment.getFileSize()));
        if (deleteVisibility)
            holder.txtDelete.setVisibility(View.VISIBLE);
        else
            holder.txtDelete.setVisibility(View.GONE);

        String ext = attachment.getFileExtendName();
        if (StringUtil.isEmpty(ext)) {
            // Example: a URL ending in "/a.jpg" gives "jpg". A URL with no dot yields the whole
            // URL, because lastIndexOf returns -1 and the substring starts at 0.
            ext = attachment.getUrl().substring(attachment.getUrl().lastIndexOf(".") + 1);
        }
        // The checks run in this order, so an extension goes to the first family that accepts it,
        // and anything unmatched falls through to the document icons.
        if (AppUtil.isValidImageType(ext)) {
            setImageItemView(holder, attachment, position, convertView);
        } else if (AppUtil.isValidMicroCourseType(ext) || AppUtil.isValidFlashType(ext)) {
            setWeikeItemView(holder, attachment, position, convertView);
        } else if (AppUtil.isValidRecordType(ext) || AppUtil.isValidAudioType(ext)) {
            setRecordItemView(holder, attachment, position, convertView);
        } else {
            setDocItemView(holder, attachment, position, convertView);
        }

        // Both listeners are set again on every bind so they capture this row's attachment and
        // replace those left by the recycled view's previous item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attachment.viewOnline((BaseActivity) activity);
            }
        });

        holder.txtDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.delete(attachment);
                }
                // The listener runs before removal, so it still sees the attachment in the list.
                // notifyDataSetChanged then redraws without that row.
                list.remove(attachment);
                AttachmentAdapter.this.notifyDataSetChanged();
            }
        });
    }

    public void setOnItemDeleteListener(OnItemDeleteListener listener) {
        this.listener = listener;
    }

    public interface OnItemDeleteListener {
        public void delete(Attachment attachment);
    }

    private void setImageItemView(final ViewHolder holder, final Attachment attachment, int position, View convertView) {

        String localFullFileName = attachment.getLocalFullFileName();
        // An existing local copy is wrapped as a file URI for the image loader, which avoids a
        // download. Otherwise the remote cover URL is loaded.
        if (!StringUtil.isBlank(localFullFileName) && new File(localFullFileName).exists()) {
            String imageUrl = ImageDownloader.Scheme.FILE.wrap(localFullFileName);
            ImageLoader.getInstance().displayImage(imageUrl, holder.imgViewCover, options);
        } else {
            ImageLoader.getInstance().displayImage(attachment.getCoverUrl(), holder.imgViewCover, options);
        }

    }

    private void setWeikeItemView(final ViewHolder holder, final Attachment attachment, int position, View convertView) {
        // The duration, when present, overrides the file size text set earlier.
        if (attachment.getMetaDuration() != null) {
            holder.txtAttchmentSize.setText(attachment.getMetaDuration());
        }
        String localFullFileName = attachment.getLocalFullFileName();
        if (!StringUtil.isBlank(localFullFileName) && new File(localFullFileName).exists()) {
            // A local file goes through BitmapTools on the calling thread, with a 70dp square
            // converted to pixels as the target for both the decode and the crop, instead of
            // through ImageLoader.
            Bitmap bitmap = BitmapTools.getSuitableBitmap(localFullFileName, CommonUtil.dip2px(activity, 70), CommonUtil.dip2px(activity, 70));
            bitmap = BitmapTools.scaleCropToFit(bitmap, CommonUtil.dip2px(activity, 70), CommonUtil.dip2px(activity, 70));
            holder.imgViewCover.setImageBitmap(bitmap);
        } else {

            ImageLoader.getInstance()
                    .displayImage(attachment.getCoverUrl(), holder.imgViewCover, options, new SimpleImageLoadingListener());
        }
    }

    private void setRecordItemView(final ViewHolder holder, final Attachment attachment, int position, View convertView) {
        holder.imgViewCover.setImageResource(R.drawable.icon_audio);
    }

    private void setDocItemView(final ViewHolder holder, final Attachment attachment, int position, View convertView) {
        String ext = attachment.getFileExtendName();
        // Here the URL's extension wins over the stored one whenever a URL exists, which is the
        // reverse of the order in setAttachmentView.
        if (!StringUtil.isEmpty(attachment.getUrl())) {
            ext = attachment.getUrl().substring(attachment.getUrl().lastIndexOf(".") + 1);
        }
        // Cancels any image load still pending for this recycled view so it cannot overwrite the
        // document icon set below.
        ImageLoader.getInstance().cancelDisplayTask(holder.imgViewCover);
        if (AppUtil.isValidExcelType(ext)) {
            holder.imgViewCover.setImageResource(R.drawable.icon_attachment_excel);
        } else if (AppUtil.isValidPdfType(ext)) {
            holder.imgViewCover.setImageResource(R.drawable.icon_attachment_pdf);
        } else if (AppUtil.isValidPptType(ext)) {
            holder.imgViewCover.setImageResource(R.drawable.icon_attachment_ppt);
        } else if (AppUtil.isValidWordType(ext)) {
            holder.imgViewCover.setImageResource(R.drawable.icon_attachment_word);
        } else {
            // Unknown types clear the cover so a recycled row does not keep the previous item's
            // picture.
            holder.imgViewCover.setImageDrawable(null);
        }
    }

    /**
     * Finds the child views once per inflated row and attaches itself to the row as its tag, which
     * getView reads back.
     */
    final class ViewHolder {
        ImageView imgViewCover;
        ImageView imgViewAudioControl;
        TextView txtAttchmentName;
        TextView txtAttchmentSize;
        TextView txtDelete;

        public ViewHolder(View view) {
            imgViewCover = (ImageView) view.findViewById(R.id.imgViewCover);
            imgViewAudioControl = (ImageView) view.findViewById(R.id.imgViewAudioControl);
            txtAttchmentName = (TextView) view.findViewById(R.id.txtAttchmentName);
            txtAttchmentSize = (TextView) view.findViewById(R.id.txtAttchmentSize);
            txtDelete = (TextView) view.findViewById(R.id.txtDelete);
            view.setTag(this);
        }
    }
}
