package cn.j0.task.testing;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import static org.junit.Assert.assertTrue;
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

    /** The callback for an API call the test makes itself; get() waits for the server's answer. */
    public static class Answer extends FastJsonCallback {
        private JSONObject answer;
        private Throwable failure;

        public Answer() {
            super(null);
        }

        @Override
        public void success(JSONObject jsonObject) {
            answer = jsonObject;
        }

        @Override
        public void error(Throwable t) {
            failure = t;
        }

        /** Idles until the answer has come (fails when the request failed or none comes within 10 s). */
        public JSONObject get() {
            waitFor(new Condition() {
                public boolean holds() {
                    return answer != null || failure != null;
                }
            });
            assertNotNull("request failed: " + failure, answer);
            return answer;
        }
    }

    /** Logs in through the app's UserApi and saves the user the way LoginUtil does. */
    public static User signIn(String loginName, String password) throws Exception {
        Answer answer = new Answer();
        UserApi.getInstance().login("", loginName, password, answer);
        User user = User.userFormJSONObject(answer.get());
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

    /** Who started an activity for a result (see nextForResult): the caller and the request code. */
    private static final java.util.Map<Activity, Object[]> resultTargets = new java.util.IdentityHashMap<Activity, Object[]>();

    /** Like next, for an activity `from` started for a result; returnResult hands its result back. */
    public static <T extends Activity> T nextForResult(Activity from, Class<T> expected) throws Exception {
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("nothing started for a result from " + from.getClass().getSimpleName(), started);
        T activity = next(from, expected);
        resultTargets.put(activity, new Object[]{from, started.requestCode});
        return activity;
    }

    /** Hands the result the finished activity set to the activity that started it (nextForResult), as the system does. */
    public static void returnResult(Activity finished) {
        Object[] target = resultTargets.remove(finished);
        assertNotNull(finished.getClass().getSimpleName() + " was not started by nextForResult", target);
        assertTrue(finished.getClass().getSimpleName() + " has not finished", finished.isFinishing());
        shadowOf((Activity) target[0]).callOnActivityResult((Integer) target[1], shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        idle(100);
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

    /** The row (a direct child of a ListView/GridView or RecyclerView) that shows the text. */
    public static View rowWithText(Activity activity, String text) {
        View view = findText(activity, text);
        assertNotNull("no row showing \"" + text + "\"", view);
        while (view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)
                && !(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        assertTrue("\"" + text + "\" is not in a list", view.getParent() instanceof View);
        return view;
    }

    /** Taps the list row that shows the text: an AdapterView's item click, or a click on the RecyclerView row. */
    public static void clickRow(Activity activity, String text) {
        View row = rowWithText(activity, text);
        if (row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            row.performClick();
        }
        idle(100);
    }

    /** Clicks the view with the id inside the list row that shows the text. */
    public static void clickInRow(Activity activity, String text, int id) {
        View view = rowWithText(activity, text).findViewById(id);
        assertNotNull("no view " + id + " in the row showing \"" + text + "\"", view);
        view.performClick();
        idle(100);
    }

    /** The item of the activity's options menu as its toolbar holds it (null when there is none). */
    public static MenuItem menuItem(Activity activity, int itemId) {
        Toolbar toolbar = findToolbar(activity.getWindow().getDecorView());
        assertNotNull("no toolbar", toolbar);
        return toolbar.getMenu().findItem(itemId);
    }

    /** Taps the visible options menu item of the activity's toolbar. */
    public static void clickMenu(Activity activity, int itemId) {
        MenuItem item = menuItem(activity, itemId);
        assertNotNull("no menu item " + itemId, item);
        assertTrue("menu item " + itemId + " is hidden", item.isVisible());
        findToolbar(activity.getWindow().getDecorView()).getMenu().performIdentifierAction(itemId, 0);
        idle(100);
    }

    private static Toolbar findToolbar(View view) {
        if (view instanceof Toolbar) {
            return (Toolbar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Toolbar found = findToolbar(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Taps the text in the latest dialog (a view showing exactly it, else one containing it): an
     * item of a list in it, or else the clickable view showing it.
     */
    public static void clickInDialog(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        View view = exactText(dialog.getWindow().getDecorView(), text);
        if (view == null) {
            view = collect(dialog.getWindow().getDecorView(), new StringBuilder(), text);
        }
        assertNotNull("no view showing \"" + text + "\" in the dialog", view);
        View row = view;
        while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        if (row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            view.performClick();
        }
        idle(100);
    }

    /** Idles until the latest dialog shows the text; fails after 10 s. */
    public static void waitForDialogText(final String text) {
        waitFor(new Condition() {
            public boolean holds() {
                android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing()
                        && collect(dialog.getWindow().getDecorView(), new StringBuilder(), text) != null;
            }
        });
    }

    /** The text of the latest toast; for a toast with its own view (showTopHintTost), that view's texts. */
    private static View exactText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = exactText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Pulls the SwipeRefreshLayout (given by id) down and lets go, as a finger does. Robolectric
     * draws no frames, so the spinner's animation, whose end calls the refresh listener, would
     * never run: frames are drawn here, each at the time the main looper has reached.
     */
    public static void pullToRefresh(Activity activity, int id) throws Exception {
        View layout = activity.findViewById(id);
        assertNotNull("no view " + id, layout);
        long down = android.os.SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + i * 10, android.view.MotionEvent.ACTION_MOVE, x, 10 + i * 60, 0));
        }
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 200, android.view.MotionEvent.ACTION_UP, x, 610, 0));
        java.lang.reflect.Field attachInfoField = View.class.getDeclaredField("mAttachInfo");
        attachInfoField.setAccessible(true);
        Object attachInfo = attachInfoField.get(layout);
        java.lang.reflect.Field drawingTime = attachInfo.getClass().getDeclaredField("mDrawingTime");
        drawingTime.setAccessible(true);
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                layout.getWidth(), layout.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 10; frame++) {
            drawingTime.setLong(attachInfo, android.os.SystemClock.uptimeMillis());
            layout.draw(canvas);
            idle(20);
        }
    }

    public static String lastToast() {
        String text = ShadowToast.getTextOfLatestToast();
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if ((text == null || text.isEmpty()) && toast != null && toast.getView() != null) {
            StringBuilder out = new StringBuilder();
            collect(toast.getView(), out, null);
            text = out.toString().trim();
        }
        return text;
    }

    /** The visible texts of the activity's window, one a line. */
    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The visible texts under the view, one a line. */
    public static String texts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out, null);
        return out.toString();
    }

    public static View findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    /** The first visible text view under root whose text contains the given one, or null. */
    public static View findText(View root, String text) {
        return collect(root, new StringBuilder(), text);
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
