/*
 * Holds one homework or group attachment as a serializable record filled from server JSON, and
 * opens it from an activity according to a file extension taken from its URL (or the stored
 * extension when the URL is empty). viewOnline dispatches by type: audio gets an intent,
 * micro-course video goes to the player or the URL page depending on its Youku state, images go to
 * InfoImageActivity, and office or PDF files open through an intent. When no document intent is
 * available, it downloads the file first through downloadAttachment and then runs viewOnline
 * again. The two static parsers build lists from the "attachments" or "items" array; only the
 * first reformats meta_duration.
 */
package cn.j0.task.dao.bean;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.j0.task.R;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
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
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;

/**
 * 作业的附件
 */
public class TaskAttachment implements Serializable {

  /**
   * Item type codes kept in itemType; the values are not contiguous (1, 2, 4, 15).
   */
  public static final int ITEM_TYPE_DOC = 1; // 文件
  public static final int ITEM_TYPE_WORD = 2; // 文档
  public static final int ITEM_TYPE_READING = 4; // 阅读材料
  
  public static final int ITEM_TYPE_MICRO_COURSE = 15; // 微课程
  
  /**
   * Download status codes for downloadStatus, which this class only sets and never reads.
   */
  public static final int DOWNLOAD_STATUS_NO_DOWNLOAD = 0; // 未下载
  public static final int DOWNLOAD_STATUS_DOWNLOADING = 1; // 下载中
  public static final int DOWNLOAD_STATUS_DOWNLOADED = 2; // 已下载
  public static final int DOWNLOAD_STATUS_DOWNLOAD_FAIL = 3; // 下载失败

  private int itemId; // 作业id
  private int itemType; // 作业类型
  private String itemName; // 作业名字

  private int fileId; // 文件id
  private String fileExtendName; // 文件扩展名
  private long fileSize; // 文件大小
  private String metaDuration; // 音频/视频文件持续时间
  private int toMp4Status; // 文件转换状态
  
  private int toYoukuStatus; // 文件转换到优酷状态(3转换完成)
  private String youkuFileId; // 优酷上文件id
  
  private String url; // 网络地址
  private String coverUrl; // 封面文件地址
  private String localFullFileName;
  private String localCoverFullFileName;
  
  private int downloadStatus;
  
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
  
  private int localCoverResId;
  public int getLocalCoverResId() {
    return localCoverResId;
  }

  public void viewOnline(BaseActivity activity){
    String fileExtendName = getFileExtendName();
    if (!StringUtil.isEmpty(getUrl())) {
      fileExtendName = getUrl().substring(getUrl().lastIndexOf(".") + 1);
    }
    if (AppUtil.isValidRecordType(fileExtendName)) {
      Intent intent = AppUtil.getAudioFileIntent(this);
      activity.startActivity(intent);
      activity.overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_to_left);
    }
    else if(AppUtil.isValidMicroCourseType(fileExtendName)){
      // Without a Youku id the video can only be shown from its plain URL.
      if (StringUtil.isEmpty(getYoukuFileId())) {
        Bundle bundle = new Bundle();
        bundle.putString("videoUrl", getUrl());
        activity.gotoActivity(WeiKeActivity.class, bundle);
      }
      else {
        // Status 3 means the Youku conversion is complete, so the player opens straight away
        // without asking the server.
        if(getToYoukuStatus() == 3){
          PlayerActivity.launch(activity, getYoukuFileId());
        }
        else{
          activity.showLoadingDialog();
          // The loading dialog shown just before this call is closed in the callbacks below, in
          // both the success path and the error path.
          GroupApi.getInstance().getVideoStatusByYouKu(getYoukuFileId(), new FastJsonCallback(activity) {
            @Override
            public void success(JSONObject object) {
              // Any state not listed below keeps the code 10, which is still sent to
              // updateYouKuStatus.
              int statusCode = 10;
              String state
              = object.getString("state");
              if(state.equals("normal")){
                statusCode = 3;//"normal" 表示转码完成
              }else if(state.equals("encoding")){
                statusCode = 4;//"encoding" 表示正在转码状态
              }else if(state.equals("fail")){
                statusCode = -1;//"fail"   表示转码失败
              }else if(state.equals("in_review")){
                statusCode = 5;//"in_review" 表示正在审核
              }else if(state.equals("blocked")){
                statusCode = 6;//"blocked"  表示视频在审核中被设置为不可播放
              }
              // The mapped code is reported back to the server, and navigation waits for this
              // call's complete callback. The player opens only for "normal"; every other state
              // falls back to the URL page.
              GroupApi.getInstance().updateYouKuStatus(statusCode, TaskAttachment.this.getYoukuFileId(), new FastJsonCallback(activity){
                @Override
                public void complete() {
                  activity.closeLoadingDialog();
                  if(state.equals("normal")){
                    PlayerActivity.launch(activity, TaskAttachment.this.getYoukuFileId());
                  }
                  else {
                    Bundle bundle = new Bundle();
                    bundle.putString("videoUrl", TaskAttachment.this.getUrl());
                    activity.gotoActivity(WeiKeActivity.class, bundle);
                  }
                  
                }
              });
              
            }

            @Override
            public void error(Throwable throwable) {
              // If the status query fails, the dialog is closed and the video still opens from its
              // plain URL, so the user is never left with no screen.
              super.error(throwable);
              activity.closeLoadingDialog();
              Bundle bundle = new Bundle();
              bundle.putString("videoUrl", TaskAttachment.this.getUrl());
              activity.gotoActivity(WeiKeActivity.class, bundle);
            }
          });
        }
      }
      
    }
    else if (AppUtil.isValidImageType(fileExtendName)) {
      Bundle bundle = new Bundle();
      bundle.putSerializable("attachment", this);
      activity.gotoActivity(InfoImageActivity.class, bundle);
    }
    else if (AppUtil.isValidWordType(fileExtendName) 
        || AppUtil.isValidExcelType(fileExtendName)
        || AppUtil.isValidPdfType(fileExtendName)
        || AppUtil.isValidPptType(fileExtendName)) {
      // With no URL there is nothing to find or download.
      if(StringUtil.isEmpty(getUrl())){
        UIUtil.showShortMsgForActivity(activity, activity.getString(R.string.openfilefailed));
        return;
      }
      Intent intent = AppUtil.getPdfFileIntent(this);
      if(intent == null){
        // When no intent is returned, the file is fetched first. On success viewOnline is run
        // again from the top, so the whole type dispatch is repeated with the downloaded file in
        // place.
        downloadAttachment(activity,new DownloadCallback() {
          
          @Override
          public void onSuccess(File file) {
            viewOnline(activity);
          }
          
          @Override
          public void onFinish() {
            
          }
          
          @Override
          public void onFailue() {
            UIUtil.showShortMsgForActivity(activity, activity.getString(R.string.openfilefailed));
          }
        });
      }
      else{
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_to_left);
      }
    }
  }
  
  public void downloadAttachment(Activity activity,final DownloadCallback downloadCallback) {
    // The local path depends only on itemId and the URL's extension, so two attachments with the
    // same item id and extension map to the same file.
    String fileExtendName = getUrl().substring(getUrl().lastIndexOf(".") + 1);
    String localFullFileName = AppUtil.getTaskAttachmentLocalFullFileName(getItemId(), fileExtendName);
    final File file = new File(localFullFileName);
    // The parent folder is created before the handler writes the file, so a first download into a
    // fresh directory does not fail.
    File parentFile = new File(file.getParent());
    if (!parentFile.exists()) {
      parentFile.mkdirs();
    }
    
    // An existing file counts as already downloaded: onSuccess fires at once, with no dialog, and
    // onFinish is not called on this path.
    if (file.exists()) {
      if (downloadCallback != null) {
        downloadCallback.onSuccess(file);
      }
      return;
    }
    DialogUtil.showLoadDialog(activity,activity.getString(R.string.hard_loading));
    AsyncHttpClient client = new AsyncHttpClient();
    // 5 * 60 * 1000 = 300000 ms, a five-minute timeout.
    client.setTimeout(5 * 60 * 1000);
    client.get(activity, getUrl(), null, new FileAsyncHttpResponseHandler(file) {

      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
        DialogUtil.closeDialog();
        // The partial file is deleted so the file.exists() check above will not treat it as a
        // cached copy next time.
        if (file.exists()) {
          file.delete();
        }
        
        if (downloadCallback != null) {
          downloadCallback.onFailue();
        }
      }

      @Override
      public void onSuccess(int statusCode, Header[] headers, File file) {
        // The dialog stays open here; onFinish below closes it after success or failure.
        if (downloadCallback != null) {
          downloadCallback.onSuccess(file);
        }
      }
      

      @Override
      public void onFinish() {
        // onFinish is the only callback that runs for both outcomes of a network download, so it
        // is where the dialog is closed and the caller is told the request ended.
        super.onFinish();
        DialogUtil.closeDialog();
        if (downloadCallback != null) {
          downloadCallback.onFinish();
        }
      }
    });
  }

  /**
   * A missing "attachments" array gives an empty list, not null. Each element must be a
   * JSONObject, or the cast fails.
   */
  public static ArrayList<TaskAttachment> taskAttachmentFormJSONObject(JSONObject jobj) {
    JSONArray list = jobj.getJSONArray("attachments");
    ArrayList<TaskAttachment> taskAttachmentList = new ArrayList<TaskAttachment>();
    TaskAttachment attachment;
    if (list != null) {
      for (Object t : list) {
        JSONObject item = (JSONObject) t;
        attachment = new TaskAttachment();

        attachment.setItemId(item.getIntValue("item_id"));
        attachment.setItemType(item.getIntValue("item_type"));
        attachment.setItemName(item.getString("item_name"));
        attachment.setFileId(item.getIntValue("file_id"));
        attachment.setFileExtendName(item.getString("file_extend_name"));
        attachment.setFileSize(item.getLongValue("file_size"));
        // This raw value is replaced just below, so it never survives parsing.
        attachment.setMetaDuration(item.getString("meta_duration"));
        attachment.setToMp4Status(item.getIntValue("to_mp4_status"));
        
        attachment.setToYoukuStatus(item.getIntValue("to_youku_status"));
        attachment.setYoukuFileId(item.getString("youku_file_id"));
        
        attachment.setUrl(item.getString("url"));
        attachment.setCoverUrl(item.getString("cover_url"));

        // When meta_duration is present it must be a whole number for Long.parseLong, and it is
        // stored as FileUtil's formatted duration. When it is absent, the field holds the
        // formatted file size instead.
        if (item.getString("meta_duration") != null) {
          attachment.setMetaDuration(FileUtil
              .getNiceMetaDuration(Long.parseLong(item.getString("meta_duration"))));
        }
        else {
          attachment.setMetaDuration(FileUtil.getNiceFileSize(attachment.getFileSize()));
        }
        taskAttachmentList.add(attachment);
      }
    }
    return taskAttachmentList;
  }

  /**
   * Reads the "items" array with the same field mapping as the task parser, but keeps
   * meta_duration exactly as the server sent it.
   */
  public static List<TaskAttachment> groupAttachmentFormJSONObject(JSONObject jobj) {
    JSONArray list = jobj.getJSONArray("items");
    List<TaskAttachment> groupAttachmentList = new ArrayList<TaskAttachment>();
    TaskAttachment attachment;
    if (list != null) {
      for (Object t : list) {
        JSONObject item = (JSONObject) t;
        attachment = new TaskAttachment();

        attachment.setItemId(item.getIntValue("item_id"));
        attachment.setItemType(item.getIntValue("item_type"));
        attachment.setItemName(item.getString("item_name"));
        attachment.setFileId(item.getIntValue("file_id"));
        attachment.setFileExtendName(item.getString("file_extend_name"));
        attachment.setFileSize(item.getLongValue("file_size"));
        attachment.setMetaDuration(item.getString("meta_duration"));
        attachment.setToMp4Status(item.getIntValue("to_mp4_status"));
        
        attachment.setToYoukuStatus(item.getIntValue("to_youku_status"));
        attachment.setYoukuFileId(item.getString("youku_file_id"));
        
        attachment.setUrl(item.getString("url"));
        attachment.setCoverUrl(item.getString("cover_url"));

        groupAttachmentList.add(attachment);
      }
    }
    return groupAttachmentList;
  }
  
  /**
   * onSuccess gets either the cached file or the newly downloaded one. onFailue comes after any
   * partial file is deleted. onFinish fires only after a network download.
   */
  public interface DownloadCallback{
    public void onSuccess(File file);
    public void onFailue();
    public void onFinish();
  }
  
}
