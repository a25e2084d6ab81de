package cn.j0.task.records;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import cn.j0.task.R;
import cn.j0.task.account.MainDrawerTest;
import cn.j0.task.dao.bean.clazz.Clazz;
import cn.j0.task.ui.activity.MainActivity;
import cn.j0.task.ui.activity.group.ClassXclassActivity;

import static cn.j0.task.testing.AppDriver.*;
import static org.junit.Assert.*;

/** Browse the classroom records of a class (paged by the server) and of one day. */
@RunWith(RobolectricTestRunner.class)
public class XClassRecordsTest {

    @Before
    public void setUp() throws Exception {
        freshStart();
    }

    /**
     * The drawer's 课堂记录 shows the records of the teacher's first class under its name; its one
     * menu item, 筛选, picks another class.
     */
    @Test
    public void teacherBrowsesTheRecordsOfAClassFromTheDrawer() throws Exception {
        signInTeacher();
        MainActivity main = MainDrawerTest.fromReminder();
        MainDrawerTest.drawer(main, R.id.action_xclass);
        waitForText(main, "Unit 1 Hello");
        assertNotNull(findText(main, "Unit 2 Colors"));
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        assertEquals("三年级二班英语", toolbar.getTitle());
        for (int i = 0; i < toolbar.getMenu().size(); i++) {
            MenuItem item = toolbar.getMenu().getItem(i);
            assertEquals(item.getTitle().toString(), item.getItemId() == R.id.action_filter, item.isVisible());
        }
        clickMenu(main, R.id.action_filter);
        clickInDialog("三年级二班数学");
        idle(300);
        assertEquals("三年级二班数学", toolbar.getTitle());
        assertNull(findText(main, "Unit 1 Hello"));
    }

    /** The schedule hands ClassXclassActivity a date: only that day's records are listed. */
    @Test
    public void recordsOfADay() throws Exception {
        signInTeacher();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassXclassActivity.class);
        intent.putExtra("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        ClassXclassActivity screen = start(ClassXclassActivity.class, intent);
        waitForText(screen, "Unit 2 Colors");
        assertNull(findText(screen, "Unit 1 Hello"));
    }

    /** A class the user is not in: the server refuses and the screen says so. */
    @Test
    public void recordsOfAClassTheStudentIsNotIn() throws Exception {
        signInStudent();
        ClassXclassActivity screen = start(ClassXclassActivity.class, classIntent("102", "三年级二班数学"));
        waitFor(new Condition() {
            public boolean holds() {
                return lastToast() != null && lastToast().contains("你不在这个班级里");
            }
        });
        assertNull(findText(screen, "Unit 1 Hello"));
    }

    /** ClassXclassActivity as the class screen starts it, with the class under "group". */
    static Intent classIntent(String classId, String className) {
        JSONObject json = new JSONObject();
        json.put("classId", classId);
        json.put("className", className);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassXclassActivity.class);
        intent.putExtra("group", Clazz.getClazzFromJsonObject(json));
        return intent;
    }
}
