/*
 * Holds one attachment's server metadata and opens it in a way chosen by its file extension. Audio
 * plays in a dialog from a local copy, micro-course video goes to a player chosen by its youku
 * state, images go to an image viewer, and office or PDF files go to an external app. Audio, and
 * documents with no ready intent, are first fetched through downloadAttachment, whose callback
 * plays the file or retries viewOnline. The audio dialog, its seek bar, its button and the player
 * live in instance fields, so showAudioWindow must run before initAudioPlayer, and every listener
 * acts on whatever player is current. Static parsers build lists of these objects from fastjson
 * arrays.
 */
package cn.j0.task.dao.bean;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import cn.j0.task.R;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.ui.AudioPlayer;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.activity.PlayerActivity;
import cn.j0.task.ui.activity.note.InfoImageActivity;
import cn.j0.task.ui.activity.task.WeiKeActivity;
import cn.j0.task.utils.AppUtil;
import cn.j0.task.utils.DialogUtil;
import cn.j0.task.utils.FileUtil;
import cn.j0.task.utils.StringUtil;
import cn.j0.task.utils.UIUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rey.material.app.Dialog;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable so a whole instance can be put into a Bundle, as viewOnline does for the image
 * viewer.
 */
public class Attachment implements Serializable{
    /**
     * Codes expected in itemType, which the parser fills from item_type; viewOnline itself chooses
     * by file extension, not by these codes.
     */
    public static final int ITEM_TYPE_DOC = 1;
    public static final int ITEM_TYPE_WORD = 2;
    public static final int ITEM_TYPE_READING = 4;
    public static final int ITEM_TYPE_MICRO_COURSE = 15;

    /**
     * Values for downloadStatus, which is written only through setDownloadStatus.
     */
    public static final int DOWNLOAD_STATUS_NO_DOWNLOAD = 0;
    public static final int DOWNLOAD_STATUS_DOWNLOADING = 1;
    public static final int DOWNLOAD_STATUS_DOWNLOADED = 2;
    public static final int DOWNLOAD_STATUS_DOWNLOAD_FAIL = 3;

    private int itemId;
    private int itemType;
    private String itemName;
    private int fileId;
    private String fileExtendName;
    private long fileSize;
    /**
     * Holds a display string: getAttachmentFormJSONArray replaces the raw value with a formatted
     * duration, or with the formatted file size when meta_duration is absent.
     */
    private String metaDuration;
    private int toMp4Status;
    /**
     * Status code where 3 means the youku video is ready; viewOnline maps youku states to 3, 4,
     * -1, 5, 6 or 10 and reports that code to the server.
     */
    private int toYoukuStatus;
    private String youkuFileId;
    private String url;
    private String coverUrl;

    private int downloadStatus;
    private String localFullFileName;
    private String localCoverFullFileName;
    private int localCoverResId;

    /**
     * The audio dialog and its widgets are replaced on every showAudioWindow call, and the
     * listeners read these fields, so they act on the latest dialog and player.
     */
    private Dialog dialog = null;
    private AudioPlayer audioPlayer = null;
    private SeekBar seekBar;
    private ImageView imgViewAudioControl;
    /**
     * Seek target in milliseconds; it is computed while the bar moves and applied only when the
     * drag stops.
     */
    private int playProgress;

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public String getFileExtendName() {
        return fileExtendName;
    }

    public void setFileExtendName(String fileExtendName) {
        this.fileExtendName = fileExtendName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getMetaDuration() {
        return metaDuration;
    }

    public void setMetaDuration(String metaDuration) {
        this.metaDuration = metaDuration;
    }

    public int getToMp4Status() {
        return toMp4Status;
    }

    public void setToMp4Status(int toMp4Status) {
        this.toMp4Status = toMp4Status;
    }

    public int getToYoukuStatus() {
        return toYoukuStatus;
    }

    public void setToYoukuStatus(int toYoukuStatus) {
        this.toYoukuStatus = toYoukuStatus;
    }

    public String getYoukuFileId() {
        return youkuFileId;
    }

    public void setYoukuFileId(String youkuFileId) {
        this.youkuFileId = youkuFileId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public String getLocalFullFileName() {
        return localFullFileName;
    }

    public void setLocalFullFileName(String localFullFileName) {
        this.localFullFileName = localFullFileName;
    }

    public int getLocalCoverResId() {
        return localCoverResId;
    }

    /**
     * 在线查看
     *
     * @param activity
     */
    public void viewOnline(final BaseActivity activity) {
        // When a URL is present, the text after its last dot overrides fileExtendName; for
        // example, a URL ending in "clip.mp3" yields "mp3". With no dot at all, lastIndexOf gives
        // -1 and the whole URL is used.
        String ext = getFileExtendName();
        if (!StringUtil.isEmpty(getUrl())) {
            ext = getUrl().substring(getUrl().lastIndexOf(".") + 1);
        }
        // The checks run in the order audio, micro-course, image, then office or PDF; an extension
        // that matches none of them opens nothing.
        if (AppUtil.isValidRecordType(ext)) {
            // 音频文件
            String filePath = getLocalFullFileName();
            if (TextUtils.isEmpty(filePath)) {
                filePath = AppUtil.getTaskAttachmentLocalFullFileName(getItemId(), ext);
            }
            File file = new File(filePath);
            if (file.exists()) {
                showAudioWindow(activity, filePath);
                // 播放本地音频
            } else {
                // 下载音频文件
                downloadAttachment(activity, new DownloadCallback() {
                    @Override
                    public void onSuccess(File file) {
                        // The dialog is posted with runOnUiThread because, after a fresh download,
                        // this callback runs on OkHttp's thread.
                        final String filePath = file.getPath();
                        // 播放本地音频
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showAudioWindow(activity, filePath);
                            }
                        });
                    }

                    @Override
                    public void onFailue() {
                        // Called on OkHttp's thread; the toast needs the main thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UIUtil.showShortMsgForActivity(activity, activity.getString(R.string.openfilefailed));
                            }
                        });
                    }

                    // Left empty; downloadAttachment reports only success or failure.
                    @Override
                    public void onFinish() {

                    }
                });
            }

        } else if (AppUtil.isValidMicroCourseType(ext)) {
            // 微课
            if (StringUtil.isEmpty(getYoukuFileId())) { // 没有 youku 视频 id
                // 使用默认的视频播放器播放
                Bundle bundle = new Bundle();
                // Without a youku id, the raw URL is played through WeiKeActivity.
                bundle.putString("videoUrl", getUrl());
                activity.gotoActivity(WeiKeActivity.class, bundle);
            } else { // 有youku视频 id
                // Status 3 is the code the mapping below gives to the "normal" state, so the video
                // is launched without a status query.
                if (getToYoukuStatus() == 3) { // 已经是 normal,直接播放
                    PlayerActivity.launch(activity, getYoukuFileId());
                } else { // 还不是 normal,先查询youku状态，再通知服务器更新youkustatus
                    activity.showLoadingDialog();
                    // Sequence: query youku, report the mapped status to the server, then open a
                    // player. The loading dialog is closed in every callback of both requests.
                    GroupApi.getInstance().getVideoStatusByYouKu(getYoukuFileId(), new FastJsonCallback(activity) {
                        @Override
                        public void success(JSONObject result) {
                            // Maps the youku state string to the server's status code; for
                            // example, "encoding" becomes 4, and any unlisted state becomes 10.
                            String state = result.getString("state");
                            int youkuStatus;
                            if (state.equals("normal")) {
                                //正常完成
                                youkuStatus = 3;
                            } else if (state.equals("encoding")) {
                                //正在编码
                                youkuStatus = 4;
                            } else if (state.equals("fail")) {
                                //失败
                                youkuStatus = -1;
                            } else if (state.equals("in_review")) {
                                //正在审核
                                youkuStatus = 5;
                            } else if (state.equals("blocked")) {
                                //未通过审核
                                youkuStatus = 6;
                            } else {
                                youkuStatus = 10;
                            }
                            GroupApi.getInstance()
                                    .updateYouKuStatus(youkuStatus, getYoukuFileId(), new FastJsonCallback(activity) {
                                        @Override
                                        public void success(JSONObject ret) {
                                            // Only "normal" opens the youku player; any other
                                            // state, and both error paths, fall back to the
                                            // original URL in WeiKeActivity.
                                            activity.closeLoadingDialog();
                                            if (state.equals("normal")) {
                                                //正常播放
                                                PlayerActivity.launch(activity, getYoukuFileId());
                                            } else {
                                                //没转码完成采用原始视频链接
                                                Bundle bundle = new Bundle();
                                                bundle.putString("videoUrl", getUrl());
                                                activity.gotoActivity(WeiKeActivity.class, bundle);
                                            }
                                        }

                                        @Override
                                        public void error(Throwable t) {
                                            // Keeps the base class's error handling, then closes
                                            // the dialog and plays the original URL, so a failed
                                            // status report still opens the video.
                                            super.error(t);
                                            activity.closeLoadingDialog();
                                            Bundle bundle = new Bundle();
                                            bundle.putString("videoUrl", getUrl());
                                            activity.gotoActivity(WeiKeActivity.class, bundle);
                                        }
                                    });
                        }

                        @Override
                        public void error(Throwable t) {
                            super.error(t);
                            // A failed youku query skips the server update and falls straight back
                            // to the original URL.
                            activity.closeLoadingDialog();
                            //失败
                            Bundle bundle = new Bundle();
                            bundle.putString("videoUrl", getUrl());
                            activity.gotoActivity(WeiKeActivity.class, bundle);
                        }
                    });
                }
            }
        } else if (AppUtil.isValidImageType(ext)) {

            Bundle bundle = new Bundle();
            // Passes the whole attachment, so the image viewer receives the URL and the other
            // fields in one object.
            bundle.putSerializable("attachment", this);
            activity.gotoActivity(InfoImageActivity.class, bundle);

        } else if (AppUtil.isValidWordType(ext) || AppUtil.isValidExcelType(ext) || AppUtil.isValidPdfType(ext)
                || AppUtil.isValidPptType(ext)) {
            // word excel pdf ppt 用安卓自带的其他应用打开
            Intent intent = AppUtil.getPdfFileIntent(this);
            // On a null intent the file is downloaded and viewOnline is re-entered from the
            // download callback, so the second pass asks getPdfFileIntent again.
            if (intent != null) {
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_to_left);
            } else {
                // 下载文件
                downloadAttachment(activity, new DownloadCallback() {
                    @Override
                    public void onSuccess(File file) {
                        // Runs on OkHttp's thread after a fresh download, but on the caller's
                        // thread when the file already existed.
                        viewOnline(activity);
                    }

                    @Override
                    public void onFailue() {
                        // Called on OkHttp's thread; the toast needs the main thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UIUtil.showShortMsgForActivity(activity, activity.getString(R.string.openfilefailed));
                            }
                        });
                    }

                    @Override
                    public void onFinish() {

                    }
                });
            }
        }

    }

    /**
     * 播放音频
     *
     * @param activity
     * @param filePath
     */
    private void showAudioWindow(Activity activity, final String filePath) {
        // Each call replaces the dialog, seek bar and button fields, so only the most recently
        // shown dialog is wired to the player.
        dialog = new Dialog(activity, R.style.Dialog);
        dialog.setContentView(R.layout.dialog_play_audio);
        seekBar = (SeekBar) dialog.findViewById(R.id.playProgress);
        imgViewAudioControl = (ImageView) dialog.findViewById(R.id.imgViewAudioControl);
        dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Dismissing the dialog stops playback, so the audio does not continue after the window
        // closes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                audioPlayer.stop();
            }
        });

        //进度条 拖动事件
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (audioPlayer.mediaPlayer != null) {
                    // Converts the bar position to milliseconds; for a 60000 ms track, progress 25
                    // on a bar with max 100 gives 60000*25/100 = 15000.
                    playProgress = audioPlayer.mediaPlayer.getDuration()
                            * progress / seekBar.getMax();
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only when the touch is released, so a drag does not seek on every step.
                if (audioPlayer.mediaPlayer != null) {
                    audioPlayer.mediaPlayer.seekTo(playProgress);
                }
            }
        });

        // Playback starts while the dialog is being built, before the user presses anything.
        initAudioPlayer(filePath);

        // 播放暂停按钮 控制
        imgViewAudioControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When mediaPlayer is null, the button builds a new player from the same path;
                // otherwise it toggles between pause and play.
                if (audioPlayer.mediaPlayer == null) {
                    initAudioPlayer(filePath);
                } else if (audioPlayer.mediaPlayer.isPlaying()) {
                    audioPlayer.pause();
                } else {
                    audioPlayer.play();
                }
            }
        });
        dialog.show();
    }

    /**
     * 初始化媒体播放器
     *
     * @param filePath
     */
    private void initAudioPlayer(final String filePath) {
        // Creates a new AudioPlayer bound to the current seek bar; its listener switches the
        // button icon on play, pause and completion and moves the bar as playback progresses.
        audioPlayer = new AudioPlayer(seekBar, new AudioPlayer.AudioPlayListener() {

            @Override
            public void onPlay() {
                imgViewAudioControl.setImageResource(R.drawable.icon_audio_stop);
            }

            @Override
            public void onPause() {
                imgViewAudioControl.setImageResource(R.drawable.icon_audio_play);
            }

            @Override
            public void onPlayProgress(int progress) {
                seekBar.setProgress(progress);
                Log.e("progress", progress + "");
            }

            @Override
            public void onBufferProgress(int progress) {

            }

            @Override
            public void onCompletion() {
                imgViewAudioControl.setImageResource(R.drawable.icon_audio_play);
                // On completion the bar is pinned to its end and the icon shows play again.
                seekBar.setProgress(seekBar.getMax());
            }
        });
        // The bar is reset before playUrl starts, so a replay begins from zero.
        seekBar.setProgress(0);
        audioPlayer.playUrl(filePath);
    }

    public void downloadAttachment(Activity activity, final DownloadCallback callback) {
        // The local name uses the URL's extension, so getUrl must be non-null here; for example,
        // item 42 with a ".pdf" URL maps to the path AppUtil builds for (42, "pdf").
        String ext = getUrl().substring(getUrl().lastIndexOf(".") + 1);
        String filePath = AppUtil.getTaskAttachmentLocalFullFileName(getItemId(), ext);
        final File localFile = new File(filePath);

        // Creates the target directory first, so the write below has a folder to write into.
        File parent = new File(localFile.getParent());
        if (!parent.exists()) {
            parent.mkdirs();
        }
        // An existing file counts as complete and is returned without a request; the callback then
        // runs synchronously on the caller's thread.
        if (localFile.exists()) {
            // 文件已经下载过，直接调用回调
            if (callback != null) {
                callback.onSuccess(localFile);
            }
        } else {
            // 下载文件
            // 显示加载框
            DialogUtil.showLoadDialog(activity, activity.getString(R.string.hard_loading));
            // Builds a new client for each download; the request is enqueued, so the callbacks
            // below arrive on OkHttp's background thread.
            OkHttpClient okHttpClient = new OkHttpClient();
            Request request = new Request.Builder().url(getUrl()).build();
            okHttpClient.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Request request, IOException e) {
                    // The load dialog is closed first on both paths, and any partial file is
                    // removed so a later call does not take it for a finished download.
                    DialogUtil.closeDialog();
                    if (localFile.exists()) {
                        localFile.delete();
                    }
                    if (callback != null) {
                        callback.onFailue();
                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    DialogUtil.closeDialog();
                    // Success needs both a 2xx response and a completed write; otherwise the
                    // partial file is deleted and onFailue is reported.
                    if (response.isSuccessful() && FileUtil.writeToFile(response.body().byteStream(), localFile)) {
                        if (callback != null) {
                            callback.onSuccess(localFile);
                        }
                    } else {
                        if (localFile.exists()) {
                            localFile.delete();
                        }
                        if (callback != null) {
                            callback.onFailue();
                        }
                    }
                }
            });
        }
    }

    /**
     * Callbacks for downloadAttachment: onSuccess receives the local file, and onFailue follows a
     * network, HTTP or write failure.
     */
    public interface DownloadCallback {
        void onSuccess(File file);

        void onFailue();

        void onFinish();
    }

    /**
     * Returns null for a null array but an empty list for an empty one; each element must be a
     * JSONObject or the cast throws. Missing numeric keys come back as 0 through getIntValue and
     * getLongValue.
     */
    public static ArrayList<Attachment> getAttachmentFormJSONArray(JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }

        ArrayList<Attachment> taskAttachmentList = new ArrayList<Attachment>();

        for (Object jsonObj : jsonArray) {
            JSONObject ojb = (JSONObject) jsonObj;
            Attachment attachment = new Attachment();
            // 调用方法给 JavaBean 对象的属性赋值
            attachment.setItemId(ojb.getIntValue("item_id"));
            attachment.setItemType(ojb.getIntValue("item_type"));
            attachment.setItemName(ojb.getString("item_name"));
            attachment.setFileId(ojb.getIntValue("file_id"));
            attachment.setFileExtendName(ojb.getString("file_extend_name"));
            attachment.setFileSize(ojb.getLongValue("file_size"));
            attachment.setMetaDuration(ojb.getString("meta_duration"));
            attachment.setToMp4Status(ojb.getIntValue("to_mp4_status"));
            attachment.setToYoukuStatus(ojb.getIntValue("to_youku_status"));
            attachment.setYoukuFileId(ojb.getString("youku_file_id"));
            attachment.setUrl(ojb.getString("url"));
            attachment.setCoverUrl(ojb.getString("cover_url"));
            
            // Replaces the raw meta_duration set above with a formatted string; the value must
            // parse as a long, so "125" goes to getNiceMetaDuration(125). Without it, the
            // formatted file size is stored in metaDuration instead.
            if(ojb.getString("meta_duration") != null){
            	 long meta_duration = Long.parseLong(ojb.getString("meta_duration"));
            	 attachment.setMetaDuration(FileUtil.getNiceMetaDuration(meta_duration));
            } else {
            	 attachment.setMetaDuration(FileUtil.getNiceFileSize(attachment.getFileSize()));
            }
            
            taskAttachmentList.add(attachment);
        }

        return taskAttachmentList;
    }

    /**
     * 组内动态的list
     *
     * @param ojb
     * @return
     */
    public static List<Attachment> getGroupAttachmentFormJSONObject(JSONObject ojb) {
        // Unlike getAttachmentFormJSONArray, reads the list from the "items" key, returns an empty
        // list rather than null when that key is absent, and keeps meta_duration unformatted.
        JSONArray jsonArray = ojb.getJSONArray("items");
        List<Attachment> groupAttachmentList = new ArrayList<Attachment>();
        if (jsonArray != null) {

            for (Object jsonObj : jsonArray) {
                // The parameter is reused as the loop variable once the array has been read; each
                // element must be a JSONObject.
                ojb = (JSONObject) jsonObj;
                Attachment attachment = new Attachment();
                // 调用方法给 JavaBean 对象的属性赋值
                attachment.setItemId(ojb.getIntValue("item_id"));
                attachment.setItemType(ojb.getIntValue("item_type"));
                attachment.setItemName(ojb.getString("item_name"));
                attachment.setFileId(ojb.getIntValue("file_id"));
                attachment.setFileExtendName(ojb.getString("file_extend_name"));
                attachment.setFileSize(ojb.getLongValue("file_size"));
                attachment.setMetaDuration(ojb.getString("meta_duration"));
                attachment.setToMp4Status(ojb.getIntValue("to_mp4_status"));
                attachment.setToYoukuStatus(ojb.getIntValue("to_youku_status"));
                attachment.setYoukuFileId(ojb.getString("youku_file_id"));
                attachment.setUrl(ojb.getString("url"));
                attachment.setCoverUrl(ojb.getString("cover_url"));

                groupAttachmentList.add(attachment);
            }
            
        }
        return groupAttachmentList;
    }

}
