/*
 * Shows a class's roll-call records one at a time. On start it fetches the roll list for the
 * intent's class id, selects the last record and fetches that record's member details. When the
 * details arrive, initView draws a three-bar chart of the attended, late and absent counts, plus
 * grids of member name chips for the two non-attended groups. The shared _index marks the
 * displayed record; the previous and next arrows and the date-picker filter change it and fetch
 * details again. Tapping a name chip opens AttendanceActivity for that member and class.
 */
package cn.j0.task.ui.activity.rollandeval;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.OnClick;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.RollApi;
import cn.j0.task.dao.bean.Roll;
import cn.j0.task.dao.bean.User;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.widgets.holograph.Bar;
import cn.j0.task.ui.widgets.holograph.BarGraph;
import cn.j0.task.utils.AppUtil;
import cn.j0.task.utils.CommonUtil;
import cn.j0.task.utils.DateUtil;
import cn.j0.task.utils.UIUtil;

import com.alibaba.fastjson.JSONObject;
import com.rey.material.app.DatePickerDialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.widget.ProgressView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 点名页面
 * 
 * @ClassName: CallTheRollActivity
 */
@ContentView(R.layout.activity_call_the_roll)
public class CallTheRollActivity extends BaseActivity {
	@ViewInject(R.id.toolbar)
	private Toolbar toolbar;
	@ViewInject(R.id.progress_pv_circular)
	private ProgressView progressView;
	@ViewInject(R.id.imgViewPre)
	ImageView _imgViewPre;
	@ViewInject(R.id.imgViewNext)
	ImageView _imgViewNext;
	@ViewInject(R.id.txtNickName)
	TextView _txtNickName;
	@ViewInject(R.id.llytLater)
	LinearLayout _llytLater;
	@ViewInject(R.id.txtLater)
	TextView _txtLater;
	@ViewInject(R.id.llytNotAttendance)
	LinearLayout _llytNotAttendance;
	@ViewInject(R.id.txtNotAttendance)
	TextView _txtNotAttendance;
	@ViewInject(R.id.llytContent)
	LinearLayout _llytContent;
	@ViewInject(R.id.txtDateTime)
	TextView _txtDateTime;
	@ViewInject(R.id.llytBarGraph)
	LinearLayout _llytBarGraph;
	@ViewInject(R.id.txtEmpty)
	TextView _txtEmpty;

	/**
	 * Taken from the "classId" intent extra; sent with every request and passed on to
	 * AttendanceActivity.
	 */
	private String _classId;
	private User _user;
	/**
	 * One map per roll record, read by key (roll_id, roll_datetime, nickname and the three
	 * counts); null until the first list fetch succeeds.
	 */
	private List<Map<String, Object>> _rollList;
	/**
	 * Per-member entries of the displayed record, replaced on each successful detail fetch and
	 * filtered by is_attendance_code when the chips are built.
	 */
	private List<Map<String, Object>> _detailList;
	/**
	 * Index into _rollList of the displayed record; set to the last entry after the list loads and
	 * kept inside 0..size-1 by the arrow handlers.
	 */
	private int _index;
	private BarGraph _barGraph;

	@Override
	protected void preOnCreate() {
		_classId = this.getIntent().getStringExtra("classId");
		_user = Session.getInstance().getCurrentUser();
	}

	@Override
	protected void postOnCreate(Bundle savedInstanceState) {
		setAppSupportActionBar(toolbar, R.string.call_the_roll);
		// Starts the fetch chain: the list response triggers the detail fetch, and only the detail
		// response fills the screen.
		asyncGetRolls();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_one_text, menu);
		// The shared one-item menu is relabelled as a filter; its action_menu item opens the date
		// picker below.
		menu.getItem(0).setTitle(R.string.filter);
		return true;
	}

	// 菜单项目点击处理事件
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			this.backtoActivity();
			return true;
		case R.id.action_menu:
			DatePickerDialog.Builder builder = new DatePickerDialog.Builder() {
				@Override
				public void onPositiveActionClicked(DialogFragment fragment) {
					DatePickerDialog dialog = ((DatePickerDialog) fragment.getDialog());
					// The picked date is formatted as roll_datetime writes its date (yyyy-MM-dd)
					// and searched for inside roll_datetime.
					String time = dialog.getFormattedDate(new SimpleDateFormat("yyyy-MM-dd"));
					boolean findFlag = false;
					// The null check lets the picker be used before the list has loaded; nothing
					// matches then and the hint is shown.
					for (int i = 0; _rollList != null && i < _rollList.size(); i++) {
						String rollTime = _rollList.get(i).get("roll_datetime").toString();
						if (rollTime.indexOf(time) != -1) {
							_index = i;
							int rollId = Integer.parseInt(_rollList.get(_index).get("roll_id").toString());
							asyncGetDetails(rollId);
							if (!findFlag) {
								findFlag = true;
							} else {
								findFlag = false;
							}
							// Stops at the first match, so when several records contain the same
							// date the one with the lowest index is shown.
							break;
						}
					}
					if (!findFlag) {
						showErrorHintTost(time + getString(R.string.no_call_the_roll_record));
					}
					super.onPositiveActionClicked(fragment);
				}

				@Override
				public void onNegativeActionClicked(DialogFragment fragment) {
					super.onNegativeActionClicked(fragment);
				}

			};
			builder.positiveAction(getString(R.string.alert_dialog_confirm)).negativeAction(getString(R.string.cancel));
			DialogFragment fragment = DialogFragment.newInstance(builder);
			fragment.show(getSupportFragmentManager(), null);
			break;
		default:
			break;
		}
		// The filter case breaks rather than returning, so it also reaches the superclass handler.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Only the previous and next ids are handled below; any other id goes to the default case and
	 * does nothing.
	 */
	@OnClick({ 2131624286, 2131624132, 2131624133 })
	public void onViewClick(View view) {
		int rollId;
		switch (view.getId()) {
		case R.id.imgViewPre:
			// The guards keep _index in range; at either end initView also hides the matching
			// arrow.
			if (_index > 0) {
				_index--;
				rollId = Integer.parseInt(_rollList.get(_index).get("roll_id").toString());
				asyncGetDetails(rollId);
			}
			break;
		case R.id.imgViewNext:
			// Relies on _rollList being loaded; the arrows are only made visible by initView,
			// which runs after the list has loaded.
			if (_index < _rollList.size() - 1) {
				_index++;
				rollId = Integer.parseInt(_rollList.get(_index).get("roll_id").toString());
				asyncGetDetails(rollId);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 异步获取点名信息
	 * 
	 * @Title: asyncGetRolls
	 */
	private void asyncGetRolls() {
		progressView.start();
		RollApi.getInstance().getRolls(_user.getUuid(), _classId, "", new FastJsonCallback(this) {
			@Override
			public void success(JSONObject response) {
				progressView.stop();
				// A status of 200 means success; any other status is shown as a toast built from
				// the status and the response message.
				int status = response.getInteger("status");

				if (status == 200) {
					_rollList = Roll.instance.getRollsFormJSONObject(response);
					if (_rollList == null || _rollList.isEmpty()) {
						_txtEmpty.setVisibility(View.VISIBLE);
					} else {
						// Starts at the newest position in the list; for example, with 5 records
						// _index becomes 4, and initView hides the next arrow.
						_index = _rollList.size() - 1;
						int rollId = Integer.parseInt(_rollList.get(_index).get("roll_id").toString());
						asyncGetDetails(rollId);
					}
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
	 * 异步获取点名详细信息
	 * 
	 * @Title: asyncGetDetails
	 * @param rollId
	 */
	private void asyncGetDetails(int rollId) {
		progressView.start();
		RollApi.getInstance().getRollDetail(_user.getUuid(), _classId, rollId, new FastJsonCallback(this) {
			@Override
			public void success(JSONObject response) {
				progressView.stop();
				int status = response.getInteger("status");

				if (status == 200) {
					_detailList = Roll.instance.getRollDetailFormJSONObject(response);
					// On an empty detail list the content area is hidden, while _index keeps the
					// value it was just given.
					if (_detailList == null || _detailList.isEmpty()) {
						_txtEmpty.setVisibility(View.VISIBLE);
						_llytContent.setVisibility(View.GONE);
					} else {
						_txtEmpty.setVisibility(View.GONE);
						initView();
					}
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

	private void initView() {
		// Shows the content area again after an earlier empty response hid it.
		if (_llytContent.getVisibility() == View.GONE) {
			_llytContent.setVisibility(View.VISIBLE);
		}
		// At index 0 the previous arrow is hidden, and at the last index the next arrow is hidden;
		// a single record hides both.
		if (_index == _rollList.size() - 1) {
			_imgViewNext.setVisibility(View.GONE);
		} else {
			_imgViewNext.setVisibility(View.VISIBLE);
		}

		if (_index == 0) {
			_imgViewPre.setVisibility(View.GONE);
		} else {
			_imgViewPre.setVisibility(View.VISIBLE);
		}

		Map<String, Object> rollContent = _rollList.get(_index);
		_txtDateTime.setText(DateUtil.toFriendlyDate(rollContent.get("roll_datetime").toString()));
		_txtNickName.setText(rollContent.get("nickname").toString());
		// The counts come from the roll record itself, not from counting _detailList; the chips
		// below are built from _detailList.
		int attendanceCount = Integer.parseInt(rollContent.get("attendance_count")
				.toString());
		int laterCount = Integer.parseInt(rollContent.get("later_count").toString());
		int notAttendanceCount = Integer.parseInt(rollContent.get("not_attendance_count").toString());
		initBarGraph(attendanceCount, laterCount, notAttendanceCount);
		// A group section is built only when its count is non-zero; otherwise the whole section is
		// hidden.
		if (laterCount != 0) {
			_llytLater.setVisibility(View.VISIBLE);
			_txtLater.setText(String.format(getString(R.string.later_count), laterCount));
			initLaterAndNotAttendanceView(_detailList, "CXZT_002", "#ff7f00", _llytLater);
		} else {
			_llytLater.setVisibility(View.GONE);
		}
		if (notAttendanceCount != 0) {
			_llytNotAttendance.setVisibility(View.VISIBLE);
			_txtNotAttendance.setText(String.format(getString(R.string.not_attendance_count), notAttendanceCount));
			initLaterAndNotAttendanceView(_detailList, "CXZT_003", "#fd0100", _llytNotAttendance);
		} else {
			_llytNotAttendance.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化迟到/缺勤人员视图
	 * 
	 * @Title: initLaterAndNotAttendanceView
	 * @param detailList -- 点名人员集合
	 * @param state -- 点名状态
	 * @param colorRes -- 颜色值
	 * @param targetLayout -- 目标父视图
	 */
	private void initLaterAndNotAttendanceView(List<Map<String, Object>> detailList, String state, String colorRes,
			LinearLayout targetLayout) {
		// Keeps only the first child and removes the chip rows from an earlier call, so moving
		// between records does not pile up rows.
		View child = targetLayout.getChildAt(0);
		targetLayout.removeAllViews();
		targetLayout.addView(child);
		List<Map<String, Object>> laterList = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> map : detailList) {
			String is_attendance_code = map.get("is_attendance_code").toString();
			if (is_attendance_code.equals(state)) {
				laterList.add(map);
			}
		}
		LinearLayout llytContent = null;
		// Chip width is a quarter of the screen width minus 60dp; e.g. a 1080 px screen where 60dp
		// is 180 px gives 900 / 4 = 225 px per chip.
		int screenWidth = CommonUtil.getScreenWidth(this) - CommonUtil.dip2px(this, 60);
		int textViewWidth = screenWidth / 4;
		int textViewHeight = CommonUtil.dip2px(this, 30);
		int marginLeft = CommonUtil.dip2px(this, 10);
		for (int i = 0; i < laterList.size(); i++) {
			// Starts a new row every fourth entry; with 6 entries, row one holds i=0..3 and row
			// two holds i=4..5.
			if (i % 4 == 0) {
				llytContent = new LinearLayout(this);
				LinearLayout.LayoutParams llytContentParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				llytContentParams.setMargins(0, CommonUtil.dip2px(this, 10), 0, 0);
				llytContent.setLayoutParams(llytContentParams);
				llytContent.setOrientation(LinearLayout.HORIZONTAL);
			}
			TextView textView = new TextView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(textViewWidth, textViewHeight);
			if (i % 4 != 0) {
				params.setMargins(marginLeft, 0, 0, 0);// l, t, r, b
			}
			// Declared final so the click listener can capture this member's name and id.
			final String memberNickName = laterList.get(i).get("nickname").toString();
			final String memberId = laterList.get(i).get("uuid").toString();
			textView.setLayoutParams(params);
			textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			textView.setText(memberNickName);
			textView.setTextColor(Color.WHITE);
			textView.setBackgroundColor(Color.parseColor(colorRes));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("memberId", memberId);
					bundle.putString("memberNickName", memberNickName);
					bundle.putString("classId", _classId);
					gotoActivity(AttendanceActivity.class, bundle);
				}
			});
			llytContent.addView(textView);
			// A row is attached once it has four chips or holds the last entry, so a partly filled
			// final row is still shown.
			if (i % 4 == 3 || i == laterList.size() - 1) {
				targetLayout.addView(llytContent);
			}
		}
	}

	/**
	 * 初始化出勤统计视图
	 * 
	 * @Title: initBarGraph
	 */
	private void initBarGraph(int attendanceCount, int laterCount, int notAttendanceCount) {
		// Each call replaces the previous graph with a fresh BarGraph, 180dp wide and centred.
		_llytBarGraph.removeAllViews();
		_barGraph = new BarGraph(this);
		LinearLayout.LayoutParams barGraphParams = new LinearLayout.LayoutParams(UIUtil.dip2px(this, 180),
				LinearLayout.LayoutParams.MATCH_PARENT);
		barGraphParams.gravity = Gravity.CENTER_HORIZONTAL;
		_barGraph.setLayoutParams(barGraphParams);
		_barGraph.setShowBarText(false);
		_llytBarGraph.addView(_barGraph);

		Bar d = new Bar();
		ArrayList<Bar> points = new ArrayList<Bar>();
		// The late and absent bars use the same colours as their chip groups in initView.
		d.setColor(Color.parseColor("#16a086"));
		d.setName(getString(R.string.attendance_txt) + "(" + attendanceCount + ")");
		d.setValue(attendanceCount);
		points.add(d);

		Bar d2 = new Bar();
		d2.setColor(Color.parseColor("#ff7f00"));
		d2.setName(getString(R.string.later_txt) + "(" + laterCount + ")");
		d2.setValue(laterCount);
		points.add(d2);

		Bar d3 = new Bar();
		d3.setColor(Color.parseColor("#fd0100"));
		d3.setName(getString(R.string.not_attendance_txt) + "(" + notAttendanceCount + ")");
		d3.setValue(notAttendanceCount);
		points.add(d3);

		_barGraph.appendUnit(true);
		_barGraph.setBars(points);
	}
}
