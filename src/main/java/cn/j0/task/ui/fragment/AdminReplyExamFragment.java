/*
 * Shows an exam reply for review inside AdminReplyActivity, reading the attachment list, note list
 * and image options straight from that activity. initViewOnce builds a header with the
 * answer-sheet attachment, a right-answer count and an optional score, then lists the note images.
 * Tapping a note opens WrongDetailActivity for that item. The attachment row opens a local file
 * when one is recorded; otherwise it goes through downloadFile, which stores the file on disk and
 * opens it once written.
 */
package cn.j0.task.ui.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.dao.bean.Attachment;
import cn.j0.task.dao.bean.Note;
import cn.j0.task.ui.BaseAdapter;
import cn.j0.task.ui.BaseFragment;
import cn.j0.task.ui.ViewHolder;
import cn.j0.task.ui.activity.note.WrongDetailActivity;
import cn.j0.task.ui.activity.task.AdminReplyActivity;
import cn.j0.task.utils.AppUtil;
import cn.j0.task.utils.FileUtil;
import cn.j0.task.utils.StringUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;

@ContentView(R.layout.fragment_admin_reply_exam)
public class AdminReplyExamFragment extends BaseFragment {
    @ViewInject(R.id.listView)
    private ListView listView;
    private int score;
    private AdminReplyActivity activity;
    private String userId;

    @Override
    protected void initViewOnce(View view) {
        activity = (AdminReplyActivity) getActivity();

        Bundle bundle = getArguments();
        // Assumes arguments are present; a missing score reads as 0, which leaves the score label
        // unchanged.
        score = bundle.getInt("score");
        userId = bundle.getString("userId");

        View headView = LayoutInflater.from(activity).inflate(R.layout.headview_admin_reply_exam, null);
        ((TextView) headView.findViewById(R.id.txtTaskContent)).setText(R.string.stu_answer_paper);
        final SeekBar sbRight = (SeekBar) headView.findViewById(R.id.sbRight);
        final TextView txtRightExam = (TextView) headView.findViewById(R.id.txtRightExam);


        // Only the first attachment is shown; with a null or empty list the attachment row keeps
        // its layout defaults and gets no click handler.
        if (activity.attachmentList != null && !activity.attachmentList.isEmpty()) {
            final Attachment attachment = activity.attachmentList.get(0);
            ((TextView) headView.findViewById(R.id.txtAttachmentName)).setText(attachment.getItemName());
            ((TextView) headView.findViewById(R.id.txtAttachmentSize)).setText(FileUtil.getNiceFileSize(attachment.getFileSize()));
            headView.findViewById(R.id.llytAttachment).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both branches open the file as a PDF, whatever its real extension.
                    if (!StringUtil.isBlank(attachment.getLocalFullFileName())) {
                        Uri uri = Uri.fromFile(new File(attachment.getLocalFullFileName()));
                        gotoAttachmentView(uri, "application/pdf");
                    } else {
                        downloadFile(attachment, "application/pdf");
                    }
                }
            });
        }

        // Counts notes flagged 1. For example, flags 1, 0, 1 give rightCount 2, so the seek bar
        // shows progress 2 of max 3 and the text is formatted with 2 and 3.
        int rightCount = 0;
        for (Note note : activity.noteList) {
            if (note.getIsRight() == 1) {
                rightCount += 1;
            }
        }
        sbRight.setMax(activity.noteList.size());
        sbRight.setProgress(rightCount);
        txtRightExam.setText(String.format(getString(R.string.right_exam_text), rightCount, activity.noteList.size()));

        TextView txtScore = (TextView) headView.findViewById(R.id.txtScore);
        if (score != 0) {
            Typeface handWriteStyleFont = Typeface.createFromAsset(activity.getAssets(), "handwrite.ttf");
            txtScore.setTypeface(handWriteStyleFont);
            txtScore.setText(String.format(getString(R.string.score), score));
        }

        // Passing false makes the header unclickable, so onItemClick only receives note rows.
        listView.addHeaderView(headView, null, false);
        listView.setAdapter(new BaseAdapter<Note>(activity, activity.noteList, R.layout.list_exam_item) {

            @Override
            public void convert(ViewHolder helper, Note item) {
                // Each row shows only the note's image, loaded with the host activity's shared
                // display options.
                ImageLoader.getInstance().displayImage(item.getNoteImgUrl(), (ImageView) helper.getView(R.id.imgViewCover), activity.options);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("userId", userId);
                // Positions count the header row first.
                bundle.putInt("itemExamId", activity.noteList.get(position - listView.getHeaderViewsCount()).getItemExamId());
                gotoActivity(WrongDetailActivity.class, bundle);
            }
        });


    }

    @Override
    protected void initViewAlways(View view) {
    }

    /**
     * A null uri only shows an unknown-format toast. The slide transition is applied right after
     * startActivity so that it affects this launch.
     */
    private void gotoAttachmentView(Uri uri, String type) {
        if (uri != null) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, type);
            startActivity(intent);
            activity.overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_to_left);
        } else {
            Toast.makeText(activity, "未知文件格式", Toast.LENGTH_SHORT).show();
        }
    }

    public void downloadFile(final Attachment taskAttachment, final String type) {
        // The extension is the text after the last dot of the URL: for .../paper.pdf it is pdf.
        // With no dot, lastIndexOf gives -1 and the whole URL becomes the extension.
        String secondType = taskAttachment.getUrl().substring(taskAttachment.getUrl().lastIndexOf(".") + 1);
        String filePath = AppUtil.getTaskAttachmentVideoLocalFullFileName(taskAttachment.getItemId(), secondType);
        final File file = new File(filePath);
        File dirFile = new File(file.getParent());
        // The parent directory is created before any write so the target file has somewhere to be
        // created.
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        // An existing file counts as a finished download and is opened without a request, which is
        // why the failure paths below delete it.
        if (file.exists()) {
            gotoAttachmentView(Uri.fromFile(file), type);
        } else {
            showLoadingDialog();
            OkHttpClient okHttpClient = new OkHttpClient();
            Request request = new Request.Builder().url(taskAttachment.getUrl()).build();
            // enqueue returns at once; one of the two callbacks runs when the request ends.
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    closeLoadingDialog();
                    if (file.exists()) {
                        file.delete();
                    }
                    showToastText("文件下载失败");
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    closeLoadingDialog();
                    if (!response.isSuccessful()) {
                        // Closing the body releases the connection when the response is discarded.
                        response.body().close();
                        showToastText("文件下载失败");
                        return;
                    }
                    // Streams the body into the target file; a false result is treated as a failed
                    // write.
                    boolean result = FileUtil.writeToFile(response.body().byteStream(), file);
                    if (result) {
                        gotoAttachmentView(Uri.fromFile(file), type);
                    } else {
                        if (file.exists()) {
                            file.delete();
                        }
                        showToastText("写入文件失败");
                    }
                }
            });
        }
    }


}
