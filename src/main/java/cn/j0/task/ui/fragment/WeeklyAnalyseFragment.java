/*
 * Shows one week's exam statistics passed in as the "statData" and "weeklyId" arguments. A header
 * pie chart splits the week's total into right and wrong answers, a footer stacked bar chart shows
 * right and wrong per day, and list rows show the same split per knowledge point. Tapping a row
 * opens KnowledgeDetailActivity with that knowledge point and the week id. With no statData
 * nothing is built; with no exams done the pie chart is swapped for a notice.
 */
package cn.j0.task.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.dao.bean.weekly.DailyExamStat;
import cn.j0.task.dao.bean.weekly.KnowledgePointStat;
import cn.j0.task.dao.bean.weekly.StatData;
import cn.j0.task.ui.BaseAdapter;
import cn.j0.task.ui.BaseFragment;
import cn.j0.task.ui.ViewHolder;
import cn.j0.task.ui.activity.weekly.KnowledgeDetailActivity;
import cn.j0.task.utils.DateUtil;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.fragment_weekly_analyse)
public class WeeklyAnalyseFragment extends BaseFragment {

    @ViewInject(R.id.listView)
    private ListView listView;

    private PieChart pieChart;
    /**
     * Read once from the arguments; the chart setup and the pie formatter read it later.
     */
    private StatData statData;
    private BarChart barChart;
    /**
     * Two labels, index 0 for right and 1 for wrong, used for the pie slices and the bar stack
     * labels in that order.
     */
    private String[] mParties;
    private int weeklyId;

    @Override
    protected void initViewOnce(View rootView) {
        statData = getArguments().getParcelable("statData");
        weeklyId = getArguments().getInt("weeklyId");
        mParties = new String[]{getString(R.string.weekly_exam_right), getString(R.string.weekly_exam_wrong)};
        if (statData != null) {

            //添加header
            View headView = View.inflate(getActivity(), R.layout.headview_weekly_analyse, null);
            pieChart = (PieChart) headView.findViewById(R.id.pieChart);
            // With zero exams done, initPieChart and therefore setData never run, and the pie
            // chart stays hidden.
            if (statData.getDoExamCount() == 0) {//如果是未做答
                headView.findViewById(R.id.txtRight).setVisibility(View.GONE);
                pieChart.setVisibility(View.GONE);
                headView.findViewById(R.id.txtNoExam).setVisibility(View.VISIBLE);
            } else {
                initPieChart();
            }
            listView.addHeaderView(headView);

            //添加footer
            View footView = View.inflate(getActivity(), R.layout.footview_weekly_analyse, null);
            barChart = (BarChart) footView.findViewById(R.id.barChart);
            initBarChart();
            listView.addFooterView(footView);
            //加载数据
            if (statData.getKnowledgePointStats() != null
                    && !statData.getKnowledgePointStats().isEmpty()) {
                listView.setAdapter(new BaseAdapter<KnowledgePointStat>(getActivity(), statData.getKnowledgePointStats(), R.layout.list_weekly_knowledgepointstat_item) {

                    @Override
                    public void convert(ViewHolder holder, KnowledgePointStat item) {
                        holder.setText(R.id.txtName, item.getSysCategoryName());
                        // Right count is done minus wrong, e.g. 7 done with 2 wrong shows 5 and 2.
                        holder.setText(R.id.txtRightCount, String.valueOf(item.getDoExamCount() - item.getErrorExamCount()));
                        holder.setText(R.id.txtWrongCount, String.valueOf(item.getErrorExamCount()));
                    }
                });
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // header and footer clicks have no matching item
                        if (position < 1 || position > statData.getKnowledgePointStats().size()) {
                            return;
                        }
                        // The header occupies position 0, so list index is position minus one;
                        // with three stats, positions 1 to 3 map to indices 0 to 2 and the footer
                        // sits at 4.
                        KnowledgePointStat knowledgePointStat = statData.getKnowledgePointStats().get(position - 1);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("knowledgePointStat", knowledgePointStat);
                        bundle.putInt("weeklyId", weeklyId);
                        gotoActivity(KnowledgeDetailActivity.class, bundle);
                    }
                });
            } else {
                headView.findViewById(R.id.txtKnowledge).setVisibility(View.GONE);
                // A ListView shows its header and footer only once an adapter is set, even an
                // empty one.
                listView.setAdapter(null);
            }
        }
    }

    @Override
    protected void initViewAlways(View rootView) {

    }

    private void initPieChart() {
        // Slice values reach the formatter as percentages; PercentFormatter turns them back into
        // counts.
        pieChart.setUsePercentValues(true);
        pieChart.setDescription("");

        pieChart.setDragDecelerationFrictionCoef(0.95f);

        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColorTransparent(true);

        pieChart.setTransparentCircleColor(Color.WHITE);
        pieChart.setTransparentCircleAlpha(110);

        pieChart.setHoleRadius(58f);
        pieChart.setTransparentCircleRadius(61f);

        pieChart.setDrawCenterText(true);

        pieChart.setRotationAngle(0);
        // enable rotation of the chart by touch
        pieChart.setRotationEnabled(true);

        pieChart.setCenterText(getString(R.string.weekly_this_weekly));

        setData();

        pieChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);


        Legend l = pieChart.getLegend();
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);

    }

    private void initBarChart() {
        barChart.setDescription("");


        barChart.setMaxVisibleValueCount(60);

        // scaling can now only be done on x- and y-axis separately
        barChart.setPinchZoom(false);


        barChart.setDrawGridBackground(false);
        barChart.setDrawBarShadow(false);

        barChart.setDrawValueAboveBar(false);

        YAxis yLabels = barChart.getAxisLeft();
        yLabels.setValueFormatter(new YlabelValueFormatter());
        barChart.getAxisRight().setEnabled(false);

        XAxis xLabels = barChart.getXAxis();
        xLabels.setPosition(XAxis.XAxisPosition.TOP);

        // Overwrites each daily date in place with "周" plus the Chinese numeral of its weekday, so
        // statData keeps only the label afterwards and this must run only once per list.
        List<DailyExamStat> list = statData.getDailyExamStats();
        for (DailyExamStat dailyExamStat : list) {
            String date = dailyExamStat.getDate();
            dailyExamStat.setDate("周"+ DateUtil.number2chinese(DateUtil.dayForWeek(date)));
        }
        ArrayList<String> xVals = new ArrayList<>();
        //设置横坐标
        for (int i = 0; i < list.size(); i++) {
            xVals.add(list.get(i).getDate());
        }

        ArrayList<BarEntry> yVals1 = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            DailyExamStat dailyExamStat = list.get(i);
            // Each bar stacks right then wrong answers for the day, e.g. 5 done with 2 wrong gives
            // [3, 2]; order matches getColors and mParties.
            yVals1.add(new BarEntry(new float[]{dailyExamStat.getDoExamCount() - dailyExamStat.getErrorExamCount(), dailyExamStat.getErrorExamCount()},
                    i));
        }

        BarDataSet set1;
        set1 = new BarDataSet(yVals1, getString(R.string.weekly_this_day));
        set1.setColors(getColors());
        set1.setStackLabels(mParties);
        ArrayList<BarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);

        BarData data = new BarData(xVals, dataSets);
        data.setValueFormatter(new MyValueFormatter());
        data.setValueTextColor(Color.WHITE);
        data.setValueTextSize(9f);

        barChart.setData(data);

        Legend l = barChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_RIGHT);
        l.setFormSize(8f);
        l.setFormToTextSpace(4f);
        l.setXEntrySpace(6f);

    }

    private class MyValueFormatter implements ValueFormatter {

        private DecimalFormat mFormat;

        public MyValueFormatter() {
            mFormat = new DecimalFormat("###,###,###,##0.0");
        }

        @Override
        public String getFormattedValue(float value) {
            // Truncates to an int and hides zero, so an empty stack segment shows no label; 3.7
            // would print "3".
            if ((int) value == 0) {
                return "";
            } else {
                return String.valueOf((int) value);
            }
        }
    }

    private class YlabelValueFormatter implements ValueFormatter {

        private DecimalFormat mFormat;

        public YlabelValueFormatter() {
            mFormat = new DecimalFormat("###,###,###,##0.0");
        }

        @Override
        public String getFormattedValue(float value) {
            // Keeps only whole-number axis labels: 3.0 prints as "3", while 2.5 prints nothing,
            // avoiding fractional tick labels on a count axis.
            if (String.valueOf(value).endsWith(".0")) {
                return String.valueOf((int) value);
            } else {
                return "";
            }
        }

    }

    private void setData() {

        ArrayList<Entry> yVals1 = new ArrayList<>();

        // Slice 0 is right answers (done minus wrong), slice 1 is wrong answers.
        yVals1.add(new Entry((float) (statData.getDoExamCount() - statData.getErrorExamCount()), 0));
        yVals1.add(new Entry((float) statData.getErrorExamCount(), 1));

        ArrayList<String> xVals = new ArrayList<>();

        for (int i = 0; i < 2; i++)
            xVals.add(mParties[i % mParties.length]);

        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        ArrayList<Integer> colors = new ArrayList<Integer>();

        // Same two colors as getColors, in the same right/wrong order, so both charts color the
        // categories alike.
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
        pieChart.invalidate();
    }

    public class PercentFormatter implements ValueFormatter {

        protected DecimalFormat mFormat;

        public PercentFormatter() {
            mFormat = new DecimalFormat("###,###,##0.0");
        }

        @Override
        public String getFormattedValue(float value) {
            // Converts a slice percentage back to a count: 8 done with 2 wrong gives right at 75%,
            // and 75 / 100 × 8 rounds to 6.
            return String.valueOf(Math.round((value / 100) * statData.getDoExamCount()));
        }
    }

    /**
     * Two colors, one per stacked value in each BarEntry, index 0 for right and 1 for wrong.
     */
    private int[] getColors() {

        // have as many colors as stack-values per entry
        int[] colors = new int[2];

        colors[0] = Color.parseColor("#31CE42");
        colors[1] = Color.parseColor("#FA6159");
        return colors;
    }
}
