package cn.j0.task.teacher;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import cn.j0.task.R;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.task.Task;
import cn.j0.task.testing.AppDriver;
import cn.j0.task.ui.FragmentContainerActivity;
import cn.j0.task.ui.activity.MyDocsActivity;
import cn.j0.task.ui.activity.SplashActivity;
import cn.j0.task.ui.activity.task.CreateTaskActivity;
import cn.j0.task.ui.activity.task.GroupTaskActivity;
import cn.j0.task.ui.activity.task.SelectReadActivity;
import cn.j0.task.ui.activity.task.SelectWordActivity;
import cn.j0.task.ui.activity.task.TaskContentActivity;
import cn.j0.task.ui.activity.task.TaskDetailActivity;
import cn.j0.task.ui.activity.word.CourseActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Assigning a task. The teacher's task list (TaskFragment, reached from the app's start for
 * a saved teacher) offers a word or read task in its "+" sheet; the class's task screen and the
 * scanner start it too. Seed: stubs/server/seed.json (class 101 "三年级二班英语", textbooks 601/602).
 */
@RunWith(RobolectricTestRunner.class)
public class CreateTaskTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.freshStart();
        AppDriver.signInTeacher();
    }

    /** The app's start reaches the task list; its "+" sheet opens the form for the chosen type. */
    static CreateTaskActivity openFromTaskList(String type) throws Exception {
        SplashActivity splash = AppDriver.start(SplashActivity.class);
        FragmentContainerActivity list = AppDriver.next(splash, FragmentContainerActivity.class);
        AppDriver.waitForText(list, "Unit 1 水果单词");
        AppDriver.click(list, R.id.img_create_new_task);
        AppDriver.clickInDialog(type);
        return AppDriver.next(list, CreateTaskActivity.class);
    }

    static void pickClass(CreateTaskActivity create) {
        AppDriver.click(create, R.id.rlytClass);
        AppDriver.waitForDialogText("三年级二班英语");
        AppDriver.clickInDialog("三年级二班英语");
    }

    /** Sends the form (its menu action) and waits until it closes. */
    static void send(final CreateTaskActivity create) {
        AppDriver.clickMenu(create, R.id.action_menu);
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return create.isFinishing();
            }
        });
    }

    /** Presses the positive button of the dialog shown last (the date and time pickers). */
    static void confirmLatestDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);
    }

    @Test
    public void assignWordTaskFromTaskList() throws Exception {
        SplashActivity splash = AppDriver.start(SplashActivity.class);
        FragmentContainerActivity list = AppDriver.next(splash, FragmentContainerActivity.class);
        AppDriver.waitForText(list, "Unit 1 水果单词");
        AppDriver.click(list, R.id.img_create_new_task);
        AppDriver.clickInDialog("单词作业");
        CreateTaskActivity create = AppDriver.next(list, CreateTaskActivity.class);
        pickClass(create);
        AppDriver.type(create, R.id.edtTitle, "动物单词复习");
        AppDriver.type(create, R.id.edtContent, "复习动物单词");

        AppDriver.click(create, R.id.rlytWords);
        CourseActivity books = AppDriver.next(create, CourseActivity.class);
        AppDriver.waitForText(books, "英语单词 三年级下册");
        AppDriver.clickText(books, "英语单词 三年级下册");
        SelectWordActivity words = AppDriver.next(books, SelectWordActivity.class);
        AppDriver.waitForText(words, "apple");
        AppDriver.type(words, R.id.edtSearch, "ap");
        AppDriver.idle(200);
        assertFalse(AppDriver.texts(words).contains("banana"));
        AppDriver.clickText(words, "apple");
        AppDriver.type(words, R.id.edtSearch, "");
        // another chapter: its words replace the list, the word chosen before stays chosen
        AppDriver.click(words, R.id.txtChapter);
        CourseActivity chapters = AppDriver.nextForResult(words, CourseActivity.class);
        AppDriver.clickText(chapters, "Unit 2 Animals");
        AppDriver.returnResult(chapters);
        AppDriver.waitForText(words, "bird");
        AppDriver.click(words, R.id.llytSelectAll);
        AppDriver.clickMenu(words, R.id.action_menu);
        assertTrue(words.isFinishing());
        AppDriver.waitForText(create, "5个单词");
        // the chosen words
        AppDriver.click(create, R.id.txtLookWords);
        TaskContentActivity chosen = AppDriver.next(create, TaskContentActivity.class);
        AppDriver.waitForText(chosen, "apple");
        assertTrue(AppDriver.texts(chosen), AppDriver.texts(chosen).contains("bird"));

        send(create);
        // the list reloads: the new task is the newest
        AppDriver.waitForText(list, "动物单词复习");
        // scrolled to its end, the list asks for its next page (there is none)
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.comm_recycler_view);
        rows.scrollBy(0, rows.getHeight());
        AppDriver.idle(300);
        // and reloads again for a second task (from scanned pages, as the scanner starts the form)
        CreateTaskActivity second = AppDriver.start(CreateTaskActivity.class, scannedPages("scan1.png"));
        pickClass(second);
        AppDriver.type(second, R.id.edtTitle, "练习册第14页");
        send(second);
        AppDriver.waitFor(() -> rows.getAdapter().getItemCount() == 7);
        rows.scrollToPosition(0);
        AppDriver.waitForText(list, "练习册第14页");
    }

    @Test
    public void assignReadTaskWithTextFromTextbook() throws Exception {
        final CreateTaskActivity create = openFromTaskList("朗读作业");
        pickClass(create);
        AppDriver.type(create, R.id.edtTitle, "朗读课文第三单元");
        AppDriver.click(create, R.id.rlytReadText);
        SelectReadActivity select = AppDriver.nextForResult(create, SelectReadActivity.class);
        AppDriver.click(select, R.id.btnCourse);
        CourseActivity books = AppDriver.nextForResult(select, CourseActivity.class);
        AppDriver.waitForText(books, "英语课文 三年级下册");
        AppDriver.clickText(books, "英语课文 三年级下册");
        CourseActivity texts = AppDriver.nextForResult(books, CourseActivity.class);
        AppDriver.waitForText(texts, "My Family");
        AppDriver.clickText(texts, "My Family");
        AppDriver.returnResult(texts);
        AppDriver.returnResult(books);
        AppDriver.waitForText(select, "My father is a doctor.");
        AppDriver.clickMenu(select, R.id.action_menu);
        AppDriver.returnResult(select);
        AppDriver.waitForText(create, "My Family");
        // the deadline: today, at the time the pickers offer
        AppDriver.click(create, R.id.rlytDeadline);
        confirmLatestDialog();
        confirmLatestDialog();
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        AppDriver.waitForText(create, today);

        send(create);
        // the new task's reading is the textbook's text
        Task task = TeacherScreens.task("1001");
        assertEquals("朗读课文第三单元", task.getTitle());
        assertEquals(Task.TaskType.TASKTYPE_CODE_READ, task.getTaskType().getCode());
        assertTrue(task.getFinishDatetime(), task.getFinishDatetime().startsWith(today));
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return "作业已布置".equals(AppDriver.lastToast());
            }
        });
    }

    /** From a class's task screen the class is fixed; a normal task takes documents. */
    @Test
    public void assignNormalTaskFromClassTasks() throws Exception {
        Intent intent = new Intent();
        intent.putExtra("group", TeacherScreens.clazz("101"));
        GroupTaskActivity tasks = AppDriver.start(GroupTaskActivity.class, intent);
        AppDriver.waitForText(tasks, "期中模拟试卷");
        AppDriver.clickMenu(tasks, R.id.action_menu);
        final CreateTaskActivity create = AppDriver.next(tasks, CreateTaskActivity.class);
        AppDriver.waitForText(create, "三年级二班英语");
        AppDriver.type(create, R.id.edtTitle, "预习第二课");
        AppDriver.type(create, R.id.edtContent, "读一读课堂练习");
        AppDriver.click(create, R.id.rlytDocs);
        MyDocsActivity docs = AppDriver.next(create, MyDocsActivity.class);
        AppDriver.waitForText(docs, "课堂练习.pdf");
        AppDriver.clickInRow(docs, "课堂练习.pdf", R.id.imgViewSelect);
        AppDriver.clickMenu(docs, R.id.action_menu);
        AppDriver.waitForText(create, "课堂练习.pdf");

        send(create);
        // the class's task list shows it first
        AppDriver.waitForText(tasks, "预习第二课");
        ListView list = (ListView) tasks.findViewById(R.id.listView);
        assertEquals("预习第二课", ((Task) list.getItemAtPosition(0)).getTitle());
    }

    /** The form as the scanner starts it, with the pages scanned. */
    static Intent scannedPages(String... names) throws Exception {
        ArrayList<String> pages = new ArrayList<String>();
        for (String name : names) {
            pages.add(TeacherScreens.pageFile(name));
        }
        return new Intent().putStringArrayListExtra("list", pages);
    }

    /** Scanned pages make a normal task; the pages go up to it as its comments, listed with those posted later. */
    @Test
    // tall enough to lay out all the comments
    @Config(qualifiers = "h1000dp")
    public void assignTaskFromScannedPages() throws Exception {
        final CreateTaskActivity create = AppDriver.start(CreateTaskActivity.class, scannedPages("scan1.png", "scan2.png"));
        AppDriver.waitForText(create, "2张扫描图片");
        pickClass(create);
        AppDriver.type(create, R.id.edtTitle, "练习册第14页");
        send(create);
        TaskDetailActivity detail = FollowTaskTest.openFromClassTasks("练习册第14页");
        comment(detail, "第3题不用做");
        comment(detail, "周五前交");
        detail = FollowTaskTest.openFromClassTasks("练习册第14页");
        AppDriver.waitForText(detail, "周五前交");
        String texts = AppDriver.texts(detail);
        assertTrue(texts, texts.contains("第3题不用做"));
        // the two pages and the two comments, each under the teacher's name
        assertEquals(texts, 4, texts.split("王老师", -1).length - 1);
    }

    /** Sends a comment from the detail's field with the Enter key; it is listed once sent. */
    static void comment(TaskDetailActivity detail, String text) {
        final EditText field = (EditText) detail.findViewById(R.id.edtNewComment);
        field.setText(text);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AppDriver.waitFor(() -> field.getText().length() == 0);
        AppDriver.waitForText(detail, text);
    }

    @Test
    public void noClassChosen() throws Exception {
        CreateTaskActivity create = openFromTaskList("朗读作业");
        AppDriver.type(create, R.id.edtTitle, "朗读");
        AppDriver.clickMenu(create, R.id.action_menu);
        assertEquals("请选择班级", AppDriver.lastToast());
        assertFalse(create.isFinishing());
    }

    @Test
    public void emptyTitle() throws Exception {
        CreateTaskActivity create = openFromTaskList("朗读作业");
        pickClass(create);
        AppDriver.type(create, R.id.edtTitle, "  ");
        AppDriver.clickMenu(create, R.id.action_menu);
        assertEquals("请输入作业标题", AppDriver.lastToast());
        assertFalse(create.isFinishing());
    }

    /** Four words are too few: the word screen does not close, and the form does not send. */
    @Test
    public void fewerThanFiveWords() throws Exception {
        CreateTaskActivity create = openFromTaskList("单词作业");
        pickClass(create);
        AppDriver.type(create, R.id.edtTitle, "水果");
        AppDriver.click(create, R.id.rlytWords);
        CourseActivity books = AppDriver.next(create, CourseActivity.class);
        AppDriver.waitForText(books, "英语单词 三年级下册");
        AppDriver.clickText(books, "英语单词 三年级下册");
        SelectWordActivity words = AppDriver.next(books, SelectWordActivity.class);
        AppDriver.click(words, R.id.txtChapter);
        CourseActivity chapters = AppDriver.nextForResult(words, CourseActivity.class);
        AppDriver.clickText(chapters, "Unit 1 Fruit");
        AppDriver.returnResult(chapters);
        AppDriver.waitForText(words, "banana");
        AppDriver.click(words, R.id.llytSelectAll);
        AppDriver.clickMenu(words, R.id.action_menu);
        assertEquals("请至少选择5个单词", AppDriver.lastToast());
        assertFalse(words.isFinishing());

        AppDriver.clickMenu(create, R.id.action_menu);
        assertEquals("请至少选择5个单词", AppDriver.lastToast());
        assertFalse(create.isFinishing());
    }

    /** The server refuses (the class was closed meanwhile): its message shows, the form stays. */
    @Test
    public void closedClassRefused() throws Exception {
        Intent intent = new Intent();
        intent.putExtra("group", TeacherScreens.clazz("102"));
        final CreateTaskActivity create = AppDriver.start(CreateTaskActivity.class, intent);
        AppDriver.type(create, R.id.edtTitle, "口算练习");
        TeacherScreens.call(new TeacherScreens.ApiCall() {
            public void run(String uuid, FastJsonCallback callback) {
                GroupApi.getInstance().closeGroup("102", 0, uuid, callback);
            }
        });
        AppDriver.clickMenu(create, R.id.action_menu);
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return String.valueOf(AppDriver.lastToast()).contains("班级不存在");
            }
        });
        assertFalse(create.isFinishing());
    }
}
