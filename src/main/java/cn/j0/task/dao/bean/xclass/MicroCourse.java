/*
 * Holds a recorded course item parsed from a timeline JSON entry and decides how to play it.
 * microCourseFromJsonObject fills the fields and delegates the favUsers and ops arrays to FavUser
 * and Ops. viewOnline then reads youkuFileId, toYoukuStatus and url to choose between the url
 * screen, WeiKeActivity, and PlayerActivity. When a file id exists and the stored status is not 3,
 * viewOnline first queries the remote video state, maps it to a status code and sends that code to
 * the server. In that case the screen is chosen only inside the callbacks.
 */
package cn.j0.task.dao.bean.xclass;

import android.os.Bundle;

import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.activity.PlayerActivity;
import cn.j0.task.ui.activity.task.WeiKeActivity;
import cn.j0.task.utils.StringUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class MicroCourse {
    private String coverImg;
    private int durationSec;
    private List<FavUser> favUserList;
    private int itemMicrocourseId;
    private List<Ops> opsList;
    private int startDateTime;
    private int startSec;
    private int toYoukuStatus;/*3 转码结束，4 正在处理（如正在编码），
                                -1 失败，5 正在审核，6 被锁定，10 未知状态*/
    private String type;
    private String url;
    private int xclassRecordId;
    private String youkuFileId;

    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public int getDurationSec() {
        return durationSec;
    }

    public void setDurationSec(int durationSec) {
        this.durationSec = durationSec;
    }

    public List<FavUser> getFavUserList() {
        return favUserList;
    }

    public void setFavUserList(List<FavUser> favUserList) {
        this.favUserList = favUserList;
    }

    public int getItemMicrocourseId() {
        return itemMicrocourseId;
    }

    public void setItemMicrocourseId(int itemMicrocourseId) {
        this.itemMicrocourseId = itemMicrocourseId;
    }

    public List<Ops> getOpsList() {
        return opsList;
    }

    public void setOpsList(List<Ops> opsList) {
        this.opsList = opsList;
    }

    public int getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(int startDateTime) {
        this.startDateTime = startDateTime;
    }

    public int getStartSec() {
        return startSec;
    }

    public void setStartSec(int startSec) {
        this.startSec = startSec;
    }

    public int getToYoukuStatus() {
        return toYoukuStatus;
    }

    public void setToYoukuStatus(int toYoukuStatus) {
        this.toYoukuStatus = toYoukuStatus;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getXclassRecordId() {
        return xclassRecordId;
    }

    public void setXclassRecordId(int xclassRecordId) {
        this.xclassRecordId = xclassRecordId;
    }

    public String getYoukuFileId() {
        return youkuFileId;
    }

    public void setYoukuFileId(String youkuFileId) {
        this.youkuFileId = youkuFileId;
    }

    /**
     * Returns null for null input. The favUsers and ops lists become null when their arrays are
     * absent or empty. A missing to_youku_status reads as 0, so when a file id is present,
     * viewOnline takes the query branch.
     */
    public static MicroCourse microCourseFromJsonObject(JSONObject jobj) {
        MicroCourse microCourse;
        if (jobj == null) {
            microCourse = null;
        } else {
            microCourse = new MicroCourse();
            microCourse.setCoverImg(jobj.getString("coverImg"));
            microCourse.setDurationSec(jobj.getIntValue("duration_sec"));
            microCourse.setFavUserList(FavUser.favUserJSONObject(jobj.getJSONArray("favUsers")));
            microCourse.setItemMicrocourseId(jobj.getIntValue("item_microcourse_id"));
            microCourse.setOpsList(Ops.opsFormJSONObject(jobj.getJSONArray("ops")));
            microCourse.setStartDateTime(jobj.getIntValue("start_datetime"));
            microCourse.setStartSec(jobj.getIntValue("start_sec"));
            microCourse.setToYoukuStatus(jobj.getIntValue("to_youku_status"));
            microCourse.setType(jobj.getString("type"));
            microCourse.setUrl(jobj.getString("url"));
            microCourse.setXclassRecordId(jobj.getIntValue("xclass_record_id"));
            microCourse.setYoukuFileId(jobj.getString("youku_file_id"));
        }

        return microCourse;
    }

    /**
     * Every branch ends by opening a screen on the given activity, either directly or from a
     * callback. For example, a present file id with status 0 skips direct play and starts the
     * status query.
     */
    public void viewOnline(final BaseActivity activity) {
        if (StringUtil.isEmpty(getYoukuFileId())) {//还没有转码到优酷 youkuFileId是空
            Bundle bundle = new Bundle();
            bundle.putString("videoUrl", getUrl());
            activity.gotoActivity(WeiKeActivity.class, bundle);
        } else if(getToYoukuStatus() == 3){//youkuFileId不为空且有效
                //直接播放
                PlayerActivity.launch(activity, getYoukuFileId());
        } else {//不知道是否有效，请求优酷接口
            // This dialog is closed in the success and error paths of the second request and in
            // the error path of the first.
            activity.showLoadingDialog();
            // The overridden error handler calls super.error first, so the base callback's own
            // handling runs before the fallback screen opens.
            GroupApi.getInstance().getVideoStatusByYouKu(getYoukuFileId(), new FastJsonCallback(activity) {
                @Override
                public void success(JSONObject response) {
                    // The nested callback below captures state and checks it again to pick the
                    // screen. Any value outside the five listed strings maps to 10.
                    String state = response.getString("state");
                    int toYoukuStatus;
                    if (state.equals("normal")) {
                        toYoukuStatus = 3;
                    } else if (state.equals("encoding")) {
                        toYoukuStatus = 4;
                    } else if (state.equals("fail")) {
                        toYoukuStatus = -1;
                    } else if (state.equals("in_review")) {
                        toYoukuStatus = 5;
                    } else if (state.equals("blocked")) {
                        toYoukuStatus = 6;
                    } else {//不知道
                        toYoukuStatus = 10;
                    }
                    // The mapped code is sent with the file id before any screen opens; this
                    // object's toYoukuStatus field is left unchanged. For example, state encoding
                    // gives 4 here, and once the update returns, the url opens in WeiKeActivity.
                    GroupApi.getInstance().updateYouKuStatus(toYoukuStatus, getYoukuFileId(), new FastJsonCallback(activity) {
                        @Override
                        public void success(JSONObject response) {
                            // The response argument is never read in this method, which lets the
                            // error path below call it with null. Only the normal state plays in
                            // PlayerActivity; every other state, including the fallback 10, opens
                            // the url screen.
                            activity.closeLoadingDialog();
                            if (state.equals("normal")) {
                                PlayerActivity.launch(activity, getYoukuFileId());
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putString("videoUrl", getUrl());
                                activity.gotoActivity(WeiKeActivity.class, bundle);
                            }
                        }

                        @Override
                        public void error(Throwable error) {
                            super.error(error);
                            // The status is known from the query, so the player opens as on success.
                            success(null);
                        }
                    });
                }

                @Override
                public void error(Throwable error) {
                    // A failed status query sends no update, and the url opens just as it does
                    // when no file id exists.
                    super.error(error);
                    activity.closeLoadingDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("videoUrl", getUrl());
                    activity.gotoActivity(WeiKeActivity.class, bundle);
                }
            });
        }
    }
}
