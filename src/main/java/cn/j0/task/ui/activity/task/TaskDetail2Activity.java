/*
 * Loads a task's detail by id and shows the fragment that fits its attachment mode in flytContent.
 * launch puts the id string into the intent, and postOnCreate reads the user and the id before
 * sending the request. Modes 1 and 2 show the workbook or exam-paper fragment right away. For
 * modes 3 and 4 a teacher gets the word or read-text fragment directly; a student first gets their
 * last commit result, whose stuTaskStatus is copied into the task before the fragment is built.
 * Any other mode forwards the id to TaskDetailActivity and finishes this screen.
 */
package cn.j0.task.ui.activity.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.User;
import cn.j0.task.dao.bean.task.Attachment;
import cn.j0.task.dao.bean.task.StudentCommitResultResponse;
import cn.j0.task.dao.bean.task.Task;
import cn.j0.task.dao.bean.task.TaskDetailResponse;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.fragment.TaskDetailExampaperExamFragment;
import cn.j0.task.ui.fragment.TaskDetailReadFragment;
import cn.j0.task.ui.fragment.TaskDetailWordFragment;
import cn.j0.task.ui.fragment.TaskDetailWorkbookExamFragment;
import cn.j0.task.utils.AppUtil;

import com.alibaba.fastjson.JSONObject;
import com.rey.material.widget.ProgressView;

/**
 * 作业详情点击后的详细信息
 */
@ContentView(R.layout.activity_task_detail)
public class TaskDetail2Activity extends BaseActivity
{
	/**
	 * Extra key that launch writes the task id under and postOnCreate reads it from.
	 */
	public static final String BUNDLE_KEY_TASK_ID = "BUNDLE_KEY_TASK_ID";
	@ViewInject(R.id.toolbar) private Toolbar toolbar;

	private User mUser;
	/**
	 * Latest fragment put into flytContent; set to null when the mode hands off to
	 * TaskDetailActivity.
	 */
	private Fragment fragment;
	/**
	 * String task id from the intent; null if the activity was started without BUNDLE_KEY_TASK_ID.
	 */
	public String mTaskId;
	@ViewInject(R.id.progress_pv_circular) private ProgressView progressView;

	public static void launch(Activity from, String taskId)
	{
		Bundle extra = new Bundle();
		extra.putString(BUNDLE_KEY_TASK_ID, taskId);

		Intent intent = new Intent(from , TaskDetail2Activity.class);
		intent.putExtras(extra);
		from.startActivity(intent);
	}

	/**
	 * Empty because the user and the task id are read in postOnCreate instead.
	 */
	@Override protected void preOnCreate() { }

	@Override protected void postOnCreate(Bundle savedInstanceState)
	{
		mUser = Session.getInstance().getCurrentUser();
		mTaskId = getIntent().getStringExtra(BUNDLE_KEY_TASK_ID);
		setAppSupportActionBar(toolbar, "作业详情");

		// The spinner starts here and keeps running until a fragment is added or an error toast
		// appears.
		asyncGetTaskDetail();
	}

	private void asyncGetTaskDetail()
	{
		progressView.start();

		GroupApi.getInstance()
				.getTaskDetail(mTaskId, Session.getInstance().getCurrentUser().getUuid(), new FastJsonCallback(this) {
					@Override
					public void success(JSONObject jsonObject) {
//						在这里来判断当前学生用户要不要获取上传结果
						final TaskDetailResponse response = TaskDetailResponse.getScannedTaskDetailResponseFromJsonObject(jsonObject);
						// Any status other than 200 stops the spinner and shows the response
						// message, and the content area stays empty.
						if (response.getStatus() == 200) {
							final Attachment attachment = response.getAttachment();
							final Task task = response.getTask();
							// The mode picks the fragment type; the comments under each case name
							// what each number covers.
							switch (attachment.getAttachMode()) {
//								1:WORKBOOKEXAM(练习册)
								case 1:
									progressView.stop();
									fragment = TaskDetailWorkbookExamFragment.newInstance(attachment.getAttachWorkbookExam(), task);
									// commitAllowingStateLoss lets the add go through even if the
									// network reply arrives after the activity's state has been
									// saved.
									getSupportFragmentManager().beginTransaction().add(R.id.flytContent, fragment).commitAllowingStateLoss();
									break;
//								2:EXAMPAPER EXAM(卷子)
								case 2:
									progressView.stop();
									fragment = TaskDetailExampaperExamFragment.newInstance(attachment.getAttachExampaperExam(), task);
									getSupportFragmentManager().beginTransaction().add(R.id.flytContent, fragment).commitAllowingStateLoss();
									break;
//								3:WORD (单词) 查看时候老师
								case 3:
									// Only students need a second request; teachers see the word
									// fragment with the task as loaded.
									if (mUser.isTeacher()) {
										progressView.stop();
										fragment = TaskDetailWordFragment.newInstance(attachment.getAttachWords(), task);
										getSupportFragmentManager().beginTransaction().add(R.id.flytContent, fragment).commitAllowingStateLoss();
									} else {
//										获取学生上次提交的结果
										GroupApi.getInstance()
												.getCommitStuResult(Session.getInstance().getCurrentUser().getUuid(), mTaskId , Session.getInstance().getCurrentUser().getUuid(), new FastJsonCallback(getActivity()) {
													@Override
													public void success(JSONObject jsonObject) {
														progressView.stop();
														StudentCommitResultResponse response = StudentCommitResultResponse.getStudentCommitResultResponse(jsonObject);
														if (response.getStatus() == 200) {
//															处理学生用户查看的操作
															task.setStuTaskStatus(response.getStuTaskStatus());
															fragment = TaskDetailWordFragment.newInstance(attachment.getAttachWords(), task);
															getSupportFragmentManager().beginTransaction().add(R.id.flytContent, fragment).commitAllowingStateLoss();
														} else {
															// A failed result leaves only a toast, with no
															// fragment and no retry.
															Toast.makeText(TaskDetail2Activity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
														}
													}

													@Override
													public void error(Throwable error) {
														progressView.stop();
														Toast.makeText(TaskDetail2Activity.this, AppUtil.getResponseErrorMessage(error), Toast.LENGTH_SHORT).show();
													}
												});
									}
									break;

								//4:READTEXT (背诵课文)
								case 4:
									// Same teacher and student split as mode 3, but built with the
									// read-text attachment and fragment.
									if (mUser.isTeacher()) {
										progressView.stop();
										fragment = TaskDetailReadFragment.newInstance(attachment.getAttachReadtext(), task);
										getSupportFragmentManager().beginTransaction().add(R.id.flytContent, fragment).commitAllowingStateLoss();
									} else {
										//										获取学生上次提交的结果
										GroupApi.getInstance()
												.getCommitStuResult(Session.getInstance().getCurrentUser().getUuid(), mTaskId , Session.getInstance().getCurrentUser().getUuid(), new FastJsonCallback(getActivity()) {
													@Override
													public void success(JSONObject jsonObject) {
														progressView.stop();
														StudentCommitResultResponse response = StudentCommitResultResponse.getStudentCommitResultResponse(jsonObject);
														if (response.getStatus() == 200) {
//															处理学生用户查看的操作
															task.setStuTaskStatus(response.getStuTaskStatus());
															fragment = TaskDetailReadFragment.newInstance(attachment.getAttachReadtext(), task);
															getSupportFragmentManager().beginTransaction().add(R.id.flytContent, fragment).commitAllowingStateLoss();
														} else {
															Toast.makeText(TaskDetail2Activity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
														}
													}

													@Override
													public void error(Throwable error) {
														progressView.stop();
														Toast.makeText(TaskDetail2Activity.this, AppUtil.getResponseErrorMessage(error), Toast.LENGTH_SHORT).show();
													}
												});
									}
									break;

								default:
									fragment = null;
									// 0:普通作业，同班级的作业列表一样，在显示各类作业的 TaskDetailActivity 中打开
									progressView.stop();
									Bundle bundle = new Bundle();
									// The id goes on as a Serializable String under "taskId".
									bundle.putSerializable("taskId", mTaskId);
									gotoActivity(TaskDetailActivity.class, bundle);
									// Finishing after the hand-off keeps this screen, which has no
									// fragment, out of the back stack.
									finish();
									break;
							}
						} else {
							progressView.stop();
							showToastText(response.getMessage());
						}
					}

					@Override
					public void error(Throwable error)
					{
						progressView.stop();
						showToastText(AppUtil.getResponseErrorMessage(error));
					}
				});
	}

	private boolean getStuHasCommit()
	{
		return false;
	}
}
