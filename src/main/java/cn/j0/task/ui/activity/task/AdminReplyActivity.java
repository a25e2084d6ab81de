/*
 * Loads one reply's feedback for a task and shows it in a fragment that matches the task type.
 * preOnCreate reads the intent extras and the current user, then postOnCreate sets the toolbar
 * title and starts the request. On status 200 the callback fills the public lists and builds one
 * Bundle of shared values. Each task type then adds its own keys and attaches its fragment to
 * llytReplyContent. submitTeacherComment posts a comment separately and updates the caller's views
 * once the server accepts it.
 */
package cn.j0.task.ui.activity.task;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.Attachment;
import cn.j0.task.dao.bean.Note;
import cn.j0.task.dao.bean.User;
import cn.j0.task.dao.bean.Word;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.fragment.AdminReplyExamFragment;
import cn.j0.task.ui.fragment.AdminReplyNormalFragment;
import cn.j0.task.ui.fragment.AdminReplyReadFragment;
import cn.j0.task.ui.fragment.AdminReplyWordFragment;
import cn.j0.task.utils.AppUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.rey.material.widget.ProgressView;

import java.util.List;

/**
 * 反馈详细
 *
 */
@ContentView(R.layout.activity_reply_detail)
public class AdminReplyActivity extends BaseActivity {

	// 反馈内容类型
	public List<Note> noteList;
	public List<Word> wordList;
	public List<Attachment> attachmentList;

	@ViewInject(R.id.toolbar)
	private Toolbar toolbar;

	//进度条
	@ViewInject(R.id.progress_pv_circular)
	private ProgressView progressView;
	/**
	 * Filled from the intent in preOnCreate; taskId is -1 when the extra is missing.
	 */
	private int taskId;
	private User user;
	private String replyUuid;
	private String classId;
	private String taskType;// 任务类型
	/**
	 * Set from the response; getIntValue gives 0 when "liked" is absent.
	 */
	private int liked;// 是否点赞
	private String name;

	// 图片显示配置
	public DisplayImageOptions options;

	@Override
	protected void preOnCreate() {
		//得到任务ID
		taskId = getIntent().getIntExtra("taskId", -1);
		//得到班级ID
		classId = getIntent().getStringExtra("classId");
		//得到班级名称
		name = getIntent().getStringExtra("name");
		//得到反馈的uuid
		replyUuid = getIntent().getStringExtra("replyUuid");
		// 得到任务类型
		taskType = getIntent().getStringExtra("taskType");
		//获取当前用户
		user = Session.getInstance().getCurrentUser();
		//构建图片配置
		options = new DisplayImageOptions.Builder()
				//设置缓存
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

	}

	@Override
	protected void postOnCreate(Bundle savedInstanceState) {
		// The toolbar title is the "name" extra.
		setAppSupportActionBar(toolbar, name);

		// The request uses classId, replyUuid, taskId and user, so preOnCreate must have run
		// first.
		asyncGetFeedback();
	}

	/**
	 * Scales the view on both axes through the 14 values in 150 ms: it grows from 0.5 to 1.3, then
	 * settles at 1.0. The 13 intervals are about 11.5 ms each.
	 */
	public void addAnimation(View v) {
		float[] vaules = new float[]{0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f, 1.1f, 1.2f, 1.3f, 1.25f, 1.2f, 1.15f, 1.1f, 1.0f};
		AnimatorSet set = new AnimatorSet();
		set.playTogether(ObjectAnimator.ofFloat(v, "scaleX", vaules), ObjectAnimator.ofFloat(v, "scaleY", vaules));
		set.setDuration(150);
		set.start();
	}

	/**
	 * Starts the spinner; both callbacks stop it before doing anything else.
	 */
	private void asyncGetFeedback() {
		progressView.start();
		GroupApi.getInstance().getFeedback(classId, replyUuid, taskId, user.getUuid(), new FastJsonCallback(this) {
			@Override
			public void success(JSONObject response) {
				//关闭进度条
				progressView.stop();

				// Only status 200 builds the UI; any other status shows the server message as a
				// toast.
				int status = response.getInteger("status");
				if (status == 200) {

					//获取附件
					attachmentList = Attachment.getAttachmentFormJSONArray(response.getJSONArray("attachments"));
					liked = response.getIntValue("liked");
					String feedBack = response.getString("feedback");
					String text = response.getString("text");
					String userId = response.getString("uuid");

					// Shared keys for every fragment; each task-type branch adds its own keys to
					// this same Bundle before setArguments.
					Bundle bundle = new Bundle();
					bundle.putString("feedBack", feedBack);
					bundle.putInt("liked", liked);
					bundle.putString("classId", classId);
					bundle.putInt("taskId", taskId);
					bundle.putString("replyUuid", replyUuid);

					// The four ifs compare taskType against different literals, so at most one
					// fragment is added per response.
					if (taskType.equals("RWLX_001")) {
						AdminReplyNormalFragment adminReplyNormalFragment = new AdminReplyNormalFragment();
						// 画板反馈文字内容
						bundle.putString("text", text);

						//切换碎片
						adminReplyNormalFragment.setArguments(bundle);
						// commitAllowingStateLoss lets the add go through even if the response
						// arrives after the activity saved its state.
						getSupportFragmentManager().beginTransaction().add(R.id.llytReplyContent, adminReplyNormalFragment).commitAllowingStateLoss();
					}
					if (taskType.equals("RWLX_002")) {
						//解析
						wordList = Word.wrongWordFormJSONObject(response);
						int costTime = response.getIntValue("cost_time");
						AdminReplyWordFragment adminReplyWordFragment = new AdminReplyWordFragment();
						bundle.putInt("costTime", costTime);

						//切换碎片
						adminReplyWordFragment.setArguments(bundle);
						getSupportFragmentManager().beginTransaction().add(R.id.llytReplyContent, adminReplyWordFragment).commitAllowingStateLoss();

					}
					if (taskType.equals("RWLX_003")) {

						Log.e("taskdev", "response = " + response);

						com.alibaba.fastjson.JSONArray readTextArray = response.getJSONArray("readtext");

						// The read-text array goes to the application object, not the Bundle.
						BaseApplication.getInstance().setReadTextArray(readTextArray);
						int machineScore = response.getIntValue("machinescore");
						String readContent = "";

						// original_readtext is optional; without it readContent stays "".
						if(response.getJSONObject("original_readtext") != null){
							readContent = response.getJSONObject("original_readtext").getString("content");
						}

						AdminReplyReadFragment adminReplyReadFragment = new AdminReplyReadFragment();

						bundle.putInt("machineScore", machineScore);
						bundle.putString("readContent", readContent);

						adminReplyReadFragment.setArguments(bundle);
						getSupportFragmentManager().beginTransaction().add(R.id.llytReplyContent, adminReplyReadFragment).commitAllowingStateLoss();

					}
					if (taskType.equals("RWLX_004")) {
						//解析
						noteList = Note.noteFormFeedBackJSONObject(response);
						// The score comes from the nested scanpaper object.
						int score = response.getJSONObject("scanpaper").getIntValue("score");
						AdminReplyExamFragment adminReplyExamFragment = new AdminReplyExamFragment();
						bundle.putInt("score", score);
						bundle.putString("userId", userId);
						//切换碎片
						adminReplyExamFragment.setArguments(bundle);
						getSupportFragmentManager().beginTransaction().add(R.id.llytReplyContent, adminReplyExamFragment).commitAllowingStateLoss();
					}
				} else {
					// The status and server message are formatted together for the toast.
					showToastText(AppUtil.getFormatMessage(status,response.getString("message")));
				}
			}

			@Override
			public void error(Throwable error) {
				//关闭进度条
				progressView.stop();
				showToastText(AppUtil.getResponseErrorMessage(error));
			}
		});
	}

	/**
	 * 提交老师对学生回复的评语；成功后显示在评语处并清空输入框（作业、单词回复碎片共用）
	 */
	public void submitTeacherComment(int taskId, String replyUuid, final String content, final TextView txtComment, final EditText edtComment) {
		// The loading dialog is closed in both success and error.
		showLoadingDialog();
		// The API takes taskId as a string; the user's uuid is read from Session at call time, not
		// from the user field.
		GroupApi.getInstance().commitFeedBack(String.valueOf(taskId), replyUuid, content, Session.getInstance().getCurrentUser().getUuid(),
				new FastJsonCallback(this) {
					@Override
					public void success(JSONObject response) {
						closeLoadingDialog();
						int status = response.getInteger("status");
						// The comment shows as the teacher's comment only after status 200.
						if (status == 200) {
							// On success the sent text shows in txtComment and the input box is
							// cleared, ready for another comment.
							txtComment.setText(content);
							edtComment.setText("");
							showToastText(R.string.comment_send_success);
						} else {
							showToastText(AppUtil.getFormatMessage(status, response.getString("message")));
						}
					}

					@Override
					public void error(Throwable error) {
						closeLoadingDialog();
						showToastText(AppUtil.getResponseErrorMessage(error));
					}
				});
	}

}
