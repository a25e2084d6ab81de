/*
 * Provides a form for creating a new schedule event or editing an existing one. preOnCreate reads
 * the intent extras, and a non-null schedule extra switches the screen into edit mode.
 * postOnCreate seeds the start and end date and time strings, which the date and time pickers then
 * update; checkEndTimeInvalid re-marks the end field after each pick. On confirm, addNewEvent
 * validates the form and sends it through GroupApi. On a 200 status it updates the application's
 * schedule list and alarms, fires a kvo event and closes the screen.
 */
package cn.j0.task.ui.activity;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.OnClick;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.m.Schedule;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.utils.AlarmUtil;
import cn.j0.task.utils.AppUtil;
import cn.j0.task.utils.DateUtil;
import cn.j0.task.utils.StringUtil;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.rey.material.app.DatePickerDialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.TimePickerDialog;
import com.rey.material.widget.Switch;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 创建日程
 * 
 */
@ContentView(R.layout.activity_create_event)
public class CreateEventActivity extends BaseActivity {

	/**
	 * Reminder codes held in remindVaule. Code 0 means no reminder, 1 to 4 are day-based offsets
	 * and 5 to 10 are minute offsets from the start. getRemindText turns a code into its label and
	 * getRemindTime turns it into a reminder timestamp.
	 */
	public static final int REMIND_VALUE_0 = 0;
	public static final int REMIND_VALUE_1 = 1;
	public static final int REMIND_VALUE_2 = 2;
	public static final int REMIND_VALUE_3 = 3;
	public static final int REMIND_VALUE_4 = 4;
	public static final int REMIND_VALUE_5 = 5;
	public static final int REMIND_VALUE_6 = 6;
	public static final int REMIND_VALUE_7 = 7;
	public static final int REMIND_VALUE_8 = 8;
	public static final int REMIND_VALUE_9 = 9;
	public static final int REMIND_VALUE_10 = 10;
	@ViewInject(R.id.toolbar)
	private Toolbar toolbar;
	@ViewInject(R.id.shWholeDay)
	private Switch shWholeDay;
	@ViewInject(R.id.edtTitle)
	private EditText edtTitle;
	@ViewInject(R.id.edtRemark)
	private EditText edtRemark;
	@ViewInject(R.id.txtStartDateTime)
	private TextView txtStartDateTime;
	@ViewInject(R.id.txtEndDateTime)
	private TextView txtEndDateTime;
	@ViewInject(R.id.txtRemind)
	private TextView txtRemind;
	/**
	 * Maps each reminder label to its code. showRemindDialog rebuilds it on every open, because
	 * the whole-day and timed modes offer different option sets.
	 */
	private HashMap<String, Integer> remindMap;
	/**
	 * Dates are kept as yyyy-MM-dd and times as zero-padded HH:mm; the fixed substring offsets in
	 * the picker methods depend on these exact formats.
	 */
	private String startDate;
	private String startTime;
	private String endDate;
	private String endTime;
	/**
	 * Holds the date picked in the date dialog until the time dialog is confirmed in timed mode.
	 */
	private String tmpDate;
	/** 为 false 时结束时间早于起始时间 **/
	private boolean isEndTimeInvalid = true;
	/**
	 * Starts as the remindValue extra when editing, and goes back to 0 whenever the whole-day
	 * switch changes.
	 */
	private int remindVaule = 0;
	/**
	 * A non-null value means edit mode; addNewEvent then calls editSchedule with this schedule's
	 * id instead of addschedule.
	 */
	private Schedule schedule;
	private String currentDate;

	@Override
	protected void preOnCreate() {
		// All three extras may be absent, which leaves schedule and currentDate null and
		// remindVaule at 0.
		schedule = (Schedule) getIntent().getSerializableExtra("schedule");
		remindVaule = getIntent().getIntExtra("remindValue", 0);
		currentDate = getIntent().getStringExtra("currentDate");
	}

	@Override
	protected void postOnCreate(Bundle savedInstanceState) {
		setAppSupportActionBar(toolbar, getString(R.string.create_event_text));
		toolbar.setNavigationIcon(R.drawable.ic_close);
		if (schedule != null) {
			// Splits a stored "yyyy-MM-dd HH:mm" value, for example "2015-03-10 14:30" becomes
			// date "2015-03-10" and time "14:30".
			startDate = schedule.getStartDate().substring(0, 10);
			startTime = schedule.getStartDate().substring(11);
			endDate = schedule.getEndDate().substring(0, 10);
			endTime = schedule.getEndDate().substring(11);
			if (schedule.getAllDayEvent() == 1) {
				shWholeDay.setChecked(true);
				changeStartEndTimeText(true);
			} else {
				shWholeDay.setChecked(false);
				changeStartEndTimeText(false);
			}
			edtTitle.setText(schedule.getTitle());
			if (!StringUtil.isBlank(schedule.getRemark())) {
				edtRemark.setText(schedule.getRemark());
			}
			// The label is taken from the remindValue extra, not parsed from the stored remind
			// time; the text is only set when a remind time exists.
			if (!StringUtil.isBlank(schedule.getRemindTime())) {
				txtRemind.setText(getRemindText(remindVaule));
			}
		} else {
			if (currentDate != null) {
				// A new event on a given day defaults to the current hour slot, for example 9
				// o'clock gives "09:00" to "10:00".
				startDate = currentDate;
				endDate = currentDate;
				Calendar cal = Calendar.getInstance();
				int hour = cal.get(Calendar.HOUR_OF_DAY);
				// 时间按 HH:mm 格式保存
				startTime = (hour < 10 ? "0" + hour : String.valueOf(hour)) + ":00";
				// At hour 23 the next hour would be "24:00", so the end is clamped to "23:59" on
				// the same day.
				if (hour + 1 == 24) {
					endTime = hour + ":59";
				} else {
					endTime = (hour + 1 < 10 ? "0" + (hour + 1) : String.valueOf(hour + 1)) + ":00";
				}
			} else {
				// 默认时间为全天
				startTime = "00:00";
				endTime = "23:59";
			}
		}
		// Refreshes both fields from whatever the branches above set, using the switch's current
		// state.
		changeStartEndTimeText(shWholeDay.isChecked());
		shWholeDay.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(Switch view, boolean checked) {
				// The reminder is cleared because the previous code may not be one of the options
				// offered in the new mode.
				txtRemind.setText("\u65e0");
				remindVaule = 0;
				changeStartEndTimeText(checked);
			}
		});
	}

	/**
	 * In whole-day mode only dates are shown. In timed mode, date and time are joined by three
	 * spaces, and an end on the same day as the start shows just its time.
	 */
	private void changeStartEndTimeText(boolean checked) {
		if (checked) {

			if (StringUtil.isEmpty(startDate)) {
				txtStartDateTime.setText(R.string.none_text);
			} else {
				txtStartDateTime.setText(DateUtil.toFriendlyDate(startDate));
			}
			if (StringUtil.isEmpty(endDate)) {
				txtEndDateTime.setText(R.string.none_text);
			} else {
				txtEndDateTime.setText(DateUtil.toFriendlyDate(endDate));
			}
		} else {
			if (StringUtil.isEmpty(startDate)) {
				txtStartDateTime.setText(R.string.none_text);
			} else if (StringUtil.isEmpty(startTime)) {
				txtStartDateTime.setText(DateUtil.toFriendlyDate(startDate));
			} else {
				txtStartDateTime.setText(DateUtil.toFriendlyDate(startDate) + "   " + startTime);
			}

			if (StringUtil.isEmpty(endDate)) {
				txtEndDateTime.setText(R.string.none_text);
			} else if (endDate.equals(startDate)) {
				txtEndDateTime.setText(endTime);
			} else if (StringUtil.isEmpty(endTime)) {
				txtEndDateTime.setText(DateUtil.toFriendlyDate(endDate));
			} else {
				txtEndDateTime.setText(DateUtil.toFriendlyDate(endDate) + "   " + endTime);
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_one_text, menu);
		menu.findItem(R.id.action_menu).setTitle(getString(R.string.sure));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		// The navigation icon closes the form without saving anything.
		case android.R.id.home:
			backtoActivity(R.anim.zoomout_center, R.anim.zoomout_bottom);
			result = true;
			break;
		case R.id.action_menu:
			addNewEvent();
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Rejects the form with a toast if the title is blank, a date is missing or the end was
	 * flagged as earlier than the start. Otherwise it sends the form in add or edit mode and shows
	 * a loading dialog until the callback runs.
	 */
	private void addNewEvent() {
		final String title = edtTitle.getText().toString();
		if (StringUtil.isBlank(title)) {
			showToastText(R.string.title_empty_hiht_text);
			return;
		}

		if (StringUtil.isBlank(startDate)) {
			showToastText(R.string.starttime_empty_hiht_text);
			return;
		}
		final String start = startDate + " " + startTime;
		if (StringUtil.isBlank(endDate)) {
			showToastText(R.string.endtime_empty_hiht_text);
			return;
		}
		final String end = endDate + " " + endTime;
		// The flag is false only after checkEndTimeInvalid found the end earlier than the start.
		if (!isEndTimeInvalid) {
			showToastText(R.string.endtime_invalid_hiht_text);
			return;
		}

		final String remind = getRemindTime();
		final String remark = edtRemark.getText().toString();
		// The server takes the whole-day choice as an int, 1 for whole day and 0 otherwise.
		final int allDayEvent = shWholeDay.isChecked() ? 1 : 0;
		showLoadingDialog();
		if (schedule == null) {
			GroupApi.getInstance().addschedule(allDayEvent, end.trim(), remark, remind, start.trim(), title, Session.getInstance().getCurrentUser().getUuid(), new FastJsonCallback(this) {
				@Override
				public void success(JSONObject t) {
					closeLoadingDialog();
					int status = t.getInteger("status");
					if (status == 200) {
						// On a null result the method returns with the loading dialog closed but
						// the screen still open.
						Schedule schedule = Schedule.getScheduleFromJsonObject(t.getJSONObject("schedule"));
						if (schedule == null) {
							return;
						}

						BaseApplication.getInstance().addSchedule(schedule);
						// 设置提醒
						AlarmUtil.getInstance(CreateEventActivity.this);
						// Passing true schedules the reminder for the schedule the server
						// returned.
						AlarmUtil.setReminder(CreateEventActivity.this, schedule, true, "cn.j0.task.alarm.action");
						// Listeners registered on this key receive the created schedule.
						BaseApplication.getInstance().getKvo().fire("createEventSuccess", schedule);
						backtoActivity(R.anim.zoomout_center, R.anim.zoomout_bottom);
					} else {
						showToastText(AppUtil.getFormatMessage(status, t.getString("message")));
					}
				}

				@Override
				public void error(Throwable error) {
					closeLoadingDialog();
					showToastText(error.getMessage());
				}
			});
		} else {
			GroupApi.getInstance().editSchedule(allDayEvent, end.trim(), remark, remind, schedule.getScheduleId(), start.trim(), title, Session.getInstance().getCurrentUser().getUuid(), new FastJsonCallback(this) {
				@Override
				public void success(JSONObject t) {
					closeLoadingDialog();
					int status = t.getInteger("status");
					if (status == 200) {
						// The edited copy is built from local form values rather than from the
						// response, keeping the original schedule id.
						Schedule s = new Schedule();
						s.setAllDayEvent(shWholeDay.isChecked() ? 1 : 0);
						s.setEndDate(end);
						s.setRemark(remark);
						s.setRemindTime(remind);
						s.setScheduleId(schedule.getScheduleId());
						s.setStartDate(start);
						s.setTitle(title);
						
						// 取消原定的提醒
						AlarmUtil.getInstance(CreateEventActivity.this);
						// The old reminder is cancelled with the original schedule object before
						// the new one is set, so an edit leaves only the new reminder.
						AlarmUtil.setReminder(CreateEventActivity.this, schedule, false, "cn.j0.task.alarm.action");
						// 设置新定的提醒
						AlarmUtil.getInstance(CreateEventActivity.this);
						AlarmUtil.setReminder(CreateEventActivity.this, s, true, "cn.j0.task.alarm.action");
						
						// Removing and then re-adding with the edited copy replaces the cached
						// entry carrying the same id.
						BaseApplication.getInstance().removeSchedule(s);
						BaseApplication.getInstance().addSchedule(s);
						BaseApplication.getInstance().getKvo().fire("editEventSuccess", s);
						
						// Any open detail screen would show stale data, so it is finished before
						// returning.
						if (EventDetailActivity.instance != null) {
							EventDetailActivity.instance.finish();
						}
						backtoActivity(R.anim.zoomout_center, R.anim.zoomout_bottom);
					} else {
						showToastText(AppUtil.getFormatMessage(status, t.getString("message")));
					}
				}

				@Override
				public void error(Throwable error) {
					closeLoadingDialog();
					showToastText(error.getMessage());
				}
			});
		}
	}

	@OnClick({ R.id.rlytStart, R.id.rlytEnd, R.id.rlytRemind })
	public void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.rlytStart:
			showDatePickerDialog(true);
			break;
		case R.id.rlytEnd:
			showDatePickerDialog(false);
			break;
		case R.id.rlytRemind:
			showRemindDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Opens a date dialog preset to the current start or end date. In whole-day mode a confirmed
	 * date is applied at once; in timed mode it goes into tmpDate and the time dialog opens next,
	 * so cancelling the time leaves the old date.
	 */
	private void showDatePickerDialog(boolean isStart) {
		DatePickerDialog.Builder builder = new DatePickerDialog.Builder() {

			@Override
			public void onPositiveActionClicked(DialogFragment fragment) {
				DatePickerDialog dialog = (DatePickerDialog) fragment.getDialog();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// The picked date is formatted as yyyy-MM-dd to match the stored date strings.
				tmpDate = dialog.getFormattedDate(sdf);
				if (shWholeDay.isChecked()) {
					if (isStart) {
						startDate = tmpDate;
						txtStartDateTime.setText(DateUtil.toFriendlyDate(startDate));
					} else {
						endDate = tmpDate;
						txtEndDateTime.setText(DateUtil.toFriendlyDate(endDate));
					}
					checkEndTimeInvalid();
				} else {
					showTimePickerDialog(isStart);
				}
				super.onPositiveActionClicked(fragment);
			}

			@Override
			public void onNegativeActionClicked(DialogFragment fragment) {
				super.onNegativeActionClicked(fragment);
			}

		};
		builder.positiveAction(getString(R.string.alert_dialog_confirm)).negativeAction(getString(R.string.cancel));

		if (isStart && !StringUtil.isEmpty(startDate)) {
			int day = Integer.parseInt(startDate.substring(8, 10));
			// Subtracts one because the picker takes zero-based months, so "2015-03-10" presets
			// day 10, month 2, year 2015.
			int month = Integer.parseInt(startDate.substring(5, 7)) - 1;
			int year = Integer.parseInt(startDate.substring(0, 4));
			builder.date(day, month, year);
		} else if (!isStart && !StringUtil.isEmpty(endDate)) {
			int day = Integer.parseInt(endDate.substring(8, 10));
			int month = Integer.parseInt(endDate.substring(5, 7)) - 1;
			int year = Integer.parseInt(endDate.substring(0, 4));
			builder.date(day, month, year);
		}

		DialogFragment fragment = DialogFragment.newInstance(builder);
		fragment.show(getSupportFragmentManager(), null);
	}

	/**
	 * Opens a time dialog preset to the stored time. On confirm it commits tmpDate together with
	 * the chosen time, then re-checks the end against the start.
	 */
	private void showTimePickerDialog(boolean isStart) {
		TimePickerDialog.Builder builder = new TimePickerDialog.Builder() {

			@Override
			public void onPositiveActionClicked(DialogFragment fragment) {
				TimePickerDialog dialog = (TimePickerDialog) fragment.getDialog();
				if (isStart) {
					startDate = tmpDate;
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
					startTime = dialog.getFormattedTime(sdf);
					txtStartDateTime.setText(DateUtil.toFriendlyDate(startDate) + "   " + startTime);
				} else {
					endDate = tmpDate;
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
					endTime = dialog.getFormattedTime(sdf);
					// Same-day ends show only the time, matching changeStartEndTimeText.
					if (endDate.equals(startDate)) {
						txtEndDateTime.setText(endTime);
					} else {
						txtEndDateTime.setText(DateUtil.toFriendlyDate(endDate) + "   " + endTime);
					}
				}
				checkEndTimeInvalid();
				super.onPositiveActionClicked(fragment);
			}

			@Override
			public void onNegativeActionClicked(DialogFragment fragment) {
				super.onNegativeActionClicked(fragment);
			}
		};

		if (isStart && !StringUtil.isEmpty(startTime)) {
			// Reads hour and minute at fixed offsets, for example "09:30" gives hour 9 and minute
			// 30, which is why times are kept zero-padded.
			builder.hour(Integer.parseInt(startTime.substring(0, 2))).minute(Integer.parseInt(startTime.substring(3, 5)));
		} else if (!isStart && !StringUtil.isEmpty(endTime)) {
			builder.hour(Integer.parseInt(endTime.substring(0, 2))).minute(Integer.parseInt(endTime.substring(3, 5)));
		}

		builder.positiveAction(getString(R.string.alert_dialog_confirm)).negativeAction(getString(R.string.cancel));
		DialogFragment fragment = DialogFragment.newInstance(builder);
		fragment.show(getSupportFragmentManager(), null);
	}

	/**
	 * Shows a single-choice list of reminder options for the current mode, preselects the entry
	 * matching remindVaule and stores the chosen code.
	 */
	private void showRemindDialog() {
		if (remindMap == null) {
			remindMap = new HashMap<String, Integer>();
		} else if (!remindMap.isEmpty()) {
			remindMap.clear();
		}
		String[] arrays;
		if (shWholeDay.isChecked()) {
			remindMap.put(getString(R.string.none_text), 0);
			remindMap.put(getString(R.string.cur_day_text), 1);
			remindMap.put(getString(R.string.one_day_ago_text), 2);
			remindMap.put(getString(R.string.two_days_ago_text), 3);
			remindMap.put(getString(R.string.one_week_ago_text), 4);
			arrays = new String[] { getString(R.string.none_text), getString(R.string.cur_day_text), getString(R.string.one_day_ago_text),
					getString(R.string.two_days_ago_text), getString(R.string.one_week_ago_text) };
		} else {
			remindMap.put(getString(R.string.none_text), 0);
			remindMap.put(getString(R.string.event_beginning_text), 5);
			remindMap.put(getString(R.string.five_minutes_ago_text), 6);
			remindMap.put(getString(R.string.fifteen_minutes_ago_text), 7);
			remindMap.put(getString(R.string.thirty_minutes_ago_text), 8);
			remindMap.put(getString(R.string.one_hour_ago), 9);
			remindMap.put(getString(R.string.two_hours_ago), 10);
			// Timed mode also offers the day-based codes 2 to 4, which getRemindTime then applies
			// at the start's own time of day.
			remindMap.put(getString(R.string.one_day_ago_text), 2);
			remindMap.put(getString(R.string.two_days_ago_text), 3);
			remindMap.put(getString(R.string.one_week_ago_text), 4);
			arrays = new String[] { getString(R.string.none_text), getString(R.string.event_beginning_text), getString(R.string.five_minutes_ago_text),
					getString(R.string.fifteen_minutes_ago_text), getString(R.string.thirty_minutes_ago_text), getString(R.string.one_hour_ago), getString(R.string.two_hours_ago),
					getString(R.string.one_day_ago_text), getString(R.string.two_days_ago_text), getString(R.string.one_week_ago_text) };
		}

		String targetString = "";
		// Looks up the label whose code equals the current value; the map is small, so a linear
		// scan is enough.
		for (String key : remindMap.keySet()) {
			if (remindMap.get(key) == remindVaule) {
				targetString = key;
				break;
			}
		}

		// When the current code is not offered in this mode, the first entry, the none option, is
		// preselected.
		int index = 0;
		for (int i = 0; i < arrays.length; i++) {
			if (targetString.equals(arrays[i])) {
				index = i;
				break;
			}
		}

		new MaterialDialog.Builder(this).title(R.string.hiht_text).items(arrays).itemsCallbackSingleChoice(index, new MaterialDialog.ListCallbackSingleChoice() {
			@Override
			public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
				// The chosen label is mapped back to its code through the map built above.
				remindVaule = remindMap.get(text);
				txtRemind.setText(text);
				return true;
			}
		}).positiveText(R.string.sure).show();
	}

	/**
	 * Compares start and end and marks the end field with the theme color and a strike-through
	 * when it is earlier. Only this method updates isEndTimeInvalid, which addNewEvent reads.
	 */
	private void checkEndTimeInvalid() {
		String start = null;
		String end = null;
		if (!StringUtil.isEmpty(startDate)) {
			start = startDate + " " + startTime;
		} else {
			// With no start date, the current moment serves as the start for the comparison.
			Calendar calendar = Calendar.getInstance();
			start = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE) + " " + calendar.get(Calendar.HOUR_OF_DAY) + ":"
					+ calendar.get(Calendar.MINUTE);
		}
		end = endDate + " " + endTime;
		// 结束时间早于开始时间
		if (isBeforeStart(start, end)) {
			txtEndDateTime.setTextColor(getResources().getColor(R.color.app_theme_color));
			txtEndDateTime.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			isEndTimeInvalid = false;
		} else {
			txtEndDateTime.setTextColor(Color.BLACK);
			txtEndDateTime.getPaint().setFlags(0);
			isEndTimeInvalid = true;
		}
	}

	/**
	 * Returns true only when the first value is strictly later than the second, so equal start and
	 * end times pass.
	 */
	private boolean isBeforeStart(String startDate, String endDate) {
		boolean isBefore = false;
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			Date dt1 = df.parse(startDate);
			Date dt2 = df.parse(endDate);
			if (dt1.getTime() > dt2.getTime()) {
				isBefore = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isBefore;
	}

	/**
	 * Codes outside 0 to 10 yield an empty string.
	 */
	private String getRemindText(int value) {
		String result = "";
		switch (value) {
		case REMIND_VALUE_0:
			result = getString(R.string.none_text);
			break;
		case REMIND_VALUE_1:
			result = getString(R.string.cur_day_text);
			break;
		case REMIND_VALUE_2:
			result = getString(R.string.one_day_ago_text);
			break;
		case REMIND_VALUE_3:
			result = getString(R.string.two_days_ago_text);
			break;
		case REMIND_VALUE_4:
			result = getString(R.string.one_week_ago_text);
			break;
		case REMIND_VALUE_5:
			result = getString(R.string.event_beginning_text);
			break;
		case REMIND_VALUE_6:
			result = getString(R.string.five_minutes_ago_text);
			break;
		case REMIND_VALUE_7:
			result = getString(R.string.fifteen_minutes_ago_text);
			break;
		case REMIND_VALUE_8:
			result = getString(R.string.thirty_minutes_ago_text);
			break;
		case REMIND_VALUE_9:
			result = getString(R.string.one_hour_ago);
			break;
		case REMIND_VALUE_10:
			result = getString(R.string.two_hours_ago);
			break;
		}
		return result;
	}

	/**
	 * Turns remindVaule into a reminder timestamp relative to the start, or an empty string for
	 * code 0 or an unknown code.
	 */
	private String getRemindTime() {
		String remind = "";
		String start = startDate + " " + startTime;
		Date startDateOfMin = DateUtil.dateOfMinStr2Date(start);
		Date startDateOfDay = DateUtil.dateOfDayStr2Date(startDate);
		// In whole-day mode, day-based reminders fire at 09:00 on the target day; in timed mode
		// they keep the event's start time.
		String diff = " 09:00";
		boolean isWholeDay = shWholeDay.isChecked();
		switch (remindVaule) {
		case REMIND_VALUE_0:
			break;
		case REMIND_VALUE_1:
			// Code 1 gives 09:00 on the start day itself, for example "2015-03-10 09:00".
			remind = startDate + diff;
			break;
		case REMIND_VALUE_2:
			if (isWholeDay) {
				// Code 2 moves the start day back by one; codes 3 and 4 below move it back by two
				// and seven days.
				remind = DateUtil.dateOfDayDate2Str(DateUtil.datePlusOneDay(startDateOfDay, -1)) + diff;
			} else {
				remind = DateUtil.dateOfDayDate2Str(DateUtil.datePlusOneDay(startDateOfDay, -1)) + " " + startTime;
			}
			break;
		case REMIND_VALUE_3:
			if (isWholeDay) {
				remind = DateUtil.dateOfDayDate2Str(DateUtil.datePlusOneDay(startDateOfDay, -2)) + diff;
			} else {
				remind = DateUtil.dateOfDayDate2Str(DateUtil.datePlusOneDay(startDateOfDay, -2)) + " " + startTime;
			}
			break;
		case REMIND_VALUE_4:
			if (isWholeDay) {
				remind = DateUtil.dateOfDayDate2Str(DateUtil.datePlusOneDay(startDateOfDay, -7)) + diff;
			} else {
				remind = DateUtil.dateOfDayDate2Str(DateUtil.datePlusOneDay(startDateOfDay, -7)) + " " + startTime;
			}
			break;
		case REMIND_VALUE_5:
			remind = start;
			break;
		case REMIND_VALUE_6:
			// Minute codes subtract from the full start, for example a start of "2015-03-10 14:30"
			// with code 6 gives a reminder five minutes earlier, at 14:25.
			remind = DateUtil.dateOfMinDate2Str(DateUtil.datePlusOneMinute(startDateOfMin, -5));
			break;
		case REMIND_VALUE_7:
			remind = DateUtil.dateOfMinDate2Str(DateUtil.datePlusOneMinute(startDateOfMin, -15));
			break;
		case REMIND_VALUE_8:
			remind = DateUtil.dateOfMinDate2Str(DateUtil.datePlusOneMinute(startDateOfMin, -30));
			break;
		case REMIND_VALUE_9:
			remind = DateUtil.dateOfMinDate2Str(DateUtil.datePlusOneMinute(startDateOfMin, -60));
			break;
		case REMIND_VALUE_10:
			remind = DateUtil.dateOfMinDate2Str(DateUtil.datePlusOneMinute(startDateOfMin, -120));
			break;
		}
		return remind;
	}
}
