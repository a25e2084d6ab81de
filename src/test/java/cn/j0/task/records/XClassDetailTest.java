/*
 * Robolectric tests that drive the classroom-record detail screen as a user would and check what
 * the server's answers put on it: the timeline, playing the micro-course, opening writing images,
 * answer statistics, collecting, deleting, sharing for points and click-mark statistics. Most
 * tests reach the screen through openRecord, which opens class 101's record list and taps the
 * record; one test reaches it from the home tile instead. The sharing test pairs chooser, which
 * waits for and takes the chooser intent the screen started, with pick, which answers through the
 * chooser's result sender. Changes are checked by starting the screen again with the same intent,
 * so the check reflects what the server kept.
 */
package cn.j0.task.records;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Parcel;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import cn.j0.task.R;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.PointHistory;
import cn.j0.task.dao.bean.xclass.Dot;
import cn.j0.task.dao.bean.xclass.TimeLine;
import cn.j0.task.session.Session;
import cn.j0.task.ui.FragmentContainerActivity;
import cn.j0.task.ui.activity.HomeActivity;
import cn.j0.task.ui.activity.PointHistoryActivity;
import cn.j0.task.ui.activity.group.ClassXclassActivity;
import cn.j0.task.ui.activity.note.InfoImageActivity;
import cn.j0.task.ui.activity.task.WeiKeActivity;
import cn.j0.task.ui.activity.xclass.AnswerStatisticsActivity;
import cn.j0.task.ui.activity.xclass.DotActivity;
import cn.j0.task.ui.activity.xclass.DotDetailActivity;
import cn.j0.task.ui.activity.xclass.NineGridlayout;
import cn.j0.task.ui.activity.xclass.XClassDetailActivity;

import static cn.j0.task.testing.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * A record's timeline, collecting, deleting entries, sharing, click-mark statistics.
 * The screen is tall enough for every row of the timeline to be laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class XClassDetailTest {

    /**
     * Prefix of every file URL of the record; the player and image viewer get it joined to a file
     * name, so "601.mp4" arrives as this prefix followed by "601.mp4".
     */
    private static final String XCLASS_FILES = "http://api.example/upload/xclass/";

    @Before
    public void setUp() throws Exception {
        freshStart();
        // ShadowMediaPlayer needs media info for each data source it prepares; this provider
        // answers every source with a 5000 ms duration and no preparation delay, which is why the
        // video view shows and the error text stays hidden.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(5000, 0);
            }
        });
    }

    /** The class screen lists the records; a row opens its timeline. */
    private XClassDetailActivity openRecord() throws Exception {
        // Class 101 travels under "group" as the class screen passes it.
        ClassXclassActivity records = start(ClassXclassActivity.class, XClassRecordsTest.classIntent("101", "三年级二班英语"));
        waitForText(records, "Unit 1 Hello");
        clickRow(records, "Unit 1 Hello");
        XClassDetailActivity detail = next(records, XClassDetailActivity.class);
        // This entry's text appearing means the timeline has loaded.
        waitForText(detail, "朗读课文第一段");
        return detail;
    }

    /** The timeline; the recorded micro-course plays, writing images open. */
    @Test
    public void timelinePlaysTheMicroCourseAndOpensWritingImages() throws Exception {
        signInTeacher();
        XClassDetailActivity detail = openRecord();
        // The class name, subject, teacher, late list, a student and entry titles must all be on
        // the timeline.
        for (String shown : new String[]{"三年级二班英语", "英语", "王老师", "迟到名单", "张小红", "抢答", "下课"}) {
            assertNotNull(shown + " not shown", findText(detail, shown));
        }

        clickInRow(detail, "录制微课", R.id.imgViewCover);
        WeiKeActivity player = next(detail, WeiKeActivity.class);
        assertEquals(XCLASS_FILES + "601.mp4", player.getIntent().getStringExtra("videoUrl"));
        assertEquals(View.VISIBLE, player.findViewById(R.id.videoView).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.txtVideoError).getVisibility());

        // The writing images of an entry sit in its NineGridlayout, one child per image; child 1
        // is the second image, so the viewer must get w2.png.
        NineGridlayout grid = (NineGridlayout) rowWithText(detail, "手动保存第1屏的板书").findViewById(R.id.nineGridlayout);
        assertEquals(2, grid.getChildCount());
        grid.getChildAt(1).performClick();
        InfoImageActivity image = next(detail, InfoImageActivity.class);
        assertEquals(XCLASS_FILES + "w2.png", image.getIntent().getStringExtra("imageUrl"));
    }

    /** The answer distribution of an in-class question. */
    @Test
    public void answerStatisticsOfAQuestion() throws Exception {
        signInTeacher();
        XClassDetailActivity detail = openRecord();
        clickInRow(detail, "开始测验", R.id.txtAnswerStatistics);
        // Peeking leaves the intent queued, so next can still take it below.
        Intent intent = shadowOf(detail).peekNextStartedActivity();
        // the question (with those who collected it) travels in the intent as on a device
        Parcel parcel = Parcel.obtain();
        // Writing the intent into a Parcel serializes every extra, so a question or collector list
        // that cannot be parcelled fails here, as it would when crossing processes on a device.
        intent.writeToParcel(parcel, 0);
        parcel.recycle();
        AnswerStatisticsActivity stats = next(detail, AnswerStatisticsActivity.class);
        waitForText(stats, "李小明");
        // Each answer option is shown as its letter and, on the next line, the students who chose
        // it.
        assertTrue(texts(stats).contains("B\n李小明"));
        assertTrue(texts(stats).contains("C\n张小红"));
        assertEquals(View.GONE, stats.findViewById(R.id.txtNoData).getVisibility());
    }

    /** A student collects the micro-course of a record opened from the home tile. */
    @Test
    public void studentCollectsAMicroCourse() throws Exception {
        signInStudent();
        HomeActivity home = start(HomeActivity.class);
        // A student reaches the records through the home tile and picks the class in the menu's
        // dialog.
        clickRow(home, "课堂");
        FragmentContainerActivity records = next(home, FragmentContainerActivity.class);
        clickMenu(records, R.id.action_menu);
        clickInDialog("三年级二班英语");
        waitForText(records, "Unit 1 Hello");
        clickRow(records, "Unit 1 Hello");
        XClassDetailActivity detail = next(records, XClassDetailActivity.class);
        waitForText(detail, "录制微课");
        clickInRow(detail, "录制微课", R.id.llytCollect);
        // The collect label turns to 已收藏 only after the server accepted.
        waitForText(detail, "已收藏");

        // the server now lists the student among the micro-course's favUsers
        XClassDetailActivity again = start(XClassDetailActivity.class, detail.getIntent());
        waitForText(again, "录制微课");
        assertNotNull(findText(again, "已收藏"));
    }

    /** In edit mode the teacher deletes a timeline entry; it stays gone. */
    @Test
    public void teacherDeletesATimelineEntry() throws Exception {
        signInTeacher();
        final XClassDetailActivity detail = openRecord();
        // The menu action puts the timeline into edit mode, where each row shows its delete icon.
        clickMenu(detail, R.id.action_menu);
        clickInRow(detail, "课堂作业", R.id.imgViewDel);
        clickInDialog("确定");
        // Deletion goes through the server, so the row vanishes only after the reply is handled.
        waitFor(new Condition() {
            public boolean holds() {
                return findText(detail, "朗读课文第一段") == null;
            }
        });
        XClassDetailActivity again = start(XClassDetailActivity.class, detail.getIntent());
        waitForText(again, "录制微课");
        assertNull(findText(again, "朗读课文第一段"));
    }

    /** A student's delete is refused: only the class's teacher may delete; the entry stays. */
    @Test
    public void studentCannotDeleteAnEntry() throws Exception {
        signInStudent();
        XClassDetailActivity detail = openRecord();
        clickMenu(detail, R.id.action_menu);
        clickInRow(detail, "课堂作业", R.id.imgViewDel);
        clickInDialog("确定");
        waitFor(new Condition() {
            public boolean holds() {
                // lastToast is null until a toast has shown, hence the null check.
                return lastToast() != null && lastToast().contains("只有上课的老师能删除");
            }
        });
        assertNotNull(findText(detail, "朗读课文第一段"));
    }

    /** Sharing asks the server for the link, hands it to the share chooser; the first pick earns points, a second none. */
    @Test
    public void teacherSharesARecord() throws Exception {
        signInTeacher();
        final XClassDetailActivity detail = openRecord();
        clickInRow(detail, "上课", R.id.llytShareClass);
        Intent chooser = chooser(detail);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.share-host.example/share/xclass/201"));

        // The first share of this record earns 2 points.
        pick(detail, chooser);
        waitFor(new Condition() {
            public boolean holds() {
                return "分享成功,获得2积分!".equals(lastToast());
            }
        });
        // chooser took the first intent, so a second tap must start a new chooser.
        clickInRow(detail, "上课", R.id.llytShareClass);
        pick(detail, chooser(detail));
        waitFor(new Condition() {
            public boolean holds() {
                return "分享成功!".equals(lastToast());
            }
        });
        // the history gains one share award today, the newest
        PointHistoryActivity history = start(PointHistoryActivity.class);
        waitForText(history, "分享课堂记录");
        ListAdapter rows = ((ListView) history.findViewById(R.id.listView)).getAdapter();
        // Award times start with the date in yyyy-MM-dd form, so a prefix match selects today's
        // rows.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        int awards = 0;
        // Exactly one award today proves the second share earned nothing.
        for (int i = 0; i < rows.getCount(); i++) {
            PointHistory row = (PointHistory) rows.getItem(i);
            if (row != null && "分享课堂记录".equals(row.getMemo()) && row.getCreateDatetime().startsWith(today)) {
                awards++;
            }
        }
        assertEquals(1, awards);
        // The list is newest first, so row 0 must be this award.
        assertEquals("分享课堂记录", ((PointHistory) rows.getItem(0)).getMemo());
    }

    /**
     * The share link is fetched from the server before the chooser starts, so this waits;
     * getNextStartedActivity then takes the intent off the queue, so a later call waits for a new
     * one.
     */
    private static Intent chooser(final XClassDetailActivity detail) {
        waitFor(new Condition() {
            public boolean holds() {
                return shadowOf(detail).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(detail).getNextStartedActivity();
    }

    /** The user picks an app in the chooser, which tells the app picked through the sender it was given. */
    private static void pick(XClassDetailActivity detail, Intent chooser) throws Exception {
        // Sending EXTRA_CHOSEN_COMPONENT through the chooser's result sender tells the app which
        // app was picked, as the system chooser does.
        IntentSender sender = chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
        sender.sendIntent(detail, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT,
                new ComponentName("com.example.chat", "com.example.chat.ShareActivity")), null, null);
        // Lets the app report the share to the server and show its toast.
        idle(100);
    }

    /** The click marks of a record, per student, and one student's times. */
    @Test
    public void clickMarkStatistics() throws Exception {
        signInTeacher();
        Answer answer = new Answer();
        // Record 201 of class 101 is fetched directly, and the response read through answer is
        // turned into the click marks that DotActivity shows.
        GroupApi.getInstance().getXClassDetail("101", 201, Session.getInstance().getCurrentUser().getUuid(), answer);
        ArrayList<Dot> dots = TimeLine.dotsFromJsonObject(answer.get());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DotActivity.class);
        // DotActivity reads the marks as a parcelable list under "dotList".
        intent.putParcelableArrayListExtra("dotList", dots);
        DotActivity dotScreen = start(DotActivity.class, intent);
        View row = rowWithText(dotScreen, "李小明");
        assertNotNull(findText(dotScreen, "张小红"));
        // 李小明 has two click marks.
        assertEquals("2", ((android.widget.TextView) row.findViewById(R.id.txtWrongCount)).getText().toString());

        clickRow(dotScreen, "李小明");
        DotDetailActivity times = next(dotScreen, DotDetailActivity.class);
        // Times show as minutes'seconds" without padding: 400 s is 6'40", 420 s is 7'0"; 7'30" is
        // absent, matching the count of 2.
        assertNotNull(findText(times, "6'40\""));
        assertNotNull(findText(times, "7'0\""));
        assertNull(findText(times, "7'30\""));
    }
}
