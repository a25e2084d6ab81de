package cn.j0.task.classes;

import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import cn.j0.task.R;
import cn.j0.task.testing.ServerRule;
import cn.j0.task.ui.activity.MainActivity;
import cn.j0.task.ui.activity.group.ClassDetailActivity;

import static cn.j0.task.testing.AppDriver.clickRow;
import static cn.j0.task.testing.AppDriver.idle;
import static cn.j0.task.testing.AppDriver.next;
import static cn.j0.task.testing.AppDriver.signInTeacher;
import static cn.j0.task.testing.AppDriver.start;
import static cn.j0.task.testing.AppDriver.waitForText;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Steps the class tests share: the way into "my classes", the input dialogs, the server's state. */
final class ClassScreens {

    static final String TEACHER_UUID = "3f6c1a0e9b2d4c7a8e5f01234567a001";
    static final String STUDENT_UUID = "3f6c1a0e9b2d4c7a8e5f01234567b002";

    private ClassScreens() {
    }

    /** MainActivity with "我的班级" chosen in its drawer. */
    static MainActivity openMyClasses() {
        MainActivity main = start(MainActivity.class);
        NavigationView nav = (NavigationView) main.findViewById(R.id.navigationView);
        nav.getMenu().performIdentifierAction(R.id.action_group, 0);
        idle(300);
        return main;
    }

    /** The teacher signed in and his class opened from his list of classes. */
    static ClassDetailActivity openTeachersClass(String name) throws Exception {
        signInTeacher();
        MainActivity main = openMyClasses();
        waitForText(main, name);
        clickRow(main, name);
        ClassDetailActivity detail = next(main, ClassDetailActivity.class);
        waitForText(detail, "作业");
        return detail;
    }

    /** Types into a material EditText (com.rey.material.widget.EditText, a frame around its input). */
    static void typeIn(android.app.Activity activity, int id, String text) {
        com.rey.material.widget.EditText edit = (com.rey.material.widget.EditText) activity.findViewById(id);
        assertNotNull("no field " + id, edit);
        edit.setText(text);
    }

    /** Pulls the list that shows the text down far enough to refresh it (a finger drag on its SwipeRefreshLayout). */
    static void pullToRefresh(android.app.Activity activity, String shownText) {
        android.view.View view = cn.j0.task.testing.AppDriver.findText(activity, shownText);
        assertNotNull("nothing shows \"" + shownText + "\"", view);
        while (!(view instanceof android.support.v4.widget.SwipeRefreshLayout)) {
            view = (android.view.View) view.getParent();
        }
        long t = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, x, 10 + i * 80, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP, x, 810, 0));
        // the spinner's view animation ends (and calls the refresh listener) only as frames are drawn
        finishAnimations(view);
        idle(300);
    }

    /** Runs the view animations under the view to their end, as drawing frames would. */
    static void finishAnimations(android.view.View view) {
        android.view.animation.Animation animation = view.getAnimation();
        if (animation != null) {
            long now = android.view.animation.AnimationUtils.currentAnimationTimeMillis();
            android.view.animation.Transformation transformation = new android.view.animation.Transformation();
            animation.getTransformation(now, transformation);
            animation.getTransformation(now + animation.getStartOffset() + animation.getDuration() + 1000, transformation);
            try {
                java.lang.reflect.Method end = android.view.View.class.getDeclaredMethod("onAnimationEnd");
                end.setAccessible(true);
                end.invoke(view);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                finishAnimations(group.getChildAt(i));
            }
        }
    }

    /** Types the text into the latest input dialog and presses its positive button. */
    static void answerInputDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no input dialog shown", dialog instanceof MaterialDialog && dialog.isShowing());
        EditText input = ((MaterialDialog) dialog).getInputEditText();
        assertNotNull("the dialog has no input", input);
        input.setText(text);
        ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
        idle(300);
    }

    /** Presses the positive button of the latest dialog (a confirmation). */
    static void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no confirmation shown", dialog instanceof MaterialDialog && dialog.isShowing());
        ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
        idle(300);
    }

    /** GET on the server stand-in (as another device would call it); the answer's text. */
    static String server(String pathAndQuery) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(ServerRule.localUrl() + pathAndQuery).openConnection();
        InputStream in = connection.getInputStream();
        Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A");
        String text = scanner.hasNext() ? scanner.next() : "";
        in.close();
        return text;
    }

    /** The user's open classes as the server lists them. */
    static String classesOf(String uuid) throws Exception {
        return server("/app/class/getclasses.json?uuid=" + uuid);
    }
}
