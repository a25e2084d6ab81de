/*
 * Starts GroupDetailActivity and SelectClassMemberActivity directly with the extras they read, and
 * checks what each shows and what its actions change on the server. classOf fetches the signed-in
 * user's classes from the server and turns the entry with a given code into the Clazz the detail
 * screen expects under "group". The owner test passes "isExecutor" and closes the class, while the
 * member test leaves the class. The picker test filters the members by name and checks the result
 * the screen finishes with.
 */
package cn.j0.task.classes;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.j0.task.R;
import cn.j0.task.dao.bean.clazz.Clazz;
import cn.j0.task.ui.activity.MainActivity;
import cn.j0.task.ui.activity.ZxingActivity;
import cn.j0.task.ui.activity.group.ClassFileActivity;
import cn.j0.task.ui.activity.group.GroupDetailActivity;
import cn.j0.task.ui.activity.group.SelectClassMemberActivity;

import static cn.j0.task.classes.ClassScreens.*;
import static cn.j0.task.testing.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** GroupDetailActivity and SelectClassMemberActivity, which nothing opens, started with their extras. */
@RunWith(RobolectricTestRunner.class)
public class GroupDetailScreensTest {

    @Before
    public void setUp() throws Exception {
        freshStart();
    }

    /** The user's class with the code, as the class list hands it on. */
    private static Clazz classOf(String uuid, String code) throws Exception {
        // The list comes from getclasses.json; each element of its "data" array is turned into a
        // Clazz, and the first one whose class code equals code is returned.
        for (Object o : JSON.parseObject(classesOf(uuid)).getJSONArray("data")) {
            Clazz clazz = Clazz.getClazzFromJsonObject((com.alibaba.fastjson.JSONObject) o);
            if (code.equals(clazz.getClassCode())) {
                return clazz;
            }
        }
        // An unknown code fails the test here, instead of starting the screen with no class.
        throw new AssertionError("no class " + code);
    }

    @Test
    public void ownerViewOfAClass() throws Exception {
        signInTeacher();
        // With "isExecutor" true the screen shows the owner's rows; the member test below leaves
        // the extra out.
        GroupDetailActivity detail = start(GroupDetailActivity.class, new Intent()
                .putExtra("group", classOf(TEACHER_UUID, "600102")).putExtra("isExecutor", true));
        String shown = texts(detail);
        // The class name and "@" plus its code must appear as consecutive lines of the shown text.
        assertTrue(shown, shown.contains("三年级二班数学\n@600102"));
        assertTrue(shown, shown.contains("点名") && shown.contains("评教") && shown.contains("一键导入") && shown.contains("解散班级"));

        click(detail, R.id.rlytQRCode);
        // The QR code row hands the whole Clazz on under "group", and the test checks it by class
        // code.
        assertEquals("600102", ((Clazz) next(detail, ZxingActivity.class).getIntent().getSerializableExtra("group")).getClassCode());
        click(detail, R.id.llytDoc);
        ClassFileActivity docs = next(detail, ClassFileActivity.class);
        assertEquals(13, docs.getIntent().getIntExtra("type", 0));

        click(detail, R.id.btnDeleteOrExitGroup);
        // The owner's button offers a choice first; 关闭班级 is picked from it, and confirmDialog then
        // presses the positive button of the confirmation.
        clickInDialog("关闭班级");
        confirmDialog();
        next(detail, MainActivity.class);
        // A closed class drops out of the default list but is still listed when the query asks for
        // status=0.
        assertFalse(classesOf(TEACHER_UUID).contains("600102"));
        assertTrue(server("/app/class/getclasses.json?status=0&uuid=" + TEACHER_UUID).contains("600102"));
    }

    @Test
    public void memberViewOfAClass() throws Exception {
        signInStudent();
        GroupDetailActivity detail = start(GroupDetailActivity.class, new Intent()
                .putExtra("group", classOf(STUDENT_UUID, "600101")));
        // A member sees neither the roll call row nor the import row.
        assertEquals(View.GONE, detail.findViewById(R.id.rlytRoll).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.rlytImport).getVisibility());
        assertTrue(texts(detail).contains("退出班级"));

        click(detail, R.id.btnDeleteOrExitGroup);
        confirmDialog();
        next(detail, MainActivity.class);
        assertFalse(classesOf(STUDENT_UUID).contains("600101"));
    }

    @Test
    public void pickAClassMemberToMention() throws Exception {
        signInTeacher();
        // The class id is passed as the string "101".
        final Activity select = start(SelectClassMemberActivity.class, new Intent().putExtra("classId", "101"));
        waitForText(select, "李小明");
        assertTrue(texts(select).contains("王老师"));

        ((EditText) select.findViewById(R.id.edtMemberName)).setText("李");
        idle(100);
        assertFalse(texts(select), texts(select).contains("王老师"));
        // A tap on the row's content finishes the picker with result code 9 and the chosen name
        // under "name".
        clickInRow(select, "李小明", R.id.rlytContent);
        assertTrue(select.isFinishing());
        assertEquals(9, shadowOf(select).getResultCode());
        assertEquals("李小明", shadowOf(select).getResultIntent().getStringExtra("name"));
    }
}
