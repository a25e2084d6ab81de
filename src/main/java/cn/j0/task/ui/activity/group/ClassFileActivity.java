/*
 * Lists a class's documents or micro-course videos and their subfolders, or the micro-courses for
 * one date. preOnCreate reads the intent extras. postOnCreate turns type into a title and a server
 * item type, attaches GroupFileAdapter to the shared fileList, and starts one or both requests.
 * Each successful response sets the result fields and calls updateView, which merges folders and
 * extension-filtered attachments into fileList and reloads the adapter.
 */
package cn.j0.task.ui.activity.group;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.ListView;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.Attachment;
import cn.j0.task.dao.bean.FileDir;
import cn.j0.task.dao.bean.User;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.adapter.GroupFileAdapter;
import cn.j0.task.utils.AppUtil;
import cn.j0.task.utils.StringUtil;

import com.alibaba.fastjson.JSONObject;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 班级相关文件管理
 */
@ContentView(R.layout.activity_group_file)
public class ClassFileActivity extends BaseActivity {

    /**
     * 13 selects documents and 15 selects micro-courses, with -1 as the default. Any other value
     * leaves the title empty and itemType 0, and updateView then keeps no attachments.
     */
    private int type;
    private int dirId = 0;
    private String classId;
    private String date;
    private String dirName;

    private List<Attachment> taskAttachmentList;
    private List<FileDir> fileDirList;
    /**
     * Holds both FileDir and Attachment items. The adapter shows this list, and it is never
     * cleared.
     */
    private List<Object> fileList;

    /**
     * The item type sent to getGroupAttachments: 1 for documents and 15 for micro-courses.
     */
    private int itemType;
    private User user;
    private GroupFileAdapter adapter;

    @ViewInject(R.id.progress_pv_circular)
    private ProgressView progressView;

    @ViewInject(R.id.listView)
    private ListView listView;

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;

    @Override
    protected void preOnCreate() {
        user = Session.getInstance().getCurrentUser();
        type = getIntent().getIntExtra("type", -1);
        classId = getIntent().getStringExtra("classId");
        dirId = getIntent().getIntExtra("dirId", 0);
        dirName = getIntent().getStringExtra("dirName");
        date = getIntent().getStringExtra("date");
        fileList = new ArrayList<>();
    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        String title = "";

        if (type == 13) {
            title = getString(R.string.class_docs_text);
            itemType = 1;
        } else if (type == 15) {
            title = getString(R.string.class_microscrouse_text);
            itemType = 15;
        }

        // A folder name, when given, replaces the type-based title.
        if (!StringUtil.isBlank(dirName)) {
            title = dirName;
        }
        // 标题
        setAppSupportActionBar(toolbar, title);
        adapter = new GroupFileAdapter(this, fileList);
        listView.setAdapter(adapter);
        // The current session user must be non-null here and in both requests.
        adapter.setAttributes(type, classId, user.getUuid());
        // 获取该班级微课或文档
        if (!TextUtils.isEmpty(classId)) {
            asyncGroupAttachments();
        }
        // 日程微课
        if (!StringUtil.isBlank(date)) {
            asyncGetMicrocoursesList();
        }
    }

    /**
     * 根据指定日期获取微课列表
     */
    private void asyncGetMicrocoursesList() {
        progressView.start();
        GroupApi.getInstance().getMicrocoursesByDate(date, user.getUuid(), new FastJsonCallback(this) {
            @Override
            public void success(JSONObject response) {
                progressView.stop();
                int status = response.getInteger("status");
                if (status == 200) {
                    // This path sets only the attachments, so fileDirList keeps whatever it held
                    // before.
                    taskAttachmentList = Attachment.getAttachmentFormJSONArray(response.getJSONArray("microcourses"));
                    updateView();
                } else {
                    showToastText(AppUtil.getFormatMessage(status, response.getString("message")));
                }
            }

            @Override
            public void error(Throwable error) {
                progressView.stop();
                showToastText(AppUtil.getResponseErrorMessage(error));
            }
        });
    }

    /**
     * 获取子目录
     */
    private void asyncGroupAttachments() {
        progressView.start();
        GroupApi.getInstance().getGroupAttachments(classId, dirId, itemType, user.getUuid(), new FastJsonCallback(this) {

            @Override
            public void success(JSONObject response) {
                progressView.stop();
                int status = response.getInteger("status");
                if (status == 200) {
                    taskAttachmentList = Attachment.getGroupAttachmentFormJSONObject(response);
                    fileDirList = FileDir.fileDirsFormJSONObject(response);
                    updateView();
                } else {
                    showToastText(AppUtil.getFormatMessage(status, response.getString("message")));
                }
            }

            @Override
            public void error(Throwable error) {
                progressView.stop();
                showToastText(AppUtil.getResponseErrorMessage(error));
            }
        });
    }

    /**
     * 刷新视图
     */
    private void updateView() {
        // Appends attachments to fileList without clearing it. Directories come first, once.
        if (fileDirList != null && !fileDirList.isEmpty()) {
            // Removing the folders before inserting them at index 0 keeps them first without
            // duplicates. For example, folders [A,B] with fileList [A,B,x] become [x] and then
            // [A,B,x].
            fileList.removeAll(fileDirList);
            fileList.addAll(0, fileDirList);
        }
        if (taskAttachmentList != null && !taskAttachmentList.isEmpty()) {
            List<Attachment> attachments = new ArrayList<>();
            for (Attachment attachment : taskAttachmentList) {
                // The extension is the text after the last dot. A URL with no dot gives
                // lastIndexOf -1, so the whole URL is used. "v/a.MP4" gives "MP4".
                String ext = attachment.getUrl().substring(attachment.getUrl().lastIndexOf(".") + 1);
                // Documents keep the non-video extensions and micro-courses keep only the video
                // extensions.
                if (type == 13 && !isValidMicroCourseType(ext)) {
                    attachments.add(attachment);
                } else if (type == 15 && isValidMicroCourseType(ext)) {
                    attachments.add(attachment);
                }
            }
            if (!attachments.isEmpty()) {
                fileList.addAll(attachments);
            }
        }
        // An empty list leaves the adapter unreloaded, so the view keeps its previous contents.
        if (!fileList.isEmpty()) {
            adapter.reloadData(fileList);
        }
    }

    /**
     * 是否是合法的类型
     *
     * @param type 类型
     * @return 是否合法
     */
    public boolean isValidMicroCourseType(String type) {
        // The match ignores case and covers the whole string, so "MP4" is also a video here.
        String pattern = "^(mp4|rmvb|avi|mpeg|ra|ram|mov|wmv)$";
        // The pattern is compiled on each call. Because the alternatives are anchored, "ra"
        // matches only the exact extension "ra" and not "rar".
        return Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(type).matches();
    }
}
