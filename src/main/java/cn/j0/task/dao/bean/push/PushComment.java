/*
 * Models a comment push message and turns an incoming payload into a notification title and text.
 * getNotificationInfo parses the payload with pushCommentFormJSONObject, stamps the receive time
 * and saves the comment in PushSession. It then reads back every stored comment to choose between
 * single-comment and summary wording. The current Session user's name, prefixed with "@", is
 * matched as a substring to count mentions.
 */
package cn.j0.task.dao.bean.push;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.dao.bean.User;
import cn.j0.task.session.PushSession;
import cn.j0.task.session.Session;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 评论推送信息
 */
public class PushComment {
	private String _commentsDatetime;
	private String _content;
	private String _header25;
	private String _header50;
	private String _header75;
	private String _header100;
	private String _nickname;
	private int _taskCommentsId;
	private int _taskId;
	private String _taskName;
	private int _userId;
	private String _uuid;
	/**
	 * Defaults to PushType.comment, so parsed instances carry the comment tag without a setter
	 * call.
	 */
	private String _type = PushType.comment;
	private int _sId;
	/**
	 * Milliseconds since the epoch; the parser leaves it at 0 and getNotificationInfo fills it
	 * before saving.
	 */
	private long _receiveDate;

	public String getCommentsDatetime() {
		return _commentsDatetime;
	}

	public void setCommentsDatetime(String str) {
		this._commentsDatetime = str;
	}

	public String getContent() {
		return _content;
	}

	public void setContent(String str) {
		this._content = str;
	}

	public String getHeader25() {
		return _header25;
	}

	public void setHeader25(String str) {
		this._header25 = str;
	}

	public String getHeader50() {
		return _header50;
	}

	public void setHeader50(String str) {
		this._header50 = str;
	}

	public String getHeader75() {
		return _header75;
	}

	public void setHeader75(String str) {
		this._header75 = str;
	}

	public String getHeader100() {
		return _header100;
	}

	public void setHeader100(String str) {
		this._header100 = str;
	}

	public String getNickname() {
		return _nickname;
	}

	public void setNickname(String str) {
		this._nickname = str;
	}

	public int getTaskCommentsId() {
		return _taskCommentsId;
	}

	public void setTaskCommentsId(int i) {
		this._taskCommentsId = i;
	}
	
	public int getTaskId() {
		return _taskId;
	}
	
	public void setTaskId(int i) {
		this._taskId = i;
	}
	
	public String getTaskName() {
		return _taskName;
	}
	
	public void setTaskName(String str) {
		this._taskName = str;
	}
	
	public int getUserId() {
		return _userId;
	}
	
	public void setUserId(int i) {
		this._userId = i;
	}

	public String getUuid() {
		return _uuid;
	}
	
	public void setUuid(String str) {
		this._uuid = str;
	}
	
	public String getType() {
		return _type;
	}
	
	public void setType(String str) {
		this._type = str;
	}
	
	public int getSId() {
		return _sId;
	}
	
	public void setSId(int i) {
		this._sId = i;
	}
	
	public long getReceiveDate() {
		return _receiveDate;
	}
	
	public void setReceiveDate(long l) {
		this._receiveDate = l;
	}

	/**
	 * Fields come from the nested "comment" object, not the top level. Without that key
	 * jobjComment is null and the first read throws NullPointerException. _sId and _receiveDate
	 * are not set here.
	 */
	public static PushComment pushCommentFormJSONObject(JSONObject jobj) {
		JSONObject jobjComment = jobj.getJSONObject("comment");
		PushComment pushComment = new PushComment();
		pushComment.setCommentsDatetime(jobjComment
				.getString("comments_datetime"));
		pushComment.setContent(jobjComment.getString("content"));
		pushComment.setHeader25(jobjComment.getString("header25"));
		pushComment.setHeader50(jobjComment.getString("header50"));
		pushComment.setHeader75(jobjComment.getString("header75"));
		pushComment.setHeader100(jobjComment.getString("header100"));
		pushComment.setNickname(jobjComment.getString("nickname"));
		pushComment.setTaskCommentsId(jobjComment
				.getIntValue("task_comments_id"));
		pushComment.setTaskId(jobjComment.getIntValue("task_id"));
		pushComment.setTaskName(jobjComment.getString("task_name"));
		pushComment.setUserId(jobjComment.getIntValue("user_id"));
		pushComment.setUuid(jobjComment.getString("uuid"));

		return pushComment;
	}

	/**
	 * 从推送信息中获取推送通知信息
	 * @param jobj
	 * @return String[] - {通知title, 通知内容}
	 */
	public static String[] getNotificationInfo(JSONObject jobj) {
		// A current user is required, because its name forms the "@name" marker tested against
		// each comment's content.
		User user = Session.getInstance().getCurrentUser();
		PushSession pushSession = PushSession.getInstance();
		PushComment pushComment = PushComment.pushCommentFormJSONObject(jobj);
		pushComment.setReceiveDate(new Date().getTime());  //接收到的时间
		// Saving before reading back puts this comment in the list, so a size of 1 means it is the
		// only stored comment.
		pushSession.savePushComment(pushComment);
		List<PushComment> pushComments = pushSession.getPushComment();
		String[] str = new String[2];
		// The app name stays as the title only when the stored list is empty; in that case neither
		// branch runs and str[1] stays null.
		str[0] = BaseApplication.getInstance().getBaseContext().getString(R.string.app_name);
		if (pushComments.size() == 1) {
			str[0] = pushComment.getTaskName();
			if (pushComment.getContent().contains("@" + user.getUserName())) {
				str[1] = "您收到1条@信息";
			} else {
				str[1] = pushComment.getContent();
			}
		} else if (pushComments.size() > 1) {
			List<Integer> taskIds = new ArrayList<Integer>(); //包含任务id，去除重复
			List<Integer> taskIdsTemp = new ArrayList<Integer>(); //@信息的任务id
			// Each mentioning comment adds its task id to taskIdsTemp, duplicates kept, so the
			// mention count is per comment. Every other comment adds its task id to taskIds only
			// once. A task reached only through mentions is therefore not counted in taskIds.
			for (Object obj : pushComments) {
				PushComment pc = (PushComment)obj;
				if (pc.getContent().contains("@" + user.getUserName())) {
					taskIdsTemp.add(pc.getTaskId());
				} else {
					if (!taskIds.contains(pc.getTaskId())) {
						taskIds.add(pc.getTaskId());
					}
				}
			}
			// Example: three stored comments on task 7, one of them mentioning the user, give
			// taskIds [7] and taskIdsTemp [7]. The title is then the new comment's task name and
			// the text is "2条评论, 1条@信息".
			if (taskIds.size() == 1) {
				str[0] = pushComment.getTaskName();
				if(taskIdsTemp.size() == 0){
					str[1] = String.format("%d条评论", pushComments.size());
				}else{
					str[1] = String.format("%d条评论, %d条@信息", pushComments.size() - taskIdsTemp.size(), taskIdsTemp.size());
				}
			} else {
				// This branch also covers taskIds being empty, when every stored comment is a
				// mention, which gives a count of 0 in the title. Example: comments on tasks 3 and
				// 5 with no mentions give a count of 2 and the text "2条评论".
				str[0] = String.format("您收到%d个作业的通知", taskIds.size());  //收到通知的作业数
				if(taskIdsTemp.size() == 0){
					str[1] = String.format("%d条评论", pushComments.size());
				}else{
					str[1] = String.format("%d条评论, %d条@信息", pushComments.size() - taskIdsTemp.size(), taskIdsTemp.size());
				}
			}
		}
		return str;
	}
}
