/*
 * Shows one calendar schedule passed in through the intent under "schedule": its start and end
 * times, an optional reminder line and an optional remark. preOnCreate reads the schedule, and
 * postOnCreate then fills the views. Building the reminder text in getRemindString also sets the
 * remindValue field. The edit menu later forwards remindValue with the schedule to
 * CreateEventActivity. Deleting calls GroupApi; on status 200 it clears the schedule's reminder,
 * removes it from the application's list, announces "deleteEventSuccess" through the application's
 * kvo and goes back. The static instance field lets other code reach the live screen.
 */
package cn.j0.task.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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

import com.alibaba.fastjson.JSONObject;

/**
 * Desc:  事件详情
 */
@ContentView(R.layout.activity_event_detail)
public class EventDetailActivity extends BaseActivity {

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;

    /**
     * Deserialized from the intent extra; every later method reads it without a null check, so the
     * starting intent must carry it.
     */
    private Schedule schedule;

    /**
     * Reminder option code derived from the schedule's remind time. It stays 0 when there is no
     * remind time or when the time difference matches no listed option. Example: a timed event
     * reminding 30 minutes before start gives 8.
     */
    private int remindValue = 0;//0:无
    /**
     * Set in postOnCreate and cleared in onDestroy.
     */
    public static EventDetailActivity instance = null;


    @Override
    protected void preOnCreate() {
        // Runs before postOnCreate, so schedule is ready when the views are filled.
        schedule = (Schedule) getIntent().getSerializableExtra("schedule");
    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        instance = this;
        setAppSupportActionBar(toolbar, getString(R.string.event_detail_text));

        String fromString = toFriendlyDate(schedule.getStartDate());
        String toString = toFriendlyDate(schedule.getEndDate());
        // All-day events keep only the date: the friendly string starts with the 11 characters
        // "YYYY年MM月DD日", so substring(0, 11) drops the following space and the clock time.
        if (schedule.getAllDayEvent() == 1) {
            fromString = fromString.substring(0, 11);
            toString = toString.substring(0, 11);
        }

        ((TextView) findViewById(R.id.txtStartDateTime)).setText(String.format(getString(R.string.event_start_text), fromString));
        ((TextView) findViewById(R.id.txtEndDateTime)).setText(String.format(getString(R.string.event_end_text), toString));

        // The reminder row stays hidden unless a remind time is set; filling it also sets
        // remindValue as a side effect.
        if (!StringUtil.isBlank(schedule.getRemindTime())) {
            TextView txtRemind = (TextView) findViewById(R.id.txtRemind);
            txtRemind.setVisibility(View.VISIBLE);
            txtRemind.setText(String.format(getString(R.string.event_hiht_text)
                    , getRemindString(schedule.getStartDate(), schedule.getRemindTime(), schedule.getAllDayEvent() == 1)));
        }

        if (!StringUtil.isBlank(schedule.getRemark())) {
            TextView txtRemark = (TextView) findViewById(R.id.txtRemark);
            findViewById(R.id.txtRemarkTitle).setVisibility(View.VISIBLE);
            txtRemark.setVisibility(View.VISIBLE);
            txtRemark.setText(schedule.getRemark());
        }
    }


    @Override
    protected void onDestroy() {
        // Clears the reference only if it still points to this activity, so a newer instance that
        // already registered is not wiped when an older one is destroyed.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_one_text, menu);
        menu.findItem(R.id.action_menu).setTitle(getString(R.string.edit));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        switch (i) {
            // Opens the edit screen with the same schedule and the remindValue computed in
            // postOnCreate; the call still falls through to super afterwards.
            case R.id.action_menu:
                Bundle bundle = new Bundle();
                bundle.putSerializable("schedule", schedule);
                bundle.putInt("remindValue", remindValue);
                gotoActivity(CreateEventActivity.class, R.anim.zoomin_bottom, R.anim.zoomout_center, bundle);
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    @OnClick(R.id.txtDeleteEvent)
    public void onViewClick(View view) {
       switch (view.getId()) {
            case R.id.txtDeleteEvent:
                deleteEvent();
                break;
        }
    }


    /**
     * 删除事件
     */
    private void deleteEvent() {
        // The loading dialog is closed in both the success and the error callbacks.
        showLoadingDialog();
        GroupApi.getInstance().deleteEvent(
                schedule.getScheduleId(),
                Session.getInstance().getCurrentUser().getUuid(),
                new FastJsonCallback(this) {

                    @Override
                    public void success(JSONObject response) {
                        closeLoadingDialog();
                        int status = response.getInteger("status");
                        // Only status 200 counts as deleted; any other status shows the server
                        // message formatted with its status code.
                        if (status == 200) {
                            // AlarmUtil is given this context before setReminder is called with
                            // false for the deleted schedule.
                            AlarmUtil.getInstance(EventDetailActivity.this);
                            AlarmUtil.setReminder(EventDetailActivity.this, schedule, false, "cn.j0.task.alarm.action");

                            BaseApplication.getInstance().removeSchedule(schedule);
                            // The schedule is removed from the application's list before
                            // "deleteEventSuccess" fires, so listeners that reread the list no
                            // longer see it.
                            BaseApplication.getInstance().getKvo().fire("deleteEventSuccess", schedule);
                            backtoActivity();
                        } else {
                            showToastText(AppUtil.getFormatMessage(status, response.getString("message")));
                        }
                    }

                    @Override
                    public void error(Throwable error) {
                        closeLoadingDialog();
                        showToastText(error.getMessage());
                    }
                });
    }


    /**
     * Expects a "YYYY-MM-DD hh:mm..." string. Characters 0-3, 5-6 and 8-9 become year, month and
     * day, and everything from index 11 on is copied as is, giving "YYYY年MM月DD日 hh:mm". Input
     * shorter than 11 characters throws StringIndexOutOfBoundsException.
     */
    private String toFriendlyDate(String dateStr) {
        StringBuilder builder = new StringBuilder();
        builder.append(dateStr.substring(0, 4)).append("年")
                .append(dateStr.substring(5, 7)).append("月")
                .append(dateStr.substring(8, 10)).append("日 ")
                .append(dateStr.substring(11));
        return builder.toString();
    }


    /**
     * 生成时间字符
     */
    private String getRemindString(String selectDate, String remindStr, boolean bWholeDay) {
        String string = "";


        // 全天事件
        if (bWholeDay) {
            selectDate.substring(0, 10);
            remindStr.substring(0, 10);
            // All-day events compare whole days through DateUtil.TimeDiffOfDay; only differences
            // of 0, 1, 2 and 7 are recognised, mapping to remindValue 1 to 4.
            int iDiffDate = DateUtil.TimeDiffOfDay(remindStr, selectDate);
            switch (iDiffDate) {
                //0（当天）1（一天前）2（2天前）7（一周前）
                case 0:
                    string = getString(R.string.cur_day_text);
                    remindValue = 1;
                    break;
                case 1:
                    string = getString(R.string.one_day_ago_text);
                    remindValue = 2;
                    break;
                case 2:
                    string = getString(R.string.two_days_ago_text);
                    remindValue = 3;
                    break;
                case 7:
                    string = getString(R.string.one_week_ago_text);
                    remindValue = 4;
                    break;
            }
        } else {
            // Timed events compare minutes. Differences of 0 to 120 map to remindValue 5 to 10,
            // while 1440, 2880 and 10080 reuse the day codes 2, 3 and 4. Example: a difference of
            // 1440 yields the one-day-ago text and remindValue 2.
            int iDiffMin = DateUtil.TimeDiffOfMin(remindStr, selectDate);
            switch (iDiffMin) {
                //0（开始时），5(5分钟前)15（15分前）30（30分前）60（1小时前）120（2小时前）1440（1天前）2880（2天前）10080（一周前）
                case 0:
                    string = getString(R.string.event_beginning_text);
                    remindValue = 5;
                    break;
                case 5:
                    string = getString(R.string.five_minutes_ago_text);
                    remindValue = 6;
                    break;
                case 15:
                    string = getString(R.string.fifteen_minutes_ago_text);
                    remindValue = 7;
                    break;
                case 30:
                    string = getString(R.string.thirty_minutes_ago_text);
                    remindValue = 8;
                    break;
                case 60:
                    string = getString(R.string.one_hour_ago);
                    remindValue = 9;
                    break;
                case 120:
                    string = getString(R.string.two_hours_ago);
                    remindValue = 10;
                    break;
                case 1440:
                    string = getString(R.string.one_day_ago_text);
                    remindValue = 2;
                    break;
                case 2880:
                    string = getString(R.string.two_days_ago_text);
                    remindValue = 3;
                    break;
                case 10080:
                    string = getString(R.string.one_week_ago_text);
                    remindValue = 4;
                    break;

            }
        }
        // An unmatched difference returns the empty string, leaving the reminder row visible but
        // blank.
        return string;
    }
}
