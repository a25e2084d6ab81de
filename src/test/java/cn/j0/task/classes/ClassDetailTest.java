/*
 * Exercises a class's detail grid for teachers and students. It covers the rows each role sees,
 * the screens those rows open and the class id they pass, the share chooser, the QR code, and
 * quitting, dismissing or closing a class. Screens are reached through ClassScreens helpers such
 * as openTeachersClass and openMyClasses and driven with AppDriver's click, wait and text helpers.
 * Results are checked on screen and against the server's answers through server() and classesOf().
 */
package cn.j0.task.classes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.j0.task.R;
import cn.j0.task.dao.bean.clazz.Clazz;
import cn.j0.task.ui.activity.MainActivity;
import cn.j0.task.ui.activity.ZxingActivity;
import cn.j0.task.ui.activity.group.ClassDetailActivity;
import cn.j0.task.ui.activity.group.ClassXclassActivity;
import cn.j0.task.ui.activity.group.UnusedClassActivity;
import cn.j0.task.ui.activity.rollandeval.CallTheRollActivity;
import cn.j0.task.ui.activity.rollandeval.EvalActivity;

import static cn.j0.task.classes.ClassScreens.*;
import static cn.j0.task.testing.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A class's grid, sharing its invitation and QR code, quitting, dismissing, closing. */
@RunWith(RobolectricTestRunner.class)
public class ClassDetailTest {

    @Before
    public void setUp() throws Exception {
        freshStart();
    }

    @Test
    public void teacherOpensAClassGrid() throws Exception {
        ClassDetailActivity detail = openTeachersClass("三年级二班英语");
        String shown = texts(detail);
        // The expected string lists the title and every row, one per line in order, so a missing,
        // extra or reordered row in that run fails the check.
        assertTrue(shown, shown.contains("三年级二班英语\n作业\n课堂\n班级文档\n班级微课\n学生\n点名\n评价表\n班级二维码\n导入学生\n分享\n删除班级"));

        clickRow(detail, "课堂");
        Activity records = next(detail, ClassXclassActivity.class);
        // The records screen receives the whole Clazz as the "group" extra, while roll call and
        // evaluation get only the id string; the internal id is 101, whereas users see the class
        // code 600101.
        assertEquals("101", ((Clazz) records.getIntent().getSerializableExtra("group")).getClassId());
        clickRow(detail, "点名");
        assertEquals("101", next(detail, CallTheRollActivity.class).getIntent().getStringExtra("classId"));
        clickRow(detail, "评价表");
        assertEquals("101", next(detail, EvalActivity.class).getIntent().getStringExtra("classId"));
    }

    @Test
    public void studentWithOneClassSeesItsGridAtOnce() throws Exception {
        signInStudent();
        MainActivity main = openMyClasses();
        // A student with one class sees its grid directly in MainActivity; waiting for the quit
        // row ensures the grid has loaded.
        waitForText(main, "退出班级");
        String shown = texts(main);
        assertTrue(shown, shown.contains("作业\n课堂\n班级文档\n班级微课\n分享\n退出班级"));
        // Teacher-only rows such as roll call (点名) are absent for a student.
        assertFalse(shown, shown.contains("点名"));
    }

    @Test
    public void teacherSharesTheInvitation() throws Exception {
        ClassDetailActivity detail = openTeachersClass("三年级二班英语");
        clickRow(detail, "分享");
        // Share goes through a chooser; the actual share intent is its EXTRA_INTENT, whose text
        // must carry the class name, the class code and the join link.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("三年级二班英语"));
        assertTrue(text, text.contains("班级号：600101"));
        assertTrue(text, text.contains("http://www.classinvite.example/join/600101"));
    }

    @Test
    public void theQrCodeHoldsTheJoinLink() throws Exception {
        ClassDetailActivity detail = openTeachersClass("三年级二班英语");
        clickRow(detail, "班级二维码");
        ZxingActivity qr = next(detail, ZxingActivity.class);
        assertTrue(texts(qr), texts(qr).contains("三年级二班英语\n班级号：600101"));
        // The QR image is read back from the ImageView, copied into an ARGB pixel array and
        // decoded with ZXing, so the check is on the encoded content rather than on pixels.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.imgViewQRCode)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals("http://www.classinvite.example/join/600101", text);
    }

    @Test
    public void studentQuitsHisClass() throws Exception {
        signInStudent();
        MainActivity main = openMyClasses();
        waitForText(main, "退出班级");
        clickRow(main, "退出班级");
        // After the quit is confirmed the app starts MainActivity again, which next() collects.
        confirmDialog();
        MainActivity again = next(main, MainActivity.class);
        assertFalse(classesOf(STUDENT_UUID).contains("600101"));
        ((android.support.design.widget.NavigationView) again.findViewById(R.id.navigationView)).getMenu()
                .performIdentifierAction(R.id.action_group, 0);
        // Reopening the classes item from the drawer and idling lets the list reload without the
        // quit row; the server's class info no longer names the student.
        idle(1000);
        assertFalse(texts(again), texts(again).contains("退出班级"));
        assertFalse(server("/app/task/getclassinfo.html?class_id=101&uuid=" + TEACHER_UUID).contains(STUDENT_UUID));
    }

    @Test
    public void teacherDismissesAClass() throws Exception {
        ClassDetailActivity detail = openTeachersClass("三年级二班数学");
        clickRow(detail, "删除班级");
        // The delete row offers a choice; dismissing removes this class from the teacher's list
        // and leaves the other class untouched.
        clickInDialog("解散班级");
        confirmDialog();
        next(detail, MainActivity.class);
        assertTrue(detail.isFinishing());
        String classes = classesOf(TEACHER_UUID);
        assertFalse(classes, classes.contains("600102"));
        assertTrue(classes, classes.contains("600101"));
    }

    @Test
    public void teacherClosesAClass() throws Exception {
        ClassDetailActivity detail = openTeachersClass("三年级二班数学");
        clickRow(detail, "删除班级");
        clickInDialog("关闭班级");
        confirmDialog();
        next(detail, MainActivity.class);
        // Closing differs from dismissing: the class leaves the active list but is listed on the
        // closed-classes screen.
        assertFalse(classesOf(TEACHER_UUID).contains("600102"));
        UnusedClassActivity closed = start(UnusedClassActivity.class);
        waitForText(closed, "三年级二班数学");
    }
}
