/*
 * Feeds a RecyclerView that shows one task: a task info row, then up to three sections
 * (attachments, exams, comments) in that order, each shown with a header row only when its list is
 * non-empty. getItemCount and getItemViewType derive the row layout from the three list sizes, and
 * onBindViewHolder repeats the same offset arithmetic to turn a row position back into a list
 * index, so the three must change together. One inner holder class finds the views for a single
 * row type and binds the matching object. Header titles and icons come from the task type code,
 * attachment clicks go to an outside listener, and task-info and exam rows call back into the
 * hosting activity or the group API.
 */
package cn.j0.task.ui.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.j0.task.R;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.Attachment;
import cn.j0.task.dao.bean.CommentInfo;
import cn.j0.task.dao.bean.Exam;
import cn.j0.task.dao.bean.User;
import cn.j0.task.dao.bean.task.AttachWorkbookExam;
import cn.j0.task.dao.bean.task.Task;
import cn.j0.task.session.Session;
import cn.j0.task.ui.activity.CommonWebViewActivity;
import cn.j0.task.ui.activity.note.InfoImageActivity;
import cn.j0.task.ui.activity.task.TaskDetailActivity;
import cn.j0.task.ui.fragment.MemberTaskReplyFragment;
import cn.j0.task.ui.widgets.MaterialRippleLayout;
import cn.j0.task.ui.widgets.common.CircleImageView;
import cn.j0.task.ui.widgets.common.NonClickableWebview;
import cn.j0.task.utils.AppUtil;
import cn.j0.task.utils.DateUtil;
import cn.j0.task.utils.Emoparser;
import cn.j0.task.utils.FileUtil;
import cn.j0.task.utils.StringUtil;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TaskDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Attachment> attachments;
    private List<AttachWorkbookExam.Exam> examList;
    private List<CommentInfo> comments;
    private LayoutInflater inflater;
    private TaskDetailActivity activity;
    /**
     * Shared by every image load in this adapter: images are cached in memory and on disk and
     * decoded as RGB_565, which takes 2 bytes per pixel instead of the 4 of ARGB_8888.
     */
    DisplayImageOptions options;
    /**
     * Row view-type ids; they are only compared with each other inside this class, so any distinct
     * ints work.
     */
    private final int TASK_INFO = 1;
    private final int SECTION_HEADER = 2;
    private final int ATTACHMENT = 4;
    private final int EXAM = 6;
    private final int COMMENT = 8;
    private Task task;
    /**
     * The task's type as its RWLX_ code (AppConstant), which picks the titles and icons below.
     */
    private final String type;
    /**
     * May stay null; attachment rows then get no click or long-click handlers.
     */
    private OnItemClickListener onItemClickListener ;

    /**
     * The task must be non-null because its type code is converted at once. Ends with reloadData,
     * which turns null lists into empty ones before the first layout pass.
     */
    public TaskDetailAdapter(TaskDetailActivity activity, Task task,
                             List<Attachment> attachments, List<AttachWorkbookExam.Exam> examList, List<CommentInfo> comments) {
        this.attachments = attachments;
        this.examList = examList;
        this.comments = comments;
        this.task = task;
        this.type = Task.TaskType.toReplyType(task.getTaskType());
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        reloadData(attachments, examList, comments);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Takes the comment list from its argument, while the attachment and exam lists keep what the
     * fields already hold. Each null list becomes empty, so the size checks in getItemCount,
     * getItemViewType and onBindViewHolder never meet null. It then redraws every row.
     */
    public void reloadData (List<Attachment> attachments, List<AttachWorkbookExam.Exam> examList, List<CommentInfo> comments) {
        this.comments = comments;
        if (this.comments == null) {
            this.comments = new ArrayList<>(1);
        }
        if (this.attachments == null) {
            this.attachments = new ArrayList<>(1);
        }
        if (this.examList == null) {
            this.examList = new ArrayList<>(1);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == TASK_INFO) {
            view = inflater.inflate(R.layout.headview_task_detail, parent, false);
        } else if (viewType == SECTION_HEADER) {
            view = inflater.inflate(R.layout.task_detail_section_item, parent, false);
        } else if (viewType == ATTACHMENT) {
            view = MaterialRippleLayout.on(inflater.inflate(R.layout.list_task_attchment_record_item, parent, false))
                    .rippleOverlay(true)
                    .rippleAlpha(0.2f)
                    .rippleColor(0xff585858)
                    .rippleHover(true)
                    .create();
        } else if (viewType == EXAM) {
            view = inflater.inflate(R.layout.list_task_offlinework_item, parent, false);
        } else if (viewType == COMMENT) {
            view = inflater.inflate(R.layout.list_task_comment_item, parent, false);
        }
        return new RecysclerViewHolder(view, viewType);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        RecysclerViewHolder recysclerViewHolder = (RecysclerViewHolder) holder;
        // Holders are recycled, so handlers from an earlier binding are cleared first. Without
        // this, an attachment row bound while the listener is null would keep an old handler that
        // reports an index that is no longer right.
        recysclerViewHolder.itemView.setOnClickListener(null);
        recysclerViewHolder.itemView.setOnLongClickListener(null);


        if (recysclerViewHolder.viewType == TASK_INFO) {
            recysclerViewHolder.bindItem(task, position);
        } else if (recysclerViewHolder.viewType == SECTION_HEADER) {
            // A header's title depends on which lists are non-empty and on whether it is the first
            // header at row 1. For example, with attachments and comments, row 1 gets the
            // task-type title and the later header gets the comment-list title.
            if (attachments.size() > 0 && comments.size() > 0) {
                if (position == 1) {
                    recysclerViewHolder.bindItem(getAttachmentSectionTitle(), position);
                } else {
                    recysclerViewHolder.bindItem(activity.getString(R.string.commentlist), position);
                }
            } else if (examList.size() > 0 && comments.size() > 0) {
                if (position == 1) {
                    recysclerViewHolder.bindItem(activity.getString(R.string.offlinewords), position);
                } else {
                    recysclerViewHolder.bindItem(activity.getString(R.string.commentlist), position);
                }
            } else {
                if (attachments.size() > 0) {
                    recysclerViewHolder.bindItem(getAttachmentSectionTitle(), position);
                } else if (examList.size() > 0) {
                    recysclerViewHolder.bindItem(activity.getString(R.string.offlinewords), position);
                } else if (comments.size() > 0) {
                    recysclerViewHolder.bindItem(activity.getString(R.string.commentlist), position);
                }
            }
        } else if (recysclerViewHolder.viewType == ATTACHMENT) {
            // Attachments always form the first section, so they start at row 2, after the task
            // info and its header. Row 4 is therefore attachment index 2, and the listener
            // receives that list index, not the row.
            final int fixatPosition = position - 2;
            if (onItemClickListener != null) {
                recysclerViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.onItemClicked(v,fixatPosition);
                    }
                });
                recysclerViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return onItemClickListener.onItemLongClicked(v,fixatPosition);
                    }
                });
            }
            recysclerViewHolder.bindItem(attachments.get(position - 2), position);
        } else if (recysclerViewHolder.viewType == EXAM) {
            // An exam that follows the first header sits at position k + 2; after attachments it
            // also follows their rows and the exam header.
            int index = position - 2;
            if (attachments.size() > 0) {
                index = index - attachments.size() - 1;
            }
            // The index is passed where other branches pass the row; the holder reads the second
            // argument only for section headers.
            recysclerViewHolder.bindItem(examList.get(index), index);
        } else if (recysclerViewHolder.viewType == COMMENT) {
            // Comments come after the preceding sections' items and their headers. With 3
            // attachments, position 6 gives 6 - 2 - 3 - 1 = 0, the first comment.
            int index = position - 2;
            if (attachments.size() > 0) {
                index = index - attachments.size() - 1;
            }
            if (examList.size() > 0) {
                index = index - examList.size() - 1;
            }
            recysclerViewHolder.bindItem(comments.get(index), position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Row 0 is always the task info. Row 1 is always a header, because the first non-empty
        // section sits there; with all lists empty, getItemCount is 1 and row 1 never exists.
        if (position == 0) {
            return TASK_INFO;
        }

        if (position == 1) {
            return SECTION_HEADER;
        }

        // skip the task info row and the first section header
        if (attachments.size() > 0) {
            position = position - 2;
            if (position < attachments.size()) {
                return ATTACHMENT;
            }

            // A reduced position equal to the attachment count is the header that follows the last
            // attachment. With 3 attachments, row 5 becomes 3.
            if (position == attachments.size()) {
                return SECTION_HEADER;
            }
        }

        if (examList.size() > 0) {
            // The position here has already lost 2 if attachments exist, so it only drops the
            // attachment rows and their following header. With 3 attachments and 2 exams, row 6
            // becomes 6 - 2 = 4 and then 4 - 3 - 1 = 0, the first exam. Without attachments, exams
            // start at row 2.
            position = attachments.size() > 0 ? position - attachments.size() - 1 : position - 2;
            if (position < examList.size()) {
                return EXAM;
            }

            if (position == examList.size()) {
                return SECTION_HEADER;
            }
        }

        // Every header has been matched above, so any row left past the attachment and exam
        // sections is a comment.
        if (comments.size() > 0) {
            return COMMENT;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // Starts at 1 for the task info, and each non-empty list adds its items plus one header.
        // With 3 attachments, no exams and 2 comments: 1 + 4 + 3 = 8 rows.
        int count = 1;
        if (attachments.size() > 0) {
            count = count + attachments.size() + 1;
        }
        if (examList.size() > 0) {
            count = count + examList.size() + 1;
        }
        if (comments.size() > 0) {
            count = count + comments.size() + 1;
        }
        return count;
    }

    /**
     * One class serves all five row types. The constructor looks up only the views of its own type
     * and leaves the other fields null, so bindItem must receive the object that matches viewType.
     */
    private class RecysclerViewHolder extends RecyclerView.ViewHolder {
        TextView taskContent;
        TextView txtSubmitStatus;
        TextView dueDateTime;
        Button startTask;
        Button viewCommitted;
        ImageView taskTypeIcon;
        ImageView imgViewCover;
        ImageView imgViewAudioControl;
        TextView txtAttchmentName;
        TextView txtAttchmentSize;
        TextView txtDelete;
        TextView txtNodeName;
        TextView txtExamType;
        TextView txtSequenceTens;
        TextView txtSequenceOnes;
        NonClickableWebview webView;
        private TextView mTxtHeader;
        private ImageView sectionTitleIcon;
        private int viewType;
        CircleImageView imgViewHead;
        TextView txtName;
        TextView txtTime;
        TextView txtContent;
        ImageView imgViewExam;
        TextView txtJoinWrong;
        private LinearLayout llytExamItem;

        RecysclerViewHolder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;
            if (viewType == SECTION_HEADER) {
                mTxtHeader = (TextView) itemView.findViewById(R.id.txtHeader);
                sectionTitleIcon = (ImageView) itemView.findViewById(R.id.type_icon);
            } else if (viewType == TASK_INFO) {
                taskContent = (TextView) itemView.findViewById(R.id.txtTaskContent);
                txtSubmitStatus = (TextView) itemView.findViewById(R.id.txtSubmitStatus);
                dueDateTime = (TextView) itemView.findViewById(R.id.txtDueDateTime);
                startTask = (Button) itemView.findViewById(R.id.start_task);
                viewCommitted = (Button) itemView.findViewById(R.id.view_committed);
                taskTypeIcon = (ImageView) itemView.findViewById(R.id.type_icon);
            } else if (viewType == ATTACHMENT) {
                imgViewCover = (ImageView) itemView.findViewById(R.id.imgViewCover);
                imgViewAudioControl = (ImageView) itemView.findViewById(R.id.imgViewAudioControl);
                txtAttchmentName = (TextView) itemView.findViewById(R.id.txtAttchmentName);
                txtAttchmentSize = (TextView) itemView.findViewById(R.id.txtAttchmentSize);
                txtDelete = (TextView) itemView.findViewById(R.id.txtDelete);
            } else if (viewType == EXAM) {
                txtNodeName = (TextView) itemView.findViewById(R.id.txtNodeName);
                txtExamType = (TextView) itemView.findViewById(R.id.txtExamType);
                txtSequenceTens = (TextView) itemView.findViewById(R.id.txtSequenceTens);
                txtSequenceOnes = (TextView) itemView.findViewById(R.id.txtSequenceOnes);
                imgViewExam = (ImageView) itemView.findViewById(R.id.imgViewExam);
                webView = (NonClickableWebview) itemView.findViewById(R.id.webView);
                txtJoinWrong = (TextView) itemView.findViewById(R.id.txtJoinWrong);
                llytExamItem = (LinearLayout) itemView.findViewById(R.id.llytExamItem);
            } else if (viewType == COMMENT) {
                txtName = (TextView) itemView.findViewById(R.id.txtName);
                imgViewHead = (CircleImageView) itemView.findViewById(R.id.imgViewHead);
                txtTime = (TextView) itemView.findViewById(R.id.txtTime);
                txtContent = (TextView) itemView.findViewById(R.id.txtContent);
            }
        }

        /**
         * A null object leaves the row as it is, for example a header whose title was never
         * chosen. Section headers use position to pick their icon; other types ignore it.
         */
        public void bindItem(Object object, int position) {
            if (object == null) {
                return;
            }

            if (viewType == SECTION_HEADER) {
                // The header at row 1 takes the icon for the task type, and any later header takes
                // the comment-list icon.
                if (position == 1) {
                    sectionTitleIcon.setImageDrawable(getAttachmentSectionIcon());
                } else {
                    sectionTitleIcon.setImageResource(R.drawable.ic_comment_list);
                }
                mTxtHeader.setText(object.toString());
            } else if (viewType == TASK_INFO) {
                taskContent.setText(((Task) object).getContent());
                dueDateTime.setText(((Task) object).getFinishDatetime());
                taskTypeIcon.setImageResource(getTaskTypeIconResId());
                // Teachers see the submit count and a button that opens the activity's reply list.
                // Students instead see their own status and a button that opens the reply screen.
                if (Session.getInstance().getCurrentUser().isTeacher()) {
                    // 老师：已提交人数，查看“学生回复”页
                    txtSubmitStatus.setText(task.getCommitCount() + "人已提交");
                    startTask.setVisibility(View.GONE);
                    viewCommitted.setVisibility(View.VISIBLE);
                    viewCommitted.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.showReplies();
                        }
                    });
                } else {
                    // 学生：提交作业，已提交（2、3）时查看和重新提交我的回复
                    boolean committed = task.getStuTaskStatus() == 2 || task.getStuTaskStatus() == 3;
                    txtSubmitStatus.setText(committed ? R.string.commited : R.string.no_submit);
                    startTask.setText(committed ? "我的回复" : "提交作业");
                    startTask.setVisibility(View.VISIBLE);
                    viewCommitted.setVisibility(View.GONE);
                    startTask.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the activity's read-text attachment content when it has one,
                            // and null otherwise.
                            MemberTaskReplyFragment.launch(activity, task,
                                    activity.attachReadtext == null ? null : activity.attachReadtext.getContent());
                        }
                    });
                }
            } else {
                if (object instanceof CommentInfo) {
                    CommentInfo comment = (CommentInfo) object;
                    ImageLoader.getInstance().displayImage(comment.getHead100(), imgViewHead,
                            options);
                    txtName.setText(comment.getNickName());
                    txtTime.setText(DateUtil.toCommentFriendlyDate(comment.getCommentsDatetime()));
                    txtContent.setText(Emoparser.getInstance(activity).emoCharsequence(comment.getContent()));
                } else if (object instanceof Attachment) {
                    final Attachment item = (Attachment) object;
                    txtAttchmentName.setText(item.getItemName());
                    txtAttchmentName.setVisibility(View.VISIBLE);
                    ((FrameLayout)imgViewCover.getParent()).setVisibility(View.VISIBLE);
                    // Type 2 shows the word icon and uses the duration text as its size line. Type
                    // 4 hides the name and cover and shows only the duration.
                    if (item.getItemType() == 2) {
                        imgViewCover.setImageResource(R.drawable.icon_attchment_type_word_abc);
                        txtAttchmentSize.setText(item.getMetaDuration());
                    } else if (item.getItemType() == 4) {
                        txtAttchmentName.setVisibility(View.GONE);
                        ((FrameLayout)imgViewCover.getParent()).setVisibility(View.GONE);
                        txtAttchmentSize.setText(item.getMetaDuration());
                    } else {
                        txtAttchmentSize.setText(FileUtil.getNiceFileSize(item
                                .getFileSize()));
                        // fileExtName字段为空时， 取URL的后缀
                        String fileExtendName = item.getFileExtendName();
                        if (StringUtil.isEmpty(fileExtendName)) {
                            // With no stored extension, the text after the last dot of the URL is
                            // used: ".../clip.mp4" gives "mp4". If the URL has no dot, lastIndexOf
                            // returns -1 and the whole URL is used.
                            fileExtendName = item.getUrl().substring(item.getUrl().lastIndexOf(".") + 1);
                        }
                        if (AppUtil.isValidExcelType(fileExtendName)) {
                            imgViewCover
                                    .setImageResource(R.drawable.icon_attachment_excel);
                        } else if (AppUtil.isValidPdfType(fileExtendName)) {
                            imgViewCover
                                    .setImageResource(R.drawable.icon_attachment_pdf);
                        } else if (AppUtil.isValidPptType(fileExtendName)) {
                            imgViewCover
                                    .setImageResource(R.drawable.icon_attachment_ppt);
                        } else if (AppUtil.isValidWordType(fileExtendName)) {
                            imgViewCover
                                    .setImageResource(R.drawable.icon_attachment_word);
                        } else if (AppUtil.isValidAudioType(fileExtendName)) {
                            imgViewCover
                                    .setImageResource(R.drawable.icon_audio);
                        }else {
                            // Extensions that match no icon show the item's cover image when a
                            // cover URL is given. Micro-course files then replace the size text
                            // set above with their duration.
                            if (!StringUtil.isEmpty(item.getCoverUrl())) {
                                if(AppUtil.isValidMicroCourseType(fileExtendName)){
                                    txtAttchmentSize.setText(item.getMetaDuration());
                                }
                                ImageLoader.getInstance().displayImage(item.getCoverUrl(),
                                        imgViewCover, options);
                            }
                        }
                    }
                } else if (object instanceof Exam) {
                    final Exam dto = (Exam) object;
                    txtExamType.setVisibility(View.INVISIBLE);
                    int sequence = dto.getExamSequence();
                    // The sequence is split over two text views. For 7, the tens view is empty and
                    // the ones view shows "7"; for 12, they show "1" and "2". The tens view takes
                    // only the first character, so 123 gives "1" and "23".
                    if (sequence < 10) {
                        txtSequenceTens.setText("");
                        txtSequenceOnes.setText(String.valueOf(sequence));
                    } else {
                        txtSequenceTens.setText(String.valueOf(sequence).substring(0, 1));
                        txtSequenceOnes.setText(String.valueOf(sequence).substring(1));
                    }

                    // With display type 0 the stem is an image URL loaded into the image view; any
                    // other type treats it as HTML shown in the web view on a transparent
                    // background.
                    if (dto.getDisplayType() == 0) {
                        // 图片
                        webView.setVisibility(View.GONE);
                        imgViewExam.setVisibility(View.VISIBLE);

                        ImageLoader.getInstance().displayImage(dto.getStem(), imgViewExam,
                                options);
                    } else {// web
                        webView.setVisibility(View.VISIBLE);
                        imgViewExam.setVisibility(View.GONE);
                        webView.setBackgroundColor(0x00000000);
                        // loadData reads the text as URL-escaped: '%' and '#' are escaped so they
                        // show as written.
                        webView.loadData(dto.getStem().replace("%", "%25").replace("#", "%23"), "text/html; charset=UTF-8", null);
                    }

                    User currentUser = Session.getInstance().getCurrentUser();
                    if (currentUser.isTeacher()) { // 老师模式进来不显示错题本信息
                        txtJoinWrong.setVisibility(View.GONE);
                    } else {
                        txtJoinWrong.setVisibility(View.VISIBLE);
                        if (dto.getInNotebook() == 0) {// 未加入
                            txtJoinWrong.setBackgroundResource(R.drawable.bg_master_btn);
                            txtJoinWrong.setText(R.string.add_wrongbook);
                            txtJoinWrong.setTextColor(activity.getResources().getColor(R.color.green));
                            txtJoinWrong.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Adds this exam to the student's wrong-answer book for the
                                    // task's class and task.
                                    GroupApi.getInstance().favorItemExam(task.getClassId(), dto.getItemExamId(), "", task.getTaskId(), currentUser.getUuid(), new FastJsonCallback(activity) {
                                        @Override
                                        public void success(JSONObject response) {
                                            if (response.getIntValue("status") == 200) {
                                                // On a 200 status the local flag is set and every
                                                // row is rebound, so this row switches to the
                                                // greyed, non-clickable state without fetching the
                                                // task again. Any other status shows the server's
                                                // message.
                                                dto.setInNotebook(1);
                                                notifyDataSetChanged();
                                            } else {
                                                activity.showToastText(response.getString("message"));
                                            }
                                        }

                                        @Override
                                        public void error(Throwable error) {
                                            activity.showToastText(AppUtil.getResponseErrorMessage(error));
                                        }
                                    });
                                }
                            });
                        } else {
                            txtJoinWrong.setBackgroundResource(R.drawable.bg_xclass_roll_late);
                            txtJoinWrong.setText(R.string.added_wrongbook);
                            txtJoinWrong.setTextColor(Color.parseColor("#d1d1d1"));
                            txtJoinWrong.setOnClickListener(null);
                        }
                    }

                    // Tapping the exam opens its stem full screen: image stems in the image viewer
                    // on a white background under "imageUrl", and HTML stems in the web view
                    // activity under "data".
                    llytExamItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String key = null;
                            Class nextActivity = null;
                            //设置data
                            Bundle bundle = new Bundle();
                            if (dto.getDisplayType() == 0) {
                                key = "imageUrl";
                                bundle.putBoolean("isBackgroudWhite", true);
                                nextActivity = InfoImageActivity.class;

                            } else {
                                key = "data";
                                nextActivity = CommonWebViewActivity.class;
                            }
                            bundle.putString(key, dto.getStem());
                            //启动activity
                            activity.gotoActivity(nextActivity, bundle);
                        }
                    });


                }
            }
        }
    }

    private String getAttachmentSectionTitle() {
        // Chained comparisons on the task type. RWLX_004 and RWLX_005 share the exam title, and
        // any other type falls back to the attachments title.
        String title = type.equals("RWLX_002") ? activity
                .getString(R.string.remember_words) : type
                .equals("RWLX_003") ? activity
                .getString(R.string.readingtitle) : type
                .equals("RWLX_004") ? activity
                .getString(R.string.exam) : type
                .equals("RWLX_005") ? activity
                .getString(R.string.exam) : activity
                .getString(R.string.attachments);
        return title;
    }

    /**
     * Uses the same type mapping as the section title: RWLX_004 and RWLX_005 share the paper icon,
     * and any other type gets the attachment-list icon.
     */
    private Drawable getAttachmentSectionIcon() {
        Drawable d = type.equals("RWLX_002") ? activity
                .getResources().getDrawable(R.drawable.ic_word_title) : type
                .equals("RWLX_003") ? activity.getResources()
                .getDrawable(R.drawable.ic_read_title) : type
                .equals("RWLX_004") ? activity.getResources().getDrawable(
                R.drawable.ic_paper_title) : type
                .equals("RWLX_005") ? activity.getResources().getDrawable(
                R.drawable.ic_paper_title) : activity
                .getResources().getDrawable(R.drawable.ic_attachment_list);

        return d;
    }

    /**
     * Icon for the task-info row. Each of RWLX_002 to RWLX_005 has its own icon, and any other
     * type gets the normal one.
     */
    private int getTaskTypeIconResId() {
        int id = type.equals("RWLX_002") ? R.drawable.icon_type_word
                : type.equals("RWLX_003") ? R.drawable.icon_type_read
                : type.equals("RWLX_004") ? R.drawable.icon_type_exam
                : type.equals("RWLX_005") ? R.drawable.icon_type_offline_work
                : R.drawable.icon_type_normal;

        return id;
    }

    /**
     * The position passed to both methods is the index in the attachment list, not the adapter
     * row. onItemLongClicked's return value goes back to Android as whether the long click was
     * consumed.
     */
    public interface OnItemClickListener{
        void onItemClicked(View view,int position);
        boolean onItemLongClicked(View view,int position);
    }
}
