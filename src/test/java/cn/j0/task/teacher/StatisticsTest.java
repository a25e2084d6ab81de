package cn.j0.task.teacher;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.j0.task.R;
import cn.j0.task.testing.AppDriver;
import cn.j0.task.ui.activity.read.ReadResultStatisticsActivity;
import cn.j0.task.ui.activity.read.ReadStatisticsActivity;
import cn.j0.task.ui.activity.task.AdminReplyActivity;
import cn.j0.task.ui.activity.word.WordStatisticsActivity;
import cn.j0.task.ui.activity.word.WrongWordDetailActivity;

import static org.junit.Assert.assertTrue;

/**
 * The statistics screens (nothing in the app opens them; they take the task as extra
 * "task"), computed from what the student handed in: task 205's word test (seeded: dog wrong
 * twice, fish once) and task 204's reading (TeacherScreens.studentReads: "doctor" read badly).
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.freshStart();
    }

    @Test
    public void wrongWordsAndWhoGotThemWrong() throws Exception {
        AppDriver.signInTeacher();
        WordStatisticsActivity stats = AppDriver.start(WordStatisticsActivity.class,
                new Intent().putExtra("task", TeacherScreens.task("205")));
        AppDriver.waitForText(stats, "dog");
        String texts = AppDriver.texts(stats);
        assertTrue(texts, texts.indexOf("dog") < texts.indexOf("fish"));
        assertTrue(texts, !texts.contains("cat"));
        AppDriver.clickRow(stats, "dog");
        WrongWordDetailActivity detail = AppDriver.next(stats, WrongWordDetailActivity.class);
        AppDriver.waitForText(detail, "李小明");
        assertTrue(AppDriver.texts(detail), AppDriver.texts(detail).contains("2"));
    }

    /** The reading ranking, the most missed words, one student's reading and its scores. */
    @Test
    public void readingRankingMissedWordsAndScores() throws Exception {
        TeacherScreens.studentReads();
        AppDriver.signInTeacher();
        ReadResultStatisticsActivity stats = AppDriver.start(ReadResultStatisticsActivity.class,
                new Intent().putExtra("task", TeacherScreens.task("204")));
        AppDriver.waitForText(stats, "李小明");
        assertTrue(AppDriver.texts(stats), AppDriver.texts(stats).contains("76"));
        ((ViewPager) stats.findViewById(R.id.viewPager)).setCurrentItem(1);
        AppDriver.waitForText(stats, "doctor");
        assertTrue(AppDriver.texts(stats), AppDriver.texts(stats).contains("1.2"));

        ((ViewPager) stats.findViewById(R.id.viewPager)).setCurrentItem(0);
        AppDriver.idle(200);
        AppDriver.clickRow(stats, "李小明");
        AdminReplyActivity reply = AppDriver.next(stats, AdminReplyActivity.class);
        AppDriver.waitForText(reply, "My father is a doctor.");

        ReadStatisticsActivity scores = AppDriver.start(ReadStatisticsActivity.class, new Intent()
                .putExtra("machineScore", 76).putExtra("readContent", "This is my family. My father is a doctor."));
        AppDriver.waitForText(scores, "My father is a doctor.");
        assertTrue(AppDriver.texts(scores), AppDriver.texts(scores).contains("76"));
    }

    /** The teacher turns the phone on the reading statistics, then opens the second tab: the missed words load. */
    @Test
    public void rotatedReadingStatisticsStillShowMissedWords() throws Exception {
        TeacherScreens.studentReads();
        AppDriver.signInTeacher();
        ReadResultStatisticsActivity stats = Robolectric.buildActivity(ReadResultStatisticsActivity.class,
                new Intent().putExtra("task", TeacherScreens.task("204"))).setup().recreate().get();
        AppDriver.waitForText(stats, "李小明");
        ((ViewPager) stats.findViewById(R.id.viewPager)).setCurrentItem(1);
        AppDriver.waitForText(stats, "doctor");
    }
}
