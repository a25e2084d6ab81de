/*
 * Shows one day's agenda for the current user. A collapsible week or month calendar picks the day,
 * the fragment fetches that day's entries from GroupApi, and a ListView shows summary rows for
 * tasks, microcourses and courses above the individual events. The single `schedules` list is both
 * the fragment's model and the adapter's backing list, so each change to it is followed by a
 * data-set notification. `currentDate` holds the selected day as a string and drives fetches,
 * click bundles and time display. Create, delete and edit broadcasts arriving through the app's
 * KVO hub patch the list in place without refetching, and sortSchedules then restores its order.
 */
package cn.j0.task.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.OnClick;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.User;
import cn.j0.task.dao.bean.m.Schedule;
import cn.j0.task.dao.bean.m.ScheduleCourses;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseFragment;
import cn.j0.task.ui.FragmentContainerActivity;
import cn.j0.task.ui.activity.CreateEventActivity;
import cn.j0.task.ui.activity.EventDetailActivity;
import cn.j0.task.ui.activity.group.ClassFileActivity;
import cn.j0.task.ui.activity.group.ClassXclassActivity;
import cn.j0.task.ui.activity.task.GroupTaskActivity;
import cn.j0.task.ui.widgets.calendar.CollapseCalendarView;
import cn.j0.task.ui.widgets.calendar.manager.CalendarManager;
import cn.j0.task.utils.AppUtil;
import cn.j0.task.utils.DateUtil;
import cn.j0.task.utils.KVO;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.joda.time.LocalDate;

@ContentView(R.layout.fragment_admin_task)
public class AdminTaskFragment extends BaseFragment implements KVO.Observer {


    @ViewInject(R.id.refreshControl)
    private SwipeRefreshLayout refreshControl;

    @ViewInject(R.id.listview)
    private ListView listView;

    @ViewInject(R.id.txtEmpty)
    private TextView txtEmpty;

    @ViewInject(R.id.calendar)
    private CollapseCalendarView mCalendarView;

    /**
     * Replaced with a new instance, never mutated, when the view mode flips or "today" is tapped;
     * its WEEK/MONTH state also decides the menu title.
     */
    private CalendarManager manager;
    private AdminTaskAdapter adapter;
    /**
     * Holds a mix of ScheduleCourses summaries and Schedule events. The same instance is handed to
     * the adapter, so the click listener can index it by row position.
     */
    private List<Object> schedules;
    private User user;
    /**
     * Selected day as a date-only string; changeCalendar feeds it to LocalDate.parse, so it must
     * stay in ISO year-month-day form, which LocalDate.toString also produces.
     */
    private String currentDate;

    public AdminTaskFragment() {
        super();
    }

    /**
     * Opens this fragment inside FragmentContainerActivity with no arguments; onViewCreated casts
     * the host activity to that class, so other hosts would fail there.
     */
    public static void launch(Activity activity) {
        FragmentContainerActivity
                .launch(activity, AdminTaskFragment.class, null);
    }

    /**
     * Order matters here: user and currentDate must be set before asyncGetSchedules reads them,
     * and schedules must exist before initListView gives it to the adapter.
     */
    @Override
    protected void initViewOnce(View root) {

        // Each of the three names registered here is removed again in onDestroy; onEvent
        // dispatches on the same strings.
        BaseApplication.getInstance().getKvo().registerObserver("createEventSuccess", this);
        BaseApplication.getInstance().getKvo().registerObserver("deleteEventSuccess", this);
        BaseApplication.getInstance().getKvo().registerObserver("editEventSuccess", this);
        user = Session.getInstance().getCurrentUser();
        currentDate = DateUtil.getNowOfDay();
        schedules = new ArrayList<>();
        initCalendar();
        initListView();

        final int[] colors = getResources().getIntArray(R.array.google_colors);
        refreshControl.setColorSchemeColors(colors);
        // Offsets the refresh spinner by 24dp converted to pixels for the current screen density.
        refreshControl.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                        .getDisplayMetrics()));
        refreshControl
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Pull-to-refresh reloads the currently selected day, not necessarily
                        // today.
                        asyncGetSchedules();
                    }
                });
        // Initial load for today, before the user touches the calendar.
        asyncGetSchedules();


    }

    @Override
    protected void initViewAlways(View root) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Throws ClassCastException if the fragment is hosted by any activity other than
        // FragmentContainerActivity.
        FragmentContainerActivity fragmentContainerActivity = (FragmentContainerActivity) getActivity();
        fragmentContainerActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((FragmentContainerActivity) getActivity()).getSupportActionBar().setTitle(R.string.main_menu_my_schedule);
        // Without this, onCreateOptionsMenu is never called and the view-mode toggle does not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_one_text, menu);
        // The title names the mode a tap would switch to, not the current one.
        menu.findItem(R.id.action_menu).setTitle(getCalendarString());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.action_menu) {
            changeCalendar();
            // Rebuilds the menu so onCreateOptionsMenu reads the new state and swaps the title.
            getActivity().invalidateOptionsMenu();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Turns the spinner on, then on status 200 rebuilds the list from scratch: up to three
     * summaries, each added only when getScheduleCourses returns non-null, followed by every event
     * in the "schedules" array. A non-200 status shows a toast and leaves the old list on screen.
     */
    private void asyncGetSchedules() {
        refreshControl.setRefreshing(true);
        GroupApi.getInstance().getScheduleList(currentDate, user.getUuid(), new FastJsonCallback(getActivity()) {
            @Override
            public void success(JSONObject response) {
                refreshControl.setRefreshing(false);
                int status = response.getInteger("status");
                if (status == 200) {
                    // Cleared in place rather than replaced, because the adapter and the click
                    // listener hold this same reference.
                    if (!schedules.isEmpty()) {
                        schedules.clear();
                    }
                    // getScheduleCourses runs twice per key, once as a null test and once to
                    // obtain the object that is added.
                    if (ScheduleCourses.getScheduleCourses(response.getJSONObject("tasks"), ScheduleCourses.ScheduleCoursesType.TASKS) != null) {
                        schedules.add(ScheduleCourses.getScheduleCourses(response.getJSONObject("tasks"), ScheduleCourses.ScheduleCoursesType.TASKS));
                    }
                    if (ScheduleCourses.getScheduleCourses(response.getJSONObject("microcourses"), ScheduleCourses.ScheduleCoursesType.MICROCOURSES) != null) {
                        schedules.add(ScheduleCourses.getScheduleCourses(response.getJSONObject("microcourses"), ScheduleCourses.ScheduleCoursesType.MICROCOURSES));
                    }
                    if (ScheduleCourses.getScheduleCourses(response.getJSONObject("courses"), ScheduleCourses.ScheduleCoursesType.COURSES) != null) {
                        schedules.add(ScheduleCourses.getScheduleCourses(response.getJSONObject("courses"), ScheduleCourses.ScheduleCoursesType.COURSES));
                    }
                    schedules.addAll(Schedule.getSchedules(response.getJSONArray("schedules")));

                    // The empty label is toggled from the rebuilt list; sorting is only needed
                    // when there is something to order.
                    if (schedules == null || schedules.isEmpty()) {
                        txtEmpty.setVisibility(View.VISIBLE);
                    } else {
                        txtEmpty.setVisibility(View.GONE);
                        sortSchedules();
                    }

                    // Passes the same list instance back, so this only triggers a redraw.
                    adapter.reloadData(schedules);

                } else {
                    showToastText(AppUtil.getFormatMessage(status, response.getString("message")));
                }

            }


            @Override
            public void error(Throwable e) {
                // On failure the spinner stops and the previous list stays unchanged.
                refreshControl.setRefreshing(false);
                showToastText(e.getMessage());

            }

        });
    }

    private void initCalendar() {
        // Starts on today in week view. The range runs from year 100, keeping today's month and
        // day, to one hundred years ahead.
        manager = new CalendarManager(LocalDate.now(), CalendarManager.State.WEEK, LocalDate.now().withYear(100), LocalDate.now().plusYears(100));

        mCalendarView.init(manager);

        mCalendarView.setListener(new CollapseCalendarView.OnDateSelect() {
            @Override
            public void onDateSelected(LocalDate date) {
                // Both sides are reduced to whole days, so tapping the day already shown does not
                // trigger a refetch.
                Date nowDate = DateUtil.dateOfDayStr2Date(currentDate);
                Date selectedDate = DateUtil.dateOfDayStr2Date(date.toString());
                if (!DateUtil.isSameDay(nowDate, selectedDate)) {
                    currentDate = date.toString();
                    asyncGetSchedules();
                }
            }
        });

    }

    /**
     * Item positions map straight into schedules, which holds because the adapter's list is always
     * this same instance.
     */
    private void initListView() {
        adapter = new AdminTaskAdapter(getActivity(), schedules);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object object = schedules.get(position);
                if (object instanceof Schedule) {
                    Bundle bundle = new Bundle();
                    // The whole event object is passed as a Serializable under "schedule".
                    bundle.putSerializable("schedule", (Schedule) object);
                    gotoActivity(EventDetailActivity.class, bundle);

                } else if (object instanceof ScheduleCourses && ((ScheduleCourses) object).getType() == ScheduleCourses.ScheduleCoursesType.TASKS) {
                    Bundle bundle = new Bundle();
                    // Summary rows open per-day screens and carry only the selected day.
                    bundle.putSerializable("date", currentDate);
                    gotoActivity(GroupTaskActivity.class, bundle);

                } else if (object instanceof ScheduleCourses && ((ScheduleCourses) object).getType() == ScheduleCourses.ScheduleCoursesType.MICROCOURSES) {
                    Bundle bundle = new Bundle();
                    // ClassFileActivity receives the fixed type value 15 together with the day
                    // string.
                    bundle.putInt("type", 15);
                    bundle.putString("date", currentDate);
                    gotoActivity(ClassFileActivity.class, bundle);

                } else if (object instanceof ScheduleCourses && ((ScheduleCourses) object).getType() == ScheduleCourses.ScheduleCoursesType.COURSES) {
                    Bundle bundle = new Bundle();
                    bundle.putString("date", currentDate);
                    gotoActivity(ClassXclassActivity.class, bundle);

                }

            }
        });
    }

    /**
     * txtTaday rebuilds the calendar on today while keeping its week or month state. This method
     * itself does not change currentDate or fetch anything. btnAddNewEvent opens the create
     * screen.
     */
    @OnClick({R.id.txtTaday, R.id.btnAddNewEvent})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.txtTaday:
                CalendarManager.State state = manager.getState();
                manager = null;
                manager = new CalendarManager(LocalDate.now(), state, LocalDate.now().withYear(100), LocalDate.now().plusYears(100));
                mCalendarView.init(manager);
                break;
            case R.id.btnAddNewEvent:
                Bundle bundle = new Bundle();
                // The new event returns through the createEventSuccess broadcast handled in
                // onEvent.
                bundle.putString("currentDate", currentDate);
                gotoActivity(CreateEventActivity.class, R.anim.zoomin_bottom, R.anim.zoomout_center, bundle);
                break;
        }
    }

    /**
     * Toggles WEEK and MONTH and rebuilds the manager centred on the selected day, so that day
     * stays in view. Its range bounds are computed relative to that day rather than today.
     */
    public void changeCalendar() {
        LocalDate localDate = LocalDate.parse(currentDate);
        CalendarManager.State state = manager.getState();
        if (state == CalendarManager.State.WEEK) {
            state = CalendarManager.State.MONTH;
        } else {
            state = CalendarManager.State.WEEK;
        }

        manager = new CalendarManager(localDate, state, localDate.withYear(100), localDate.plusYears(100));
        mCalendarView.init(manager);
    }

    /**
     * Before initCalendar has run, manager is null and the month label is returned, matching the
     * initial week mode.
     */
    public String getCalendarString() {

        if (manager == null)
            return getString(R.string.month_view_text);
        return manager.getState() == CalendarManager.State.WEEK ? getString(R.string.month_view_text) : getString(R.string.week_view_text);
    }

    /**
     * args[0] is cast to Schedule for all three events. The first ten characters of its date
     * strings are treated as the day, in the same form as currentDate.
     */
    @Override
    public void onEvent(String name, Object... args) {
        // Added only when the event starts on the displayed day. A multi-day event that started
        // earlier is not added here, unlike the range check used for edits.
        if (name.equals("createEventSuccess")) {
            Schedule schedule = (Schedule) args[0];
            Date nowDate = DateUtil.dateOfDayStr2Date(currentDate);
            Date startDate = DateUtil.dateOfDayStr2Date(schedule.getStartDate().substring(0, 10));
            if (DateUtil.isSameDay(nowDate, startDate)) {
                // schedules is created in initViewOnce, so this only matters if an event arrives
                // before then.
                if (this.schedules == null) {
                    this.schedules = new ArrayList<>();
                }
                this.schedules.add(schedule);
                sortSchedules();

                adapter.notifyDataSetChanged();
            }

        } else if (name.equals("deleteEventSuccess")) {
            // The search runs only when the deleted event started on the displayed day. It removes
            // the first Schedule with a matching id, and summary rows are skipped.
            Schedule schedule = (Schedule) args[0];
            Date nowDate = DateUtil.dateOfDayStr2Date(currentDate);
            Date startDate = DateUtil.dateOfDayStr2Date(schedule.getStartDate().substring(0, 10));
            if (DateUtil.isSameDay(nowDate, startDate)) {
                Iterator<Object> iterator = this.schedules.iterator();
                while (iterator.hasNext()) {
                    Object item = iterator.next();
                    if (item instanceof Schedule) {
                        if (((Schedule) item).getScheduleId() == schedule.getScheduleId()) {
                            iterator.remove();
                            break;
                        }
                    }
                }
                // Notifies even when nothing matched, which only costs a redraw.
                adapter.notifyDataSetChanged();
            }
        } else if (name.equals("editEventSuccess")) {
            Schedule schedule = (Schedule) args[0];
            // Removes the first Schedule with the same id. The edited schedule is then added
            // only when the displayed day lies between its start and end days.
            Iterator<Object> iterator = this.schedules.iterator();
            while (iterator.hasNext()) {
                Object item = iterator.next();
                if (item instanceof Schedule) {
                    if (((Schedule) item).getScheduleId() == schedule.getScheduleId()) {
                        iterator.remove();
                        break;
                    }
                }
            }
            Date nowDate = DateUtil.dateOfDayStr2Date(currentDate);
            Date startDate = DateUtil.dateOfDayStr2Date(schedule.getStartDate().substring(0, 10));
            Date endDate = DateUtil.dateOfDayStr2Date(schedule.getEndDate().substring(0, 10));
            // The check is inclusive at both ends. If the displayed day equals the start day,
            // before() is false and after(endDate) is false, so the event is added.
            if (!nowDate.before(startDate) && !nowDate.after(endDate)) {
                this.schedules.add(schedule);
            }

            // Re-sorting is needed because an edited start time can move the event's position
            // among the timed entries.
            sortSchedules();

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Unregisters the three observers so the hub stops calling a destroyed fragment whose views
     * are gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        BaseApplication.getInstance().getKvo().removeObserver("createEventSuccess", this);
        BaseApplication.getInstance().getKvo().removeObserver("deleteEventSuccess", this);
        BaseApplication.getInstance().getKvo().removeObserver("editEventSuccess", this);
    }

    /**
     * Partitions the list into summaries, then all-day events, then timed events sorted by their
     * start strings. The first two groups keep their existing relative order. The list is refilled
     * in place, and an empty list returns early.
     */
    private void sortSchedules() {
        if (schedules == null || schedules.isEmpty()) {
            return;
        }
        List<Object> coursesList = new ArrayList<>();

        List<Schedule> wholeDayList = new ArrayList<>();

        List<Schedule> notWholeDayList = new ArrayList<>();

        for (Object object : schedules) {
            if (object instanceof Schedule) {
                Schedule schedule = (Schedule) object;
                if (schedule.getAllDayEvent() == 1) {
                    wholeDayList.add(schedule);
                } else {
                    notWholeDayList.add(schedule);
                }
            } else {
                coursesList.add(object);
            }
        }
        // Refilling the same instance keeps the adapter's and the click listener's reference
        // valid.
        schedules.clear();
        if (!coursesList.isEmpty()) {
            schedules.addAll(coursesList);
        }

        if (!wholeDayList.isEmpty()) {
            schedules.addAll(wholeDayList);
        }

        if (!notWholeDayList.isEmpty()) {
            if (notWholeDayList.size() == 1) {
                schedules.addAll(notWholeDayList);
            } else if (notWholeDayList.size() > 1) {
                // The comparison is on strings, so it is chronological only while start strings
                // share one fixed-width layout. Collections.sort is stable, so equal starts keep
                // their prior order.
                Collections.sort(notWholeDayList, new Comparator<Schedule>() {
                    @Override
                    public int compare(Schedule arg0, Schedule arg1) {
                        return arg0.getStartDate().compareTo(arg1.getStartDate());
                    }
                });
                schedules.addAll(notWholeDayList);
            }
        }

    }


    /**
     * Renders two row layouts: one for the three summary kinds and one for single events. The view
     * holder is stored in each row's tag so recycled rows skip findViewById.
     */
    class AdminTaskAdapter extends BaseAdapter {
        private static final int TYPE_TASKS = 0;
        private static final int TYPE_MICROCOURSES = 1;
        private static final int TYPE_COURSES = 2;
        private static final int TYPE_SCHEDULES = 3;
        /**
         * ListView requires every returned view type to be below this count; only the values 0 to
         * 3 are produced.
         */
        private static final int TYPE_COUNT = 5;
        /**
         * Equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so rows of this type are never recycled.
         */
        private static final int TYPE_INVALID = -1;
        private List<Object> list;
        private LayoutInflater inflater;

        public AdminTaskAdapter(Context context, List<Object> list) {
            super();

            this.list = list;
            this.inflater = LayoutInflater.from(context);
        }

        public void reloadData(List<Object> list) {
            // Swaps the backing reference and redraws; the fragment always passes its own
            // schedules list.
            this.list = list;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return (null == list) ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for an out-of-range position instead of throwing.
            return (position < getCount() && position >= 0) ? list
                    .get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates and tags a holder when there is no recycled row; otherwise reuses the tag.
         * ListView hands back only rows of the same view type, so the later holder casts match.
         * Any exception is logged and null is returned.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                int viewType = getItemViewType(position);
                BaseHolder holder = null;
                if (null == convertView && null != inflater) {
                    if (viewType == TYPE_SCHEDULES) {
                        convertView = inflater.inflate(R.layout.list_admin_schedule_item, parent, false);
                        holder = new ScheduleHolder();
                        convertView.setTag(holder);
                        fillScheduleHolder((ScheduleHolder) holder, convertView);
                    } else if (viewType == TYPE_TASKS || viewType == TYPE_MICROCOURSES || viewType == TYPE_COURSES) {
                        convertView = inflater.inflate(R.layout.list_admin_schedulecourse_item, parent, false);
                        holder = new ScheduleCoursesHolder();
                        convertView.setTag(holder);
                        fillScheduleCoursesHolder((ScheduleCoursesHolder) holder, convertView);
                    }
                } else {
                    holder = (BaseHolder) convertView.getTag();
                }

                // An unrecognised item returns convertView as is, which is null when nothing was
                // recycled.
                if (viewType == TYPE_INVALID) {
                    return convertView;
                }

                Object object = list.get(position);

                if (viewType == TYPE_SCHEDULES) {
                    handleSchedule((ScheduleHolder) holder, (Schedule) object);
                } else if (viewType == TYPE_TASKS || viewType == TYPE_MICROCOURSES || viewType == TYPE_COURSES) {
                    handleScheduleCourses((ScheduleCoursesHolder) holder, (ScheduleCourses) object);
                }

                return convertView;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_COUNT;
        }

        /**
         * Maps each summary kind and each event to its type. A ScheduleCourses of any other kind,
         * a position past the end, or an exception such as a null list yields TYPE_INVALID.
         */
        @Override
        public int getItemViewType(int position) {
            int type = TYPE_INVALID;
            try {
                if (position < list.size()) {
                    Object object = list.get(position);
                    if (object instanceof ScheduleCourses) {
                        ScheduleCourses scheduleCourses = (ScheduleCourses) object;
                        if (scheduleCourses.getType() == ScheduleCourses.ScheduleCoursesType.COURSES) {
                            type = TYPE_COURSES;
                        } else if (scheduleCourses.getType() == ScheduleCourses.ScheduleCoursesType.MICROCOURSES) {
                            type = TYPE_MICROCOURSES;
                        } else if (scheduleCourses.getType() == ScheduleCourses.ScheduleCoursesType.TASKS) {
                            type = TYPE_TASKS;
                        }

                    } else if (object instanceof Schedule) {
                        type = TYPE_SCHEDULES;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return type;
        }

        private void fillScheduleHolder(ScheduleHolder holder, View rowView) {
            holder.txtStartTime = (TextView) rowView
                    .findViewById(R.id.txtStartTime);
            holder.txtEndTime = (TextView) rowView
                    .findViewById(R.id.txtEndTime);
            holder.txtClassName = (TextView) rowView.findViewById(R.id.txtClassName);


        }

        private void fillScheduleCoursesHolder(ScheduleCoursesHolder holder, View rowView) {
            holder.imgViewType = (ImageView) rowView
                    .findViewById(R.id.imgViewType);
            holder.txtCount = (TextView) rowView
                    .findViewById(R.id.txtCount);
            holder.txtSummary = (TextView) rowView
                    .findViewById(R.id.txtSummary);
        }


        /**
         * An all-day event shows the whole-day label. Otherwise the displayed day is compared with
         * the start and end days: starting today and ending later shows only the start time,
         * starting earlier and ending today shows only the end time, spanning past both shows the
         * whole-day label, and a same-day event shows both times. The text from index 11 on is the
         * time part.
         */
        private void handleSchedule(ScheduleHolder holder, Schedule schedule) {
            holder.txtClassName.setText(schedule.getTitle());
            if (schedule.getAllDayEvent() == 1) {
                holder.txtStartTime.setText(R.string.whole_day_text);
                holder.txtStartTime.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the hidden time's space, so titles stay aligned
                // across rows.
                holder.txtEndTime.setVisibility(View.INVISIBLE);
            } else {
                Date nowDate = DateUtil.dateOfDayStr2Date(currentDate);
                Date startDate = DateUtil.dateOfDayStr2Date(schedule.getStartDate().substring(0, 10));
                Date endDate = DateUtil.dateOfDayStr2Date(schedule.getEndDate().substring(0, 10));
                if (DateUtil.isSameDay(nowDate, startDate) && !DateUtil.isSameDay(nowDate, endDate)) {
                    holder.txtStartTime.setText(schedule.getStartDate().substring(11));
                    holder.txtStartTime.setVisibility(View.VISIBLE);
                    holder.txtEndTime.setVisibility(View.INVISIBLE);
                } else if (!DateUtil.isSameDay(nowDate, startDate) && DateUtil.isSameDay(nowDate, endDate)) {
                    holder.txtEndTime.setText(schedule.getEndDate().substring(11));
                    holder.txtStartTime.setVisibility(View.INVISIBLE);
                    holder.txtEndTime.setVisibility(View.VISIBLE);
                } else if (!DateUtil.isSameDay(nowDate, startDate) && !DateUtil.isSameDay(nowDate, endDate)) {
                    holder.txtStartTime.setText(R.string.whole_day_text);
                    holder.txtStartTime.setVisibility(View.VISIBLE);
                    holder.txtEndTime.setVisibility(View.INVISIBLE);
                } else {
                    holder.txtStartTime.setText(schedule.getStartDate().substring(11));
                    holder.txtEndTime.setText(schedule.getEndDate().substring(11));
                    holder.txtStartTime.setVisibility(View.VISIBLE);
                    holder.txtEndTime.setVisibility(View.VISIBLE);
                }
            }
            // Greys the title when compareDateTime returns 1 for the current moment against the
            // end time. Both branches set a colour because recycled rows keep the previous row's
            // colour.
            if (DateUtil.compareDateTime(DateUtil.getNow(), schedule.getEndDate()) == 1) {
                holder.txtClassName.setTextColor(Color.parseColor("#b9b9b9"));
            } else {
                holder.txtClassName.setTextColor(Color.BLACK);
            }
        }

        /**
         * Picks the icon and a count with a fixed unit label for each summary kind. Any other kind
         * gets the app logo and leaves the count text untouched.
         */
        private void handleScheduleCourses(ScheduleCoursesHolder holder, ScheduleCourses scheduleCourses) {
            if (scheduleCourses.getType() == ScheduleCourses.ScheduleCoursesType.TASKS) {
                holder.imgViewType.setImageResource(R.drawable.ic_class_detail_homework);
                holder.txtCount.setText(scheduleCourses.getCount() + "个作业");
            } else if (scheduleCourses.getType() == ScheduleCourses.ScheduleCoursesType.MICROCOURSES) {
                holder.imgViewType.setImageResource(R.drawable.ic_class_detail_mocrosource);
                holder.txtCount.setText(scheduleCourses.getCount() + "个微课");
            } else if (scheduleCourses.getType() == ScheduleCourses.ScheduleCoursesType.COURSES) {
                holder.imgViewType.setImageResource(R.drawable.ic_class_detail_classroom);
                holder.txtCount.setText(scheduleCourses.getCount() + "个课堂实录");
            } else {
                holder.imgViewType.setImageResource(R.drawable.app_logo);
            }
            holder.txtSummary.setText(scheduleCourses.getSummary());
        }

        /**
         * A shared tag type so getView can read either holder from a recycled row with a single
         * cast.
         */
        class BaseHolder {

        }

        final class ScheduleHolder extends BaseHolder {
            TextView txtClassName;
            TextView txtStartTime;
            TextView txtEndTime;

        }

        final class ScheduleCoursesHolder extends BaseHolder {
            ImageView imgViewType;
            TextView txtCount;
            TextView txtSummary;

        }

    }


}
