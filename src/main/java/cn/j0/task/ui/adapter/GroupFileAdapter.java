/*
 * Shows a list that mixes folders (FileDir) and files (Attachment) in one adapter, and lets a
 * teacher open, rename or delete them. getView picks an icon or thumbnail for each row.
 * Attachments are sorted into image, micro-course/flash, record/audio or document by the extension
 * of their URL. A click either views an attachment online or opens ClassFileActivity for a folder.
 * A long press leads through a choice dialog to a rename or delete dialog, whose server calls use
 * the uuid set by setAttributes. On status 200 the callback updates the shared list and refreshes
 * the adapter.
 */
package cn.j0.task.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.j0.task.R;
import cn.j0.task.api.DocApi;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.dao.bean.Attachment;
import cn.j0.task.dao.bean.FileDir;
import cn.j0.task.dao.bean.User;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.activity.group.ClassFileActivity;
import cn.j0.task.utils.AppUtil;
import cn.j0.task.utils.BitmapTools;
import cn.j0.task.utils.CommonUtil;
import cn.j0.task.utils.FileUtil;
import cn.j0.task.utils.StringUtil;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.List;

public class GroupFileAdapter extends BaseAdapter
{
	/**
	 * Holds Attachment and FileDir objects together; a row of any other type gets no content bound
	 * but still gets the click listeners.
	 */
	private List<Object> list;
	private LayoutInflater inflater;
	/**
	 * Cached in memory and on disk, decoded as RGB_565 (2 bytes per pixel instead of 4), and
	 * shared by every thumbnail load.
	 */
	private DisplayImageOptions options;
	private Activity activity;

	/**
	 * Read once in the constructor; its teacher flag gates both click and long-click handling for
	 * every row.
	 */
	private User user;
	/**
	 * type, classId and uuid are set only through setAttributes; before that call type is 0 and
	 * the two strings are null, and these are the values forwarded to ClassFileActivity and to the
	 * server calls.
	 */
	private int type;
	private String classId;
	private String uuid;

	public GroupFileAdapter(Activity activity, List<Object> list)
	{
		this.activity = activity;
		this.list = list;
		this.inflater = LayoutInflater.from(activity);
		this.user = Session.getInstance().getCurrentUser();
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	};

	/**
	 * Keeps the caller's list reference, so later deletes and renames in this adapter change that
	 * same list object.
	 */
	public void reloadData(List<Object> list)
	{
		this.list = list;
		notifyDataSetChanged();
	}

	public void setAttributes(int type, String classId, String uuid)
	{
		this.type = type;
		this.classId = classId;
		this.uuid = uuid;
	}

	@Override
	public int getCount()
	{
		// A null list counts as empty.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Out-of-range positions give null instead of throwing.
		return position < getCount() && position >= 0 ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.list_task_attchment_record_item, null);
			// The ViewHolder constructor stores itself as the view's tag, which the next line
			// relies on.
			new ViewHolder(convertView);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		final Object object = list.get(position);

		if (object instanceof Attachment)
		{
			Attachment attachment = (Attachment) object;
			setAttachmentView(holder, attachment, position, convertView);
		} else if (object instanceof FileDir)
		{
			FileDir fileDir = (FileDir) object;
			setFileDirView(holder, fileDir, position, convertView);
		}

		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// For non-teachers a click does nothing.
				if (user.isTeacher())
				{
					if (object instanceof Attachment)
					{
						((Attachment) object).viewOnline((BaseActivity) activity);
					} else
					{
						// Any item that is not an Attachment reaches this branch and is cast to
						// FileDir; the folder's id and name go along with type and classId.
						Intent intent = new Intent(activity, ClassFileActivity.class);
						intent.putExtra("type", type);
						intent.putExtra("classId", classId);
						intent.putExtra("dirId", ((FileDir) object).getClassCategoryId());
						intent.putExtra("dirName", ((FileDir) object).getClassCategoryName());
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_to_left);
					}
				}
			}
		});

		convertView.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				if (user.isTeacher())
				{
					// The item is looked up again at long-press time, through getItem, which gives
					// null for a position no longer in range.
					showEditDocDialog(getItem(position), position);
				}
				return false;
			}
		});

		return convertView;
	}

	private void showEditDocDialog(final Object item, final int position)
	{
		new MaterialDialog.Builder(activity)
				.items(R.array.modify_doc_options)
				.itemsCallback(new MaterialDialog.ListCallback()
				{
					@Override
					public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text)
					{
						// The meaning of which follows the order of R.array.modify_doc_options:
						// index 0 opens rename, index 1 opens delete, and any other index does
						// nothing.
						if (which == 0)
						{
							showModifyDialog(item, position);
						} else if (which == 1)
						{
							showDeleteDialog(item, position);
						}
					}
				})
				.show();
	}

	private void showDeleteDialog(final Object item, final int position)
	{
		new MaterialDialog.Builder(activity)
				.title(R.string.delete)
				.content(R.string.delete_hiht)
				.positiveText(R.string.alert_dialog_confirm)
				.negativeText(R.string.cancel)
				.onPositive(new MaterialDialog.SingleButtonCallback()
				{
					@Override
					public void onClick(MaterialDialog materialDialog, DialogAction dialogAction)
					{
						// deltype is 1 for an Attachment and 0 for a FileDir. An item of neither type
						// is sent with deltype 0 and itemId 0.
						int deltype = 0;
						int itemId = 0;

						if (item instanceof Attachment)
						{
							deltype = 1;
							itemId = ((Attachment) item).getItemId();
						} else if (item instanceof FileDir)
						{
							deltype = 0;
							itemId = ((FileDir) item).getClassCategoryId();
						}
						// The position captured when the row was long-pressed is passed through,
						// so the removal later targets that index.
						asyncDeleteItem(deltype, itemId, position);
					}
				})
				.show();
	}

	private void showModifyDialog(final Object item, final int position)
	{
		new MaterialDialog.Builder(activity)
				.title(R.string.modify_name)
				.positiveText(R.string.alert_dialog_confirm)
				.input(R.string.doc_name, 0, false, new MaterialDialog.InputCallback()
				{
					@Override
					public void onInput(MaterialDialog materialDialog, CharSequence charSequence)
					{
						String name = charSequence.toString();
						// A blank name only shows a hint and sends nothing.
						if (StringUtil.isBlank(name))
						{
							((BaseActivity) activity).showHintTost(R.string.name_empty);
						} else
						{
							int itemId = 0;
							// 0-文件夹；1-文档
							int renametype = 0;
							// itemtype is only taken from an Attachment; folders send 0.
							int itemtype = 0;
							if (item instanceof FileDir)
							{
								FileDir fileDir = (FileDir) item;
								itemId = fileDir.getClassCategoryId();
								renametype = 0;
							} else if (item instanceof Attachment)
							{
								Attachment attachment = (Attachment) item;
								itemId = attachment.getItemId();
								renametype = 1;
								itemtype = attachment.getItemType();
							}
							// Example: renaming an Attachment with id 12 sends itemId 12, its own
							// itemtype and renametype 1; a FileDir sends its category id, itemtype
							// 0 and renametype 0.
							asyncModifyItem(itemId, itemtype, name, renametype, position);
						}
					}
				})
				.show();
	}

	/**
	 * Shows the loading dialog before the request; both callbacks close it before handling the
	 * result.
	 */
	private void asyncDeleteItem(int deltype, int itemId, final int position)
	{
		((BaseActivity) activity).showLoadingDialog();

		// 0-文件夹；1-文档
		DocApi.getInstance().deleteItem(deltype, itemId, uuid, new FastJsonCallback(activity)
		{
			@Override
			public void success(JSONObject response)
			{
				((BaseActivity) activity).closeLoadingDialog();
				int status = response.getInteger("status");
				if (status == 200)
				{
					// Only status 200 removes the row locally; any other status shows the
					// formatted server message and leaves the list unchanged.
					deteleItem(position);
				} else
				{
					((BaseActivity) activity).showToastText(
							AppUtil.getFormatMessage(status, response.getString("message")));
				}
			}

			@Override
			public void error(Throwable error)
			{
				((BaseActivity) activity).closeLoadingDialog();
				((BaseActivity) activity).showToastText(AppUtil.getResponseErrorMessage(error));
			}
		});
	}

	/**
	 * Sends the new name with the same uuid used for deletes; on status 200 the name is applied to
	 * the local model, otherwise the server message is shown.
	 */
	private void asyncModifyItem(int itemId, int itemtype, final String name, int renametype, final int position)
	{
		// 0-文件夹；1-文档
		DocApi.getInstance().renameItem(itemId, itemtype, name, renametype, uuid, new FastJsonCallback(activity)
		{
			@Override
			public void success(JSONObject response)
			{
				((BaseActivity) activity).closeLoadingDialog();
				int status = response.getInteger("status");
				if (status == 200)
				{
					renameItem(name, position);
				} else
				{
					((BaseActivity) activity).showToastText(
							AppUtil.getFormatMessage(status, response.getString("message")));
				}
			}

			@Override
			public void error(Throwable error)
			{
				((BaseActivity) activity).closeLoadingDialog();
				((BaseActivity) activity).showToastText(AppUtil.getResponseErrorMessage(error));
			}
		});
	}

	/**
	 * Removes by index, so the position must still refer to the same item it referred to when the
	 * dialog opened.
	 */
	public void deteleItem(int position)
	{
		list.remove(position);
		notifyDataSetChanged();
	}

	public void renameItem(String name, int position)
	{
		// Changes the model object in place, so the new name also shows in any other view holding
		// the same object.
		Object item = list.get(position);
		if (item instanceof Attachment)
		{
			((Attachment) item).setItemName(name);
		} else if (item instanceof FileDir)
		{
			((FileDir) item).setClassCategoryName(name);
		}
		notifyDataSetChanged();
	}

	/**
	 * 设置文件夹内容
	 */
	private void setFileDirView(ViewHolder holder, FileDir fileDir, int position, View convertView)
	{
		// Folders show no size line; the folder icon replaces any thumbnail left over from a
		// recycled view.
		holder.txtAttchmentName.setText(fileDir.getClassCategoryName());
		holder.txtAttchmentSize.setVisibility(View.GONE);
		holder.imgViewCover.setImageResource(R.drawable.icon_file_dir);
	}

	/**
	 * 设置教学资料 或者 其他类型的附件显示样式
	 */
	private void setAttachmentView(ViewHolder holder, Attachment attachment, int position, View convertView)
	{
		holder.txtAttchmentName.setText(attachment.getItemName());
		holder.txtAttchmentSize.setText(FileUtil.getNiceFileSize(attachment.getFileSize()));

		// ext starts empty, so it is always taken from the URL: "files/notes.pdf" gives "pdf", and
		// a URL with no dot gives the whole URL, because lastIndexOf returns -1.
		String ext = "";
		if (StringUtil.isEmpty(ext))
		{
			ext = attachment.getUrl().substring(attachment.getUrl().lastIndexOf(".") + 1);
		}
		// The checks run in order: image first, then micro-course or flash, then record or audio,
		// with everything else shown as a document.
		if (AppUtil.isValidImageType(ext))
		{
			setImageItemView(holder, attachment, position, convertView);
		} else if (AppUtil.isValidMicroCourseType(ext) || AppUtil.isValidFlashType(ext))
		{
			setWeikeItemView(holder, attachment, position, convertView);
		} else if (AppUtil.isValidRecordType(ext) || AppUtil.isValidAudioType(ext))
		{
			setRecordItemView(holder, attachment, position, convertView);
		} else
		{
			setDocItemView(holder, attachment, position, convertView);
		}
	}

	/**
	 * 生成一个图片记录条目
	 */
	private void setImageItemView(ViewHolder holder, Attachment attachment, int position, View convertView)
	{
		String localFullFileName = attachment.getLocalFullFileName();
		// A local copy is used only if its path is non-blank and the file exists; otherwise the
		// cover URL is loaded.
		if (StringUtil.isBlank(localFullFileName) || !new File(localFullFileName).exists())
		{
			ImageLoader.getInstance().displayImage(attachment.getCoverUrl(), holder.imgViewCover, options);
		} else
		{
			String imageUrl = ImageDownloader.Scheme.FILE.wrap(localFullFileName);
			ImageLoader.getInstance().displayImage(imageUrl, holder.imgViewCover, options);
		}
	}

	/**
	 * 微课在线浏览的类型
	 */
	private void setWeikeItemView(ViewHolder holder, Attachment attachment, int position, View convertView)
	{
		// 时长
		if (attachment.getMetaDuration() != null)
		{
			// The size text set earlier is replaced by the duration: a digits-only value is parsed
			// as a number and formatted, and any other text is shown as it is.
			holder.txtAttchmentSize.setText(
					attachment.getMetaDuration().matches("^[0-9]*$") ? FileUtil.getNiceMetaDuration(
							Long.parseLong(attachment.getMetaDuration()))
							: attachment.getMetaDuration());
		}
		String localFullFileName = attachment.getLocalFullFileName();
		if (StringUtil.isBlank(localFullFileName) || !new File(localFullFileName).exists())
		{
			ImageLoader.getInstance().displayImage(attachment.getCoverUrl(), holder.imgViewCover, options,
					new SimpleImageLoadingListener());
		} else
		{
			// The local file is first decoded near a 70dp square and then crop-scaled to exactly
			// 70dp by 70dp before it is set directly on the ImageView.
			Bitmap bitmap = BitmapTools.getSuitableBitmap(localFullFileName, CommonUtil.dip2px(activity, 70),
					CommonUtil.dip2px(activity, 70));
			bitmap = BitmapTools.scaleCropToFit(bitmap, CommonUtil.dip2px(activity, 70), CommonUtil.dip2px(activity, 70));
			holder.imgViewCover.setImageBitmap(bitmap);
		}
	}

	/**
	 * 音频播放的
	 */
	private void setRecordItemView(ViewHolder holder, Attachment attachment, int position, View convertView)
	{
		holder.imgViewCover.setImageResource(R.drawable.icon_audio);
	}

	/**
	 * 文档
	 */
	private void setDocItemView(ViewHolder holder, Attachment attachment, int position, View convertView)
	{
		// The stored extension is preferred; the URL suffix is used only when it is empty.
		String ext = attachment.getFileExtendName();
		if (StringUtil.isEmpty(ext))
		{
			ext = attachment.getUrl().substring(attachment.getUrl().lastIndexOf(".") + 1);
		}
		if (AppUtil.isValidExcelType(ext))
		{
			holder.imgViewCover.setImageResource(R.drawable.icon_attachment_excel);
		} else if (AppUtil.isValidPdfType(ext))
		{
			holder.imgViewCover.setImageResource(R.drawable.icon_attachment_pdf);
		} else if (AppUtil.isValidPptType(ext))
		{
			holder.imgViewCover.setImageResource(R.drawable.icon_attachment_ppt);
		} else if (AppUtil.isValidWordType(ext))
		{
			holder.imgViewCover.setImageResource(R.drawable.icon_attachment_word);
		} else
		{
			// Extensions that match none of the four document families get the app launcher icon.
			holder.imgViewCover.setImageResource(R.drawable.ic_launcher_j0task);
		}
	}

	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	final class ViewHolder
	{
		ImageView imgViewCover;
		ImageView imgViewAudioControl;
		TextView txtAttchmentName;
		TextView txtAttchmentSize;

		public ViewHolder(View view)
		{
			imgViewCover = (ImageView) view.findViewById(R.id.imgViewCover);
			imgViewAudioControl = (ImageView) view.findViewById(R.id.imgViewAudioControl);
			txtAttchmentName = (TextView) view.findViewById(R.id.txtAttchmentName);
			txtAttchmentSize = (TextView) view.findViewById(R.id.txtAttchmentSize);
			view.setTag(this);
		}
	}
}
