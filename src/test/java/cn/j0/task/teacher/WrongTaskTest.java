package cn.j0.task.teacher;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.j0.task.dao.bean.task.Task;
import cn.j0.task.testing.AppDriver;
import cn.j0.task.ui.activity.note.WrongTaskActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Picking one of the class's tasks with questions (the scanned workbook and exam-paper
 * tasks, RWLX_004) in WrongTaskActivity (extra classId; nothing in the app opens it yet). The
 * screen answers result 9 with the task.
 */
@RunWith(RobolectricTestRunner.class)
public class WrongTaskTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.freshStart();
        AppDriver.signInTeacher();
    }

    @Test
    public void pickTaskWithQuestions() throws Exception {
        WrongTaskActivity wrong = AppDriver.start(WrongTaskActivity.class, new Intent().putExtra("classId", "101"));
        AppDriver.waitForText(wrong, "完成练习册第12、13页，扫描后提交。");
        String texts = AppDriver.texts(wrong);
        assertTrue(texts, texts.contains("认真完成试卷，注意书写。"));
        assertFalse(texts, texts.contains("大声朗读课文，注意发音。"));
        AppDriver.clickRow(wrong, "认真完成试卷，注意书写。");
        assertTrue(wrong.isFinishing());
        assertEquals(9, shadowOf(wrong).getResultCode());
        assertEquals("期中模拟试卷", ((Task) shadowOf(wrong).getResultIntent().getSerializableExtra("task")).getTitle());
    }

    /** A class without such tasks shows the empty label. */
    @Test
    public void noTaskWithQuestions() throws Exception {
        WrongTaskActivity wrong = AppDriver.start(WrongTaskActivity.class, new Intent().putExtra("classId", "102"));
        AppDriver.waitForText(wrong, "暂无");
    }
}
