/*
 * Checks that SelectRecipientsActivity reports its choice through the application's KVO event
 * MsgSelectClassUserSuccess. An observer registered around each test keeps the list the event
 * carries, and the tests compare it with what was ticked on screen.
 */
package cn.j0.task.messages;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.dao.bean.Student;
import cn.j0.task.ui.activity.message.SelectRecipientsActivity;
import cn.j0.task.utils.KVO;

import static cn.j0.task.testing.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Choosing recipients. No screen of the app starts SelectRecipientsActivity (no
 * screen has a compose control), so it is started directly. Seed: the teacher's class 三年级二班英语
 * has the student 李小明, 三年级二班数学 has no members.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectRecipientsTest {

    /**
     * Null until the event arrives; the refusal test relies on it staying null.
     */
    private List<?> chosen;

    private final KVO.Observer observer = new KVO.Observer() {
        @Override
        public void onEvent(String event, Object... args) {
            chosen = (List<?>) args[0];
        }
    };

    @Before
    public void setUp() throws Exception {
        freshStart();
        BaseApplication.getInstance().getKvo().registerObserver("MsgSelectClassUserSuccess", observer);
    }

    /**
     * Removes the same observer instance, so it does not keep receiving events after its test.
     */
    @After
    public void tearDown() {
        BaseApplication.getInstance().getKvo().removeObserver("MsgSelectClassUserSuccess", observer);
    }

    @Test
    public void choosingAClassTakesItsStudents() throws Exception {
        signInTeacher();
        SelectRecipientsActivity select = start(SelectRecipientsActivity.class);
        waitForText(select, "三年级二班英语");
        waitForText(select, "李小明");

        // Ticking a class also ticks its student, so both rows show the select mark.
        clickRow(select, "三年级二班英语");
        assertEquals(View.VISIBLE, rowWithText(select, "三年级二班英语").findViewById(R.id.imgViewSelect).getVisibility());
        assertEquals(View.VISIBLE, rowWithText(select, "李小明").findViewById(R.id.imgViewSelect).getVisibility());

        // Done sends one event whose list holds the class's one seeded student with its seeded
        // uuid, and then finishes the activity.
        clickMenu(select, R.id.action_menu);
        assertEquals(1, chosen.size());
        assertEquals("李小明", ((Student) chosen.get(0)).getNickName());
        assertEquals("3f6c1a0e9b2d4c7a8e5f01234567b002", ((Student) chosen.get(0)).getStudentUuid());
        assertTrue(select.isFinishing());
    }

    @Test
    public void finishingWithNobodyChosenIsRefused() throws Exception {
        signInTeacher();
        SelectRecipientsActivity select = start(SelectRecipientsActivity.class);
        waitForText(select, "三年级二班数学");

        // With nothing ticked, done only shows a toast.
        clickMenu(select, R.id.action_menu);
        assertEquals("请选择收件人", lastToast());

        // a class without students counts for nobody
        clickRow(select, "三年级二班数学");
        clickMenu(select, R.id.action_menu);
        // A ticked class without members gives its own toast, sends no event and leaves the
        // activity open.
        assertEquals("该班级还没有成员", lastToast());
        assertNull(chosen);
        assertFalse(select.isFinishing());
    }
}
