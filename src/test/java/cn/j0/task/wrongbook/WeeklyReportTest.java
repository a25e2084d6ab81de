package cn.j0.task.wrongbook;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.PieData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.j0.task.R;
import cn.j0.task.account.MainDrawerTest;
import cn.j0.task.dao.bean.weekly.Weekly;
import cn.j0.task.testing.AppDriver;
import cn.j0.task.ui.activity.CommonWebViewActivity;
import cn.j0.task.ui.activity.MainActivity;
import cn.j0.task.ui.activity.note.InfoImageActivity;
import cn.j0.task.ui.activity.weekly.KnowledgeDetailActivity;
import cn.j0.task.ui.activity.weekly.TopicDetailActivity;
import cn.j0.task.ui.activity.weekly.WeeklyDetailActivity;

import static cn.j0.task.wrongbook.Views.assertContains;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The student's weekly reports against the server stand-in (seed: stubs/server/seed.json,
 * "weeklies"): 三月第一周周报 and 三月第二周周报; the second has 5 exercises (2 wrong) under two
 * nodes, on three knowledge points, and two topics.
 */
@RunWith(RobolectricTestRunner.class)
// a tall screen, so that the lists lay out all their rows
@Config(qualifiers = "w360dp-h1600dp")
public class WeeklyReportTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.freshStart();
        AppDriver.signInStudent();
    }

    /**
     * MainActivity's drawer shows the reports, newest first, under its own title; the menu's
     * search narrows them, and a search with no match empties the list.
     */
    @Test
    public void browseAndSearchFromDrawer() throws Exception {
        MainActivity main = openWeeklies();
        ListView list = weeklyList(main);
        assertEquals(2, Views.rows(list));
        assertContains(AppDriver.texts(list), "三月第二周周报\nMar 14th,2016一Mar 20th,2016\n三月第一周周报");

        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        SearchView search = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.action_search));
        search.setQuery("第一周", true);
        Views.waitForRows(list, 1);
        assertContains(AppDriver.texts(list), "三月第一周周报");
        search.setQuery("第九周", true);
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return !refresh.isRefreshing();
            }
        });
        AppDriver.idle(100);
        assertEquals(0, list.getChildCount());
        assertEquals("周报", toolbar.getTitle());
    }

    /**
     * A report's analysis: the right/wrong pie, a bar a day, the knowledge points → one
     * point's questions; an image stem opens the image, an HTML one the web view.
     */
    @Test
    public void analysisAndKnowledgePointQuestions() throws Exception {
        WeeklyDetailActivity detail = openReport(openWeeklies(), "三月第二周周报");
        PieData pie = ((PieChart) detail.findViewById(R.id.pieChart)).getData();
        assertEquals(3f, pie.getDataSet().getYVals().get(0).getVal(), 0f);
        assertEquals(2f, pie.getDataSet().getYVals().get(1).getVal(), 0f);
        BarData bars = ((BarChart) detail.findViewById(R.id.barChart)).getData();
        assertEquals("[周一, 周二, 周三, 周四, 周五, 周六, 周日]", bars.getXVals().toString());
        assertContains(AppDriver.texts(detail), "一般现在时\n1\n1\n名词复数\n1\n1\n介词\n1\n0");

        Views.clickItem(pageList(detail, 0), "名词复数");
        KnowledgeDetailActivity questions = AppDriver.next(detail, KnowledgeDetailActivity.class);
        final ListView list = (ListView) questions.findViewById(R.id.listView);
        Views.waitForRows(list, 2);
        AppDriver.idle(100);

        list.getChildAt(0).findViewById(R.id.llytExamItem).performClick();
        Intent image = shadowOf(questions).getNextStartedActivity();
        assertEquals(InfoImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("http://api.example/upload/notes/exam_202.png", image.getStringExtra("imageUrl"));
        list.getChildAt(1).findViewById(R.id.llytExamItem).performClick();
        Intent html = shadowOf(questions).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), html.getComponent().getClassName());
        assertEquals("<p>two ___ (box)</p>", html.getStringExtra("data"));
    }

    /** A report's topics → a topic's content from the server. */
    @Test
    public void topicDetail() throws Exception {
        WeeklyDetailActivity detail = openReport(openWeeklies(), "三月第二周周报");
        Views.clickText(detail.findViewById(R.id.weeklyDetailTab), "知识点");
        AppDriver.waitForText(detail, "名词复数专题");
        Views.clickItem(pageList(detail, 1), "一般现在时专题");
        final TopicDetailActivity topic = AppDriver.next(detail, TopicDetailActivity.class);
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return shadowOf((WebView) topic.findViewById(R.id.webView)).getLastLoadData() != null;
            }
        });
        assertContains(shadowOf((WebView) topic.findViewById(R.id.webView)).getLastLoadData().data, "主语是第三人称单数时, 动词加 s 或 es。");
        assertContains(AppDriver.texts(topic), "一般现在时专题");
        assertEquals(View.GONE, topic.findViewById(R.id.txtNoData).getVisibility());
    }

    /** A report's exercises, grouped under their nodes. */
    @Test
    public void exercisesGroupedByNode() throws Exception {
        WeeklyDetailActivity detail = openReport(openWeeklies(), "三月第二周周报");
        Views.clickText(detail.findViewById(R.id.weeklyDetailTab), "练习");
        AppDriver.waitForText(detail, "二、填空题");
        ListView list = pageList(detail, 2);
        assertEquals(5, Views.rows(list));
        String texts = AppDriver.texts(list);
        // the exercise list names type 1 课堂 and type 2 作业
        assertContains(texts, "一、单项选择\n1\n课堂\n2\n课堂\n二、填空题\n3\n作业\n4\n作业\n5\n作业");
    }

    /** A week without exercises: no pie and no knowledge points, but a (flat) bar for every day. */
    @Test
    public void weekWithoutExercises() throws Exception {
        WeeklyDetailActivity detail = openReport(openWeeklies(), "三月第一周周报");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.txtNoExam).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.pieChart).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.txtKnowledge).getVisibility());
        assertEquals(7, ((BarChart) detail.findViewById(R.id.barChart)).getData().getXVals().size());
    }

    /** A report the server does not know: its message, no pages. */
    @Test
    public void unknownReportShowsServerMessage() throws Exception {
        Weekly weekly = new Weekly();
        weekly.setWeeklyId(999);
        weekly.setWeeklyTitle("旧周报");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeeklyDetailActivity.class);
        intent.putExtra("weekly", weekly);
        WeeklyDetailActivity detail = AppDriver.start(WeeklyDetailActivity.class, intent);
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return "周报不存在(404)".equals(AppDriver.lastToast());
            }
        });
        assertEquals(null, ((ViewPager) detail.findViewById(R.id.viewPager)).getAdapter());
    }

    /** The weekly reports, opened from MainActivity's drawer the way a student opens them. */
    private static MainActivity openWeeklies() throws Exception {
        MainActivity main = MainDrawerTest.fromReminder();
        MainDrawerTest.drawer(main, R.id.action_weekly);
        AppDriver.waitForText(main, "三月第一周周报");
        return main;
    }

    /** The list of the weekly fragment (MainActivity holds other lists too). */
    private static ListView weeklyList(MainActivity main) {
        View weekly = main.getSupportFragmentManager().findFragmentByTag("WeeklyFragment").getView();
        return (ListView) weekly.findViewById(R.id.listView);
    }

    /** The list of the report's page (0 analysis, 1 topics, 2 exercises). */
    private static ListView pageList(WeeklyDetailActivity detail, int page) {
        ViewPager pager = (ViewPager) detail.findViewById(R.id.viewPager);
        Fragment fragment = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page);
        return (ListView) fragment.getView().findViewById(R.id.listView);
    }

    private static WeeklyDetailActivity openReport(MainActivity main, String title) throws Exception {
        Views.clickItem(weeklyList(main), title);
        WeeklyDetailActivity detail = AppDriver.next(main, WeeklyDetailActivity.class);
        final ViewPager pager = (ViewPager) detail.findViewById(R.id.viewPager);
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return pager.getAdapter() != null;
            }
        });
        AppDriver.idle(200);
        return detail;
    }
}
