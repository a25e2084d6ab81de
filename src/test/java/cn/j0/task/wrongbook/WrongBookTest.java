/*
 * Drives the wrong-answer book screens through AppDriver against the seeded server data, signed in
 * as the seeded student. Each test opens a screen in one of two ways: along the UI path (the
 * HomeActivity tile, the drawer, list clicks) or directly from an intent built the way the screens
 * expect it. It then waits for text that arrives asynchronously and asserts on the views' texts,
 * joined by newlines in view order. Tests that change server data (reasons, tags, votes, mastered)
 * reopen a screen afterwards, so the check sees what the server stored.
 */
package cn.j0.task.wrongbook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.j0.task.R;
import cn.j0.task.account.MainDrawerTest;
import cn.j0.task.api.UserApi;
import cn.j0.task.testing.AppDriver;
import cn.j0.task.ui.FragmentContainerActivity;
import cn.j0.task.ui.activity.HomeActivity;
import cn.j0.task.ui.activity.MainActivity;
import cn.j0.task.ui.activity.note.EditTagActivity;
import cn.j0.task.ui.activity.note.NoteListActivity;
import cn.j0.task.ui.activity.note.NoteSourceActivity;
import cn.j0.task.ui.activity.note.OtherAnswerActivity;
import cn.j0.task.ui.activity.note.WrongDetailActivity;
import cn.j0.task.ui.activity.task.WeiKeActivity;

import static cn.j0.task.wrongbook.Views.assertContains;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The student's wrong-answer book against the server stand-in (seed: stubs/server/seed.json,
 * "notebook"): 24 wrong questions of the student, 8 mastered, 2 added this week (1 mastered);
 * 3 from 课后作业, 21 from 同步练习册; tags 重点 and 易错.
 */
@RunWith(RobolectricTestRunner.class)
// a tall screen, so that the lists lay out all their rows
@Config(qualifiers = "w360dp-h1600dp")
public class WrongBookTest {

    @Before
    public void setUp() throws Exception {
        // The order matters: the sign-in happens on the freshly started app, so every test begins
        // as the seeded student.
        AppDriver.freshStart();
        AppDriver.signInStudent();
    }

    /** HomeActivity's tile opens the overview: counts, the mastered pie, sources and tags. */
    @Test
    public void overviewFromHomeTile() throws Exception {
        HomeActivity home = AppDriver.start(HomeActivity.class);
        AppDriver.clickText(home, "我的错题");
        Activity book = AppDriver.next(home, FragmentContainerActivity.class);
        // A source name only shows once the overview's data has reached its list, so texts read
        // after this include the counts, the sources and the tags.
        AppDriver.waitForText(book, "课后作业");

        String texts = AppDriver.texts(book);
        // There are 24 questions and 8 are mastered, so 24 - 8 = 16 are not mastered.
        assertContains(texts, "共有错题 24 道，未掌握 16 道");
        // Of the 2 questions added this week, 1 is mastered, leaving 1 not mastered.
        assertContains(texts, "本周新增错题 2 道，未掌握 1 道");
        PieData pie = ((PieChart) book.findViewById(R.id.pieChart)).getData();
        // Entry 0 is the mastered slice (8) and entry 1 the not-mastered slice (16); together they
        // make the 24 of the count line.
        assertEquals(8f, pie.getDataSet().getYVals().get(0).getVal(), 0f);
        assertEquals(16f, pie.getDataSet().getYVals().get(1).getVal(), 0f);
        ListView list = (ListView) book.findViewById(R.id.listView);
        // header + 2 sources + 2 tags
        assertEquals(5, list.getAdapter().getCount());
        // The source counts add up to the total (3 + 21 = 24); each tag is on one question.
        assertContains(texts, "错题来源\n课后作业\n3\n同步练习册\n21\n标签\n重点\n1\n易错\n1");
    }

    /** From MainActivity's drawer and its one statistics menu item, the reasons with their counts → one reason's questions. */
    @Test
    public void reasonStatisticsFromDrawerMenu() throws Exception {
        // Reaches MainActivity the way MainDrawerTest does, then opens the book from the drawer
        // item.
        MainActivity main = MainDrawerTest.fromReminder();
        MainDrawerTest.drawer(main, R.id.action_wrong_book);
        AppDriver.waitForText(main, "共有错题 24 道");
        // In this host the filter menu item is absent; only the statistics item is offered.
        assertEquals(null, AppDriver.menuItem(main, R.id.action_menu));

        shadowOf(main).clickMenuItem(R.id.action_statistics);
        NoteSourceActivity source = AppDriver.next(main, NoteSourceActivity.class);
        AppDriver.waitForText(source, "粗心大意(11题)");
        // The reasons are listed in this order with their counts; 粗心大意 is picked next because its
        // 11 questions give a row count to check.
        assertContains(AppDriver.texts(source), "概念不清(1题)\n审题错误(1题)\n计算错误(1题)\n粗心大意(11题)");

        AppDriver.clickText(source, "粗心大意(11题)");
        NoteListActivity list = AppDriver.next(source, NoteListActivity.class);
        // The list should hold exactly as many rows as the reason's label promised (11).
        Views.waitForRows((ListView) list.findViewById(R.id.listView), 11);
        assertContains(AppDriver.texts(list), "错误原因：粗心大意");
    }

    /**
     * A source's questions, 20 a page (the 21st comes when scrolled to the end); the filter
     * dialog keeps the not-mastered ones; marking one mastered flips its row and the overview's
     * counts.
     */
    @Test
    public void listPagesFiltersAndMasters() throws Exception {
        Activity book = openWrongBook();
        AppDriver.clickText(book, "同步练习册");
        NoteListActivity notes = AppDriver.next(book, NoteListActivity.class);
        ListView list = (ListView) notes.findViewById(R.id.listView);
        // The first page holds 20 of the 21 questions.
        Views.waitForRows(list, 20);
        // Selecting row 19, the last of the first page, reaches the list's end, which loads the
        // second page; 20 + 1 = 21.
        list.setSelection(19);
        Views.waitForRows(list, 21);

        shadowOf(notes).clickMenuItem(R.id.action_menu);
        Dialog filter = Views.shownDialog();
        Views.clickItem((AdapterView<?>) filter.findViewById(R.id.gvState), "未掌握");
        filter.findViewById(R.id.txtOK).performClick();
        // The filter leaves 14 of 21: 7 of the 8 mastered questions are in this source.
        Views.waitForRows(list, 14);
        list.setSelection(0);
        // Lets the rows lay out again after scrolling back, since masteredRows only counts the
        // children laid out now.
        AppDriver.idle(100);
        assertEquals(0, masteredRows(list));

        // Marking is a server round trip, so the test polls for the row's mark instead of
        // asserting at once.
        Views.clickText(list.getChildAt(0), "已掌握");
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return masteredRows(list) == 1;
            }
        });
        // The overview activity is still alive behind the list and shows the new count: 16 - 1 =
        // 15.
        assertContains(AppDriver.texts(book), "共有错题 24 道，未掌握 15 道");
    }

    /**
     * A question from its source's list: my answer, reasons, tags, solution and knowledge
     * point; new reasons from the dialog show here and in the list row.
     */
    @Test
    public void detailShowsAnswerAndSetsReasons() throws Exception {
        Activity book = openWrongBook();
        AppDriver.clickText(book, "课后作业");
        NoteListActivity notes = AppDriver.next(book, NoteListActivity.class);
        AppDriver.waitForText(notes, "错误原因：概念不清、计算错误");
        // This row is the question used later as detailIntent(201).
        AppDriver.clickText(notes, "错误原因：概念不清、计算错误");
        WrongDetailActivity detail = AppDriver.next(notes, WrongDetailActivity.class);
        AppDriver.waitForText(detail, "She go to school by bus.");

        String texts = AppDriver.texts(detail);
        assertContains(texts, "我的答案\nShe go to school by bus.\n错误原因：概念不清、计算错误");
        assertContains(texts, "标签\n编辑标签\n重点");
        assertContains(texts, "观看微课讲解");
        assertContains(texts, "知识点\n一般现在时");
        WebView solution = (WebView) detail.findViewById(R.id.webview);
        // The solution is loaded into the WebView as HTML data, so it is read from the shadow's
        // last loadData rather than from the view texts.
        assertContains(shadowOf(solution).getLastLoadData().data, "<h3>解析</h3>主语是第三人称单数, 动词要用 goes。");

        AppDriver.click(detail, R.id.txtMarkReason);
        Dialog reasons = Views.shownDialog();
        AdapterView<?> grid = (AdapterView<?>) reasons.findViewById(R.id.gvReason);
        // Clicking a selected reason deselects it: 计算错误 goes out and 审题错误 comes in, leaving
        // 概念不清、审题错误.
        Views.clickItem(grid, "计算错误");
        Views.clickItem(grid, "审题错误");
        reasons.findViewById(R.id.txtOK).performClick();
        AppDriver.waitForText(detail, "错误原因：概念不清、审题错误");
        // Gives the list activity behind the detail time to refresh its row before its texts are
        // read.
        AppDriver.idle(100);
        assertContains(AppDriver.texts(notes), "错误原因：概念不清、审题错误");

        // A fresh detail for the same question loads it from the server again, so this shows the
        // new reasons were saved and not only shown.
        WrongDetailActivity again = AppDriver.start(WrongDetailActivity.class, detailIntent(201));
        AppDriver.waitForText(again, "错误原因：概念不清、审题错误");
    }

    /** Editing the tags: move 易错 in, add a new tag; the detail shows the saved tags. */
    @Test
    public void editTagsAddsNewTag() throws Exception {
        // Called only for the navigation it performs; the detail is then opened directly by its
        // id.
        openWrongBook();
        WrongDetailActivity detail = AppDriver.start(WrongDetailActivity.class, detailIntent(201));
        AppDriver.waitForText(detail, "编辑标签");
        AppDriver.click(detail, R.id.txtEditTag);
        EditTagActivity edit = AppDriver.next(detail, EditTagActivity.class);
        // 重点 starts in the selected area; clicking 易错 moves it there from the unselected ones.
        assertContains(AppDriver.texts(edit.findViewById(R.id.flytSelected)), "重点");
        AppDriver.clickText(edit, "易错");
        AppDriver.type(edit, R.id.edtTagName, "时态");
        AppDriver.click(edit, R.id.txtAddTag);
        // Selected tags keep the order they were added: 重点, then 易错, then the new 时态.
        assertContains(AppDriver.texts(edit.findViewById(R.id.flytSelected)), "重点\n易错\n时态");

        // The menu item saves the tags, and the screen finishes only once saving is done, so the
        // test waits on isFinishing.
        shadowOf(edit).clickMenuItem(R.id.action_menu);
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return edit.isFinishing();
            }
        });
        assertContains(AppDriver.texts(detail.findViewById(R.id.flytTag)), "重点\n易错\n时态");

        Activity book = openWrongBook();
        // After the edit, 易错 is on two questions (1 + 1) and the new tag 时态 on one.
        assertContains(AppDriver.texts(book), "标签\n重点\n1\n易错\n2\n时态\n1");
    }

    /** The explanation micro-course opens the video player with the course's address. */
    @Test
    public void microCourseOpensPlayer() throws Exception {
        openWrongBook();
        WrongDetailActivity detail = AppDriver.start(WrongDetailActivity.class, detailIntent(201));
        AppDriver.waitForText(detail, "观看微课讲解");
        AppDriver.clickText(detail, "观看微课讲解");
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean holds() {
                // peekNextStartedActivity only looks, so the intent is still there for
                // getNextStartedActivity to take below.
                return shadowOf(detail).peekNextStartedActivity() != null;
            }
        });
        Intent player = shadowOf(detail).getNextStartedActivity();
        assertEquals(WeiKeActivity.class.getName(), player.getComponent().getClassName());
        // The player gets the course's address in the videoUrl extra; 201 appears in it as the
        // question's id.
        assertEquals("http://api.example/upload/course/201.mp4", player.getStringExtra("videoUrl"));
    }

    /** A new student's book is empty: the overview shows so instead of a chart. */
    @Test
    public void emptyBookOfNewStudent() throws Exception {
        AppDriver.Answer answer = new AppDriver.Answer();
        UserApi.getInstance().register("13800000099", "secret99", "新同学", 2, answer);
        // Blocks until the register callback answers, so the sign-in below finds the account; the
        // sign-in replaces the student from setUp.
        answer.get();
        AppDriver.signIn("13800000099", "secret99");

        HomeActivity home = AppDriver.start(HomeActivity.class);
        AppDriver.clickText(home, "我的错题");
        Activity book = AppDriver.next(home, FragmentContainerActivity.class);
        AppDriver.waitForText(book, "还没有错题");
        // With no questions the list is hidden rather than left empty.
        assertEquals(View.GONE, book.findViewById(R.id.listView).getVisibility());
    }

    /** A question that is not (or no longer) in the book: the server's message, no detail. */
    @Test
    public void missingQuestionShowsServerMessage() throws Exception {
        // Id 999 is not in the book; the server's message and its status code reach the toast.
        WrongDetailActivity detail = AppDriver.start(WrongDetailActivity.class, detailIntent(999));
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return "错题不存在(404)".equals(AppDriver.lastToast());
            }
        });
        Views.assertLacks(AppDriver.texts(detail), "编辑标签");
    }

    /** A blank tag name is refused on the screen; nothing is added. */
    @Test
    public void blankTagNameRefused() throws Exception {
        openWrongBook();
        // Reuses detailIntent and only redirects its component, so EditTagActivity gets the
        // itemExamId extra as the detail would pass it.
        EditTagActivity edit = AppDriver.start(EditTagActivity.class, detailIntent(203).setClass(RuntimeEnvironment.getApplication(), EditTagActivity.class));
        // Spaces only, so the name counts as blank and no tag is added.
        AppDriver.type(edit, R.id.edtTagName, "  ");
        AppDriver.click(edit, R.id.txtAddTag);
        assertEquals("请输入标签名", AppDriver.lastToast());
        // Question 203 has no tags, so the placeholder for an empty selection stays visible and
        // both tags remain unselected.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.txtNoSelected).getVisibility());
        assertContains(AppDriver.texts(edit.findViewById(R.id.flytNotSelected)), "重点\n易错");
    }

    /** A question nobody else answered: the screen says so. */
    @Test
    public void noClassmatesAnswers() throws Exception {
        OtherAnswerActivity answers = AppDriver.start(OtherAnswerActivity.class, answersIntent(9003));
        AppDriver.waitForText(answers, "暂无其他同学的答案");
        // Counts the rows of the list itself; the message above is not one of them.
        assertEquals(0, Views.rows((ListView) answers.findViewById(R.id.listView)));
    }

    /** WrongDetailActivity's intent, as NoteListActivity makes it. */
    private static Intent detailIntent(int itemExamId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WrongDetailActivity.class);
        // Must use the key "itemExamId" that WrongDetailActivity reads.
        intent.putExtra("itemExamId", itemExamId);
        return intent;
    }

    /** Classmates' answers with their votes; voting up and down changes the counts the server keeps. */
    @Test
    public void classmatesAnswersTakeVotes() throws Exception {
        OtherAnswerActivity answers = AppDriver.start(OtherAnswerActivity.class, answersIntent(9001));
        AppDriver.waitForText(answers, "王小刚");
        ListView list = (ListView) answers.findViewById(R.id.listView);
        assertVotes(list, "张小红", 1, 0);
        assertVotes(list, "王小刚", 0, 0);

        // An up vote on 王小刚 takes his up count from 0 to 1; the down vote below takes 张小红's down
        // count from 0 to 1.
        Views.row(list, "王小刚").findViewById(R.id.imgViewGood).performClick();
        waitForVotes(list, "王小刚", 1, 0);
        Views.row(list, "张小红").findViewById(R.id.imgViewBad).performClick();
        waitForVotes(list, "张小红", 1, 1);

        // Opening the screen again reloads the votes from the server, so the counts seen here are
        // the stored ones.
        OtherAnswerActivity again = AppDriver.start(OtherAnswerActivity.class, answersIntent(9001));
        AppDriver.waitForText(again, "王小刚");
        ListView reloaded = (ListView) again.findViewById(R.id.listView);
        assertVotes(reloaded, "张小红", 1, 1);
        assertVotes(reloaded, "王小刚", 1, 0);
    }

    private static Intent answersIntent(int examId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherAnswerActivity.class);
        // OtherAnswerActivity reads the question id under "examId", not "itemExamId".
        intent.putExtra("examId", examId);
        return intent;
    }

    private static void assertVotes(ListView list, String name, int up, int down) {
        View row = Views.row(list, name);
        // The row's name is in the assertion message, so a failure tells which row and which
        // count.
        assertEquals(name + " up", String.valueOf(up), ((TextView) row.findViewById(R.id.txtGoodCount)).getText().toString());
        assertEquals(name + " down", String.valueOf(down), ((TextView) row.findViewById(R.id.txtBadCount)).getText().toString());
    }

    /**
     * Performs the same check as assertVotes, but polls it, since the vote's server answer updates
     * the row later.
     */
    private static void waitForVotes(final ListView list, final String name, final int up, final int down) {
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean holds() {
                View row = Views.row(list, name);
                return String.valueOf(up).equals(((TextView) row.findViewById(R.id.txtGoodCount)).getText().toString())
                        && String.valueOf(down).equals(((TextView) row.findViewById(R.id.txtBadCount)).getText().toString());
            }
        });
    }

    /** Rows whose mastered mark shows. */
    private static int masteredRows(ListView list) {
        int count = 0;
        // Only the rows laid out now are counted, which is why the class asks for a tall screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View mark = list.getChildAt(i).findViewById(R.id.imgViewMaster);
            // A row without the mark view (null) counts as not mastered.
            if (mark != null && mark.getVisibility() == View.VISIBLE) {
                count++;
            }
        }
        return count;
    }

    /** The overview, reached the way HomeActivity's tile reaches it. */
    private static Activity openWrongBook() throws Exception {
        // Used by tests that need the overview open, or the navigation behind it, before they go
        // to another screen.
        HomeActivity home = AppDriver.start(HomeActivity.class);
        AppDriver.clickText(home, "我的错题");
        Activity book = AppDriver.next(home, FragmentContainerActivity.class);
        AppDriver.waitForText(book, "课后作业");
        return book;
    }
}
