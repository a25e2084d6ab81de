package cn.j0.task.testing;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.UserApi;
import cn.j0.task.dao.bean.User;
import cn.j0.task.session.Session;
import cn.j0.task.utils.AppUtil;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app's real screens in tests: starts them, waits for the app's own callbacks by idling
 * the main looper, clicks and types into the real views. The seeded users are in
 * stubs/server/seed.json.
 */
public final class AppDriver {

    public static final String TEACHER = "13800000001";
    public static final String TEACHER_PASSWORD = "teacher123";
    public static final String STUDENT = "13800000002";
    public static final String STUDENT_PASSWORD = "student123";

    public interface Condition {
        boolean holds();
    }

    private AppDriver() {
    }

    /** Starts the server stand-in if needed, restores its seed and forgets any saved user. */
    public static void freshStart() throws Exception {
        ServerRule.ensureStarted();
        ServerRule.reset();
        User saved = Session.getInstance().getCurrentUser();
        if (saved != null) {
            Session.getInstance().deleteUser(saved);
        }
    }

    /** Logs in through the app's UserApi and saves the user the way LoginUtil does. */
    public static User signIn(String loginName, String password) throws Exception {
        final JSONObject[] answer = new JSONObject[1];
        UserApi.getInstance().login("", loginName, password, new FastJsonCallback(null) {
            @Override
            public void success(JSONObject jsonObject) {
                answer[0] = jsonObject;
            }
        });
        waitFor(new Condition() {
            public boolean holds() {
                return answer[0] != null;
            }
        });
        User user = User.userFormJSONObject(answer[0]);
        Session.getInstance().saveUser(user);
        if (Session.getInstance().getMainMenuList() == null) {
            Session.getInstance().setMainMenuList(AppUtil.getOriginalMainMenuList(user.isTeacher()));
        }
        return user;
    }

    public static User signInTeacher() throws Exception {
        return signIn(TEACHER, TEACHER_PASSWORD);
    }

    public static User signInStudent() throws Exception {
        return signIn(STUDENT, STUDENT_PASSWORD);
    }

    public static <T extends Activity> T start(Class<T> cls) {
        return start(cls, null);
    }

    /** Creates, starts and resumes the activity with the intent (may be null), then idles. */
    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = (intent == null ? Robolectric.buildActivity(cls) : Robolectric.buildActivity(cls, intent)).setup().get();
        idle(300);
        return activity;
    }

    /** The activity `from` started last, started in turn (null when it started none). */
    public static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return start(cls, intent);
    }

    /** Like next, but fails when nothing was started or something else was. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        Activity activity = next(from);
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), activity);
        if (!expected.isInstance(activity)) {
            fail("started " + activity.getClass().getName() + ", expected " + expected.getName());
        }
        return expected.cast(activity);
    }

    /** Lets the main looper run for about the given real time (network answers arrive meanwhile). */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Idles until the condition holds; fails after 10 s. */
    public static void waitFor(Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met within 10 s");
            }
            idle(50);
        }
    }

    /** Idles until the activity shows the text; fails after 10 s. */
    public static void waitForText(final Activity activity, final String text) {
        long end = System.currentTimeMillis() + 10000;
        while (findText(activity, text) == null) {
            if (System.currentTimeMillis() > end) {
                fail("\"" + text + "\" not shown within 10 s; shown:" + texts(activity));
            }
            idle(50);
        }
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        idle(100);
    }

    public static void clickText(Activity activity, String text) {
        View view = findText(activity, text);
        assertNotNull("no view showing \"" + text + "\"", view);
        while (view != null && !view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle(100);
    }

    public static void type(Activity activity, int id, String text) {
        EditText edit = (EditText) activity.findViewById(id);
        assertNotNull("no field " + id, edit);
        edit.setText(text);
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The visible texts of the activity's window, one a line. */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out, null);
        return out.toString();
    }

    public static View findText(Activity activity, String text) {
        return collect(activity.getWindow().getDecorView(), new StringBuilder(), text);
    }

    private static View collect(View view, StringBuilder out, String wanted) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                out.append('\n').append(text);
                if (wanted != null && text.toString().contains(wanted)) {
                    return view;
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = collect(group.getChildAt(i), out, wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
