/*
 * Shows one ListView of document folders followed by documents, each row drawn according to the
 * runtime type of its entry. reloadData merges the two lists into one flat list, and the rename
 * and delete methods edit entries by their position in that list. When the adapter is built in
 * select mode, document rows show a toggle icon, and the chosen documents collect in a list that
 * getSelectDocs exposes. Covers for documents that are not recognized office or audio files are
 * loaded through Universal Image Loader, with caching in memory and on disk.
 */
package cn.j0.task.ui.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.j0.task.R;
import cn.j0.task.dao.bean.Doc;
import cn.j0.task.dao.bean.DocFolder;
import cn.j0.task.ui.activity.MyDocsActivity;
import cn.j0.task.utils.AppUtil;
import cn.j0.task.utils.FileUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class MyDocAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    /**
     * Holds DocFolder entries first and Doc entries after them, so row positions count folders
     * before documents.
     */
    private List<Object> dataList;

    /**
     * RGB_565 stores 2 bytes per pixel with no alpha, about half the memory of ARGB_8888, which
     * keeps cached covers smaller.
     */
    private DisplayImageOptions options;

    private boolean isSelect;
    /**
     * This list exists only in select mode. Otherwise it stays null, and getSelectDocs returns
     * null.
     */
    private List<Doc> selectDocs;

    public MyDocAdapter(MyDocsActivity context, List<DocFolder> docFolders, List<Doc> docs, boolean isSelect) {
        inflater = LayoutInflater.from(context);
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        this.isSelect = isSelect;
        if (isSelect) {
            selectDocs = new ArrayList<Doc>();
        }
        reloadData(docFolders, docs);
    }

    public List<Doc> getSelectDocs() {
        return selectDocs;
    }

    public void reloadData(List<DocFolder> docFolders, List<Doc> docs) {
        // A new list is built on every call, and a null argument just adds nothing. For example, 2
        // folders and 3 documents fill positions 0–1 with folders and 2–4 with documents.
        dataList = new ArrayList<Object>();
        if (docFolders != null) {
            dataList.addAll(docFolders);
        }
        if (docs != null) {
            dataList.addAll(docs);
        }
        notifyDataSetChanged();
    }

    /**
     * Removes by flat position only; the selection list keeps the document if it was selected.
     */
    public void deteleItem(int position) {
        dataList.remove(position);
        notifyDataSetChanged();
    }

    /**
     * The name is changed on the entry object itself, so anything else holding that object sees
     * the new name. Entries of other types are left alone.
     */
    public void renameItem(String newName, int position) {
        Object object = dataList.get(position);
        if (object instanceof Doc) {
            Doc doc = (Doc) object;
            doc.setItemName(newName);
        } else if (object instanceof DocFolder) {
            DocFolder docFolder = (DocFolder) object;
            docFolder.setFolderName(newName);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The ViewHolder constructor stores itself as the view's tag, so the next line works for
        // both newly inflated and recycled rows.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_doc, parent, false);
            holder = new ViewHolder(convertView);
        }
        holder = (ViewHolder) convertView.getTag();
        Object object = dataList.get(position);
        if (object instanceof DocFolder) {
            final DocFolder docFolder = (DocFolder) object;
            holder.txtDocName.setText(docFolder.getFolderName());
            holder.txtDocSize.setVisibility(View.GONE);
            // A cover load still pending for the row's previous item must not land on this one.
            ImageLoader.getInstance().cancelDisplayTask(holder.imgViewCover);
            holder.imgViewCover.setImageResource(R.drawable.icon_file_dir);
            holder.imgViewSelect.setVisibility(View.GONE);
        } else {
            final Doc doc = (Doc) object;
            holder.txtDocName.setText(doc.getItemName());
            holder.txtDocSize.setVisibility(View.VISIBLE);
            // A media duration, when present, is shown in place of the file size.
            if (doc.getMetaDuration() != null) {
                holder.txtDocSize.setText(doc.getMetaDuration());
            }else {
                holder.txtDocSize.setText(FileUtil.getNiceFileSize(doc.getFileSize()));
            }
            String ext = doc.getFileExtendName();
            // A cover load still pending for the row's previous item must not land on this one.
            ImageLoader.getInstance().cancelDisplayTask(holder.imgViewCover);
            // The extension checks run in order and the first match wins. Anything not recognized
            // falls through to the document's cover URL.
            if (AppUtil.isValidExcelType(ext)) {
                holder.imgViewCover.setImageResource(R.drawable.icon_attachment_excel);
            } else if (AppUtil.isValidPdfType(ext)) {
                holder.imgViewCover.setImageResource(R.drawable.icon_attachment_pdf);
            } else if (AppUtil.isValidPptType(ext)) {
                holder.imgViewCover.setImageResource(R.drawable.icon_attachment_ppt);
            } else if (AppUtil.isValidWordType(ext)) {
                holder.imgViewCover.setImageResource(R.drawable.icon_attachment_word);
            } else if (AppUtil.isValidAudioType(ext)) {
                holder.imgViewCover.setImageResource(R.drawable.icon_audio);
            } else {
                String coverURL = doc.getCoverUrl();
                if (coverURL != null) {
                    ImageLoader.getInstance().displayImage(coverURL, holder.imgViewCover, options, new SimpleImageLoadingListener());
                } else {
                    // A recycled row must not keep the previous item's cover, so the image is
                    // cleared when there is no URL.
                    holder.imgViewCover.setImageDrawable(null);
                }
            }
            // The toggle icon reflects membership in selectDocs, which is tested with equals on
            // Doc.
            if (isSelect) {
                holder.imgViewSelect.setVisibility(View.VISIBLE);
                if (selectDocs.contains(doc)) {
                    holder.imgViewSelect.setImageResource(R.drawable.icon_word_select);
                } else {
                    holder.imgViewSelect.setImageResource(R.drawable.icon_word_normal);
                }
            } else {
                holder.imgViewSelect.setVisibility(View.GONE);
            }
            // A new listener is set on every bind so it captures this row's doc. Each tap flips
            // the doc's membership and redraws every row to update the icons.
            holder.imgViewSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectDocs.contains(doc)) {
                        selectDocs.remove(doc);
                    } else {
                        selectDocs.add(doc);
                    }
                    notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }

    /**
     * Looks up the row's child views once and registers itself as the row's tag.
     */
    final class ViewHolder {
        ImageView imgViewCover;
        TextView txtDocName;
        TextView txtDocSize;
        ImageView imgViewSelect;

        public ViewHolder(View convertView) {
            imgViewCover = (ImageView) convertView.findViewById(R.id.imgViewCover);
            txtDocName = (TextView) convertView.findViewById(R.id.txtDocName);
            txtDocSize = (TextView) convertView.findViewById(R.id.txtDocSize);
            imgViewSelect = (ImageView) convertView.findViewById(R.id.imgViewSelect);
            convertView.setTag(this);
        }
    }

}
