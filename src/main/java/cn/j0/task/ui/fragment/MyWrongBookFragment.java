/*
 * Shows the user's wrong-question book. One request fetches the notes info, publishes its reasons
 * and exam tags to NoteDataManager, and lists exam sources and then exam tags under a header with
 * a mastered/not-mastered pie chart and two summary lines. Pull-to-refresh repeats the request.
 * The first successful load builds the header and adapter, and later loads update them in place.
 * "updateMasterSuccess" events from KVO shift masterCount by one and redraw the text and chart.
 * When it is not hosted by MainActivity, it sets its own action bar title and a statistics menu
 * item.
 */
package cn.j0.task.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.User;
import cn.j0.task.dao.bean.wrong.ExamTag;
import cn.j0.task.dao.bean.wrong.noteinfo.ExamFrom;
import cn.j0.task.dao.bean.wrong.noteinfo.NoteInfo;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseFragment;
import cn.j0.task.ui.FragmentContainerActivity;
import cn.j0.task.ui.activity.MainActivity;
import cn.j0.task.ui.activity.note.NoteDataManager;
import cn.j0.task.ui.activity.note.NoteListActivity;
import cn.j0.task.ui.activity.note.NoteSourceActivity;
import cn.j0.task.utils.KVO;

import com.alibaba.fastjson.JSONObject;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的错题本
 *
 */
@ContentView(R.layout.fragment_my_wrong_book)
public class MyWrongBookFragment extends BaseFragment implements KVO.Observer {
    public static final String TAG = MyWrongBookFragment.class.getSimpleName();

    @ViewInject(R.id.refreshControl)
    private SwipeRefreshLayout refreshControl;
    @ViewInject(R.id.txtEmpty)
    private TextView txtEmpty;
    @ViewInject(R.id.listView)
    private ListView listView;

    /**
     * Mirrors the refresh spinner; it is set true before each request and false in both callbacks.
     */
    private boolean isRefreshing;

    /**
     * Null until the first non-empty load; it also marks that the header with the chart has
     * already been added.
     */
    private NoteAdapter adapter;
    /**
     * Lives inside the list header, so it exists only once the adapter has been created.
     */
    private PieChart pieChart;
    private int noteCount;
    private int masterCount;
    /**
     * noteCount and masterCount are reread on every load that shows the list; between loads,
     * updateMasterSuccess events change masterCount.
     */
    private TextView txtDescription1;
    private TextView txtDescription2;

    /**
     * Captured once in initViewOnce; every refresh uses this user's uuid.
     */
    private User user;
    /**
     * The latest parsed response; changeDescription reads the weekly counts from it.
     */
    private NoteInfo noteInfo;

    /**
     * Opens this fragment alone inside FragmentContainerActivity with no arguments.
     */
    public static void launch(Activity from) {
        FragmentContainerActivity.launch(from, MyWrongBookFragment.class, null);
    }

    @Override
    protected void initViewOnce(View view) {
        BaseApplication.getInstance().getKvo().registerObserver("updateMasterSuccess", this);

        user = Session.getInstance().getCurrentUser();
        int[] colors = getResources().getIntArray(R.array.google_colors);
        refreshControl.setColorSchemeColors(colors);
        // The spinner's resting offset is 24dp converted to pixels; on a screen with density 2.0
        // that is 48px.
        refreshControl.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        refreshControl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                asyncGetNoteInfo();
            }
        });

        // Shows the spinner at once for the first load, which starts right after.
        refreshControl.setRefreshing(true);
        asyncGetNoteInfo();
    }

    @Override
    protected void initViewAlways(View view) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Opened by launch it sits in FragmentContainerActivity; in MainActivity's drawer the
        // activity keeps its own title and menu (with its own statistics item).
        if (!(getActivity() instanceof MainActivity)) {
            // Any host other than MainActivity is assumed to be FragmentContainerActivity.
            FragmentContainerActivity activity = (FragmentContainerActivity) getActivity();
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setTitle(R.string.main_menu_my_wrong);
            // Only this branch enables the options menu, so the statistics item appears only when
            // the fragment is launched standalone.
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_one_text, menu);
        // Reuses a generic one-item menu and retitles its single item as statistics.
        menu.findItem(R.id.action_menu).setTitle(R.string.statictis);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_menu) {
            gotoActivity(NoteSourceActivity.class, R.anim.zoomin_bottom, R.anim.zoomout_center);
        }
        // The result of the superclass call is returned even after the item is handled.
        return super.onOptionsItemSelected(item);
    }

    private void asyncGetNoteInfo() {
        isRefreshing = true;
        refreshControl.setRefreshing(isRefreshing);
        GroupApi.getInstance().getNotesInfo(user.getUuid(), new FastJsonCallback(getActivity()) {
            @Override
            public void success(JSONObject response) {
                isRefreshing = false;
                refreshControl.setRefreshing(isRefreshing);
                // NoteInfo parses the whole response, including the status and message that are
                // checked next.
                noteInfo = NoteInfo.getNoteInfo(response);
                if (noteInfo.getStatus() == 200) {
                    // The shared data manager is updated before the view, so other note screens
                    // see the latest reasons and tags.
                    NoteDataManager.getInstance().setSysReasons(noteInfo.getSysReasons());
                    NoteDataManager.getInstance().setExamTags(noteInfo.getExamTags());
                    updateView();
                } else {
                    showToastText(noteInfo.getMessage());
                }
            }

            @Override
            public void error(Throwable error) {
                isRefreshing = false;
                refreshControl.setRefreshing(isRefreshing);
                showToastText(error.getMessage());
            }
        });
    }

    private void updateView() {
        // All exam sources come first and the tags after them; NoteAdapter's header placement
        // relies on this order.
        List<Object> list = new ArrayList<>();
        if (noteInfo.getExamFroms() != null && !noteInfo.getExamFroms().isEmpty()) {
            list.addAll(noteInfo.getExamFroms());
        }
        if (noteInfo.getExamTags() != null && !noteInfo.getExamTags().isEmpty()) {
            list.addAll(noteInfo.getExamTags());
        }
        // The empty text is shown when there are no rows, or when the total note count is 0 even
        // if rows exist.
        if (list.isEmpty() || noteInfo.getNoteStat().getNoteCount() == 0) {
            listView.setVisibility(View.GONE);
            txtEmpty.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            txtEmpty.setVisibility(View.GONE);
            if (adapter == null) {
                // The header is inflated only on the first load; calling addHeaderView on every
                // refresh would stack duplicate headers.
                View headView = LayoutInflater.from(getActivity()).inflate(R.layout.headview_my_wrong, null);
                pieChart = (PieChart) headView.findViewById(R.id.pieChart);
                // The counts are set before initPieChart because setData reads them.
                noteCount = noteInfo.getNoteStat().getNoteCount();
                masterCount = noteInfo.getNoteStat().getMasterCount();
                initPieChart();
                txtDescription1 = (TextView) headView.findViewById(R.id.txtDescription1);
                txtDescription2 = (TextView) headView.findViewById(R.id.txtDescription2);
                changeDescription();
                // The header is added before setAdapter, which ListView on older Android versions
                // requires.
                listView.addHeaderView(headView);

                listView.setAdapter(adapter = new NoteAdapter(getActivity(), list));
            } else {
                // Later loads reread the counts, then refresh the text, chart and rows.
                noteCount = noteInfo.getNoteStat().getNoteCount();
                masterCount = noteInfo.getNoteStat().getMasterCount();
                changeDescription();
                setData();
                adapter.reloadData(list);
            }
        }
    }

    private void changeDescription() {
        // Two font-tagged numbers fill the format string, and Html.fromHtml turns them into styled
        // text. For example, noteCount 10 and masterCount 4 show 10 and 6.
        txtDescription1.setText(Html.fromHtml(String.format(getString(R.string.wrong_main_description1_text),
                "<font color=\"#31CE42\">" + noteCount + "</font>", "<font color=\"#FA6159\">" + (noteCount - masterCount) + "</font>")));
        // The weekly line is built the same way from the last response: the weekly count, and the
        // weekly count minus the weekly mastered count.
        txtDescription2.setText(Html.fromHtml(String.format(getString(R.string.wrong_main_description2_text),
                "<font color=\"#31CE42\">" + noteInfo.getNoteStat().getWeekNoteCount() + "</font>",
                "<font color=\"#FA6159\">" + (noteInfo.getNoteStat().getWeekNoteCount() - noteInfo.getNoteStat().getWeekMasterCount()) + "</font>")));
    }

    // 初始化图表
    private void initPieChart() {
        // The chart shows each slice as a percent of the total; 4 mastered out of 10 gives 40 and
        // 60.
        pieChart.setUsePercentValues(true);
        pieChart.setDescription("");
        pieChart.setDragDecelerationFrictionCoef(0.95f);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColorTransparent(true);
        pieChart.setTransparentCircleColor(Color.WHITE);
        pieChart.setTransparentCircleAlpha(110);
        pieChart.setHoleRadius(58f);
        pieChart.setTransparentCircleRadius(61f);
        pieChart.setDrawCenterText(true); // 中间文字
        pieChart.setRotationAngle(0);
        pieChart.setRotationEnabled(true);

        // The data is set before animateY so the animation has slices to draw.
        setData();

        pieChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);

        Legend l = pieChart.getLegend();
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);
    }

    private void setData() {
        String[] mParties = new String[]{getString(R.string.master), getString(R.string.not_master)};
        ArrayList<Entry> yVals1 = new ArrayList<>();
        // Index 0 is mastered and index 1 is not mastered; the labels and colors below follow the
        // same index order.
        yVals1.add(new Entry(masterCount, 0));
        yVals1.add(new Entry(noteCount - masterCount, 1));

        ArrayList<String> xVals = new ArrayList<>();

        // Runs exactly twice, so i % mParties.length is simply i.
        for (int i = 0; i < 2; i++) {
            xVals.add(mParties[i % mParties.length]);
        }

        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        ArrayList<Integer> colors = new ArrayList<>();

        // The colors apply by index, matching the color strings used for the same two figures in
        // changeDescription.
        colors.add(Color.parseColor("#31CE42"));
        colors.add(Color.parseColor("#FA6159"));

        dataSet.setColors(colors);

        PieData data = new PieData(xVals, dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(9f);
        data.setValueTextColor(Color.WHITE);
        pieChart.setData(data);

        // undo all highlights
        pieChart.highlightValues(null);

        // Forces a redraw, because setData also runs on refreshes and events after the first draw.
        pieChart.invalidate();
    }

    @Override
    public void onEvent(String event, Object... args) {
        if (event.equals("updateMasterSuccess")) {
            // args[0] is parsed through toString, so both Boolean.TRUE and the string "true" count
            // as mastered; any other value decrements.
            boolean isMaster = Boolean.valueOf(args[0].toString());
            if (isMaster) {
                masterCount++;
            } else {
                masterCount--;
            }

            // Only masterCount changes here; noteCount and the weekly figures stay as the last
            // load left them.
            changeDescription();
            setData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BaseApplication.getInstance().getKvo().removeObserver("updateMasterSuccess", this);
    }

    /**
     * The pattern has no fraction digits, so a slice value of 33.3f is shown as "33 %".
     */
    public class PercentFormatter implements ValueFormatter {
        protected DecimalFormat mFormat;

        public PercentFormatter() {
            mFormat = new DecimalFormat("###,###,##0");
        }

        @Override
        public String getFormattedValue(float value) {
            return mFormat.format(value) + " %";
        }
    }

    /**
     * Each holder stores itself as its row view's tag, which getView reads back.
     */
    private final class ViewHolder {
        TextView txtHeader;
        LinearLayout llytContent;
        TextView txtName;
        TextView txtNum;

        public ViewHolder(View view) {
            txtHeader = (TextView) view.findViewById(R.id.txtHeader);
            llytContent = (LinearLayout) view.findViewById(R.id.llytContent);
            txtName = (TextView) view.findViewById(R.id.txtName);
            txtNum = (TextView) view.findViewById(R.id.txtNum);
            view.setTag(this);
        }
    }

    /**
     * Holds a mixed list of ExamFrom and ExamTag; any item that is not an ExamFrom is cast to
     * ExamTag.
     */
    private class NoteAdapter extends BaseAdapter {
        private List<Object> list;
        private LayoutInflater inflater;

        public NoteAdapter(Context context, List<Object> list) {
            this.list = list;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Swaps in the new list reference rather than copying it, then redraws the rows.
         */
        public void reloadData(List<Object> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are inflated and given a holder only when there is no recycled view to reuse.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.comm_list_text_item, null);
                // the holder attaches itself to the view as its tag
                new ViewHolder(convertView);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            final Object item = list.get(position);
            // Re-shown on every bind because the row view may be a recycled one.
            holder.txtNum.setVisibility(View.VISIBLE);
            if (item instanceof ExamFrom) {
                ExamFrom examFrom = (ExamFrom) item;
                holder.txtName.setText(examFrom.getExamFromName());
                holder.txtHeader.setText(R.string.wrong_source_text);
                holder.txtNum.setText(String.valueOf(examFrom.getExamCount()));
            } else {
                ExamTag examTag = (ExamTag) item;
                holder.txtName.setText(examTag.getExamTagName());
                holder.txtHeader.setText(R.string.task_create_tag_txt);
                holder.txtNum.setText(String.valueOf(examTag.getExamCount()));
            }
            // The first row always shows a header: the source heading if it is an ExamFrom, the
            // tag heading otherwise. After that, a header appears only where a tag follows a
            // source. For [F1, F2, T1, T2], headers show at positions 0 and 2.
            if (position == 0) {
                holder.txtHeader.setVisibility(View.VISIBLE);
            } else {
                if (!(list.get(position) instanceof ExamFrom) && list.get(position - 1) instanceof ExamFrom) {
                    holder.txtHeader.setVisibility(View.VISIBLE);
                } else {
                    holder.txtHeader.setVisibility(View.GONE);
                }
            }

            holder.llytContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String id;
                    String name;
                    boolean isExamFrom;
                    if (item instanceof ExamFrom) {
                        ExamFrom examFrom = (ExamFrom) item;
                        id = examFrom.getExamFromId();
                        name = examFrom.getExamFromName();
                        isExamFrom = true;
                    } else {
                        ExamTag examTag = (ExamTag) item;
                        // The numeric tag id becomes a String, so both kinds send "id" as a String
                        // with isExamFrom telling them apart.
                        id = String.valueOf(examTag.getExamTagId());
                        name = examTag.getExamTagName();
                        isExamFrom = false;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("id", id);
                    bundle.putString("name", name);
                    bundle.putBoolean("isExamFrom", isExamFrom);
                    gotoActivity(NoteListActivity.class, bundle);
                }
            });

            return convertView;
        }
    }
}
