package cn.j0.task;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.UserApi;
import cn.j0.task.dao.bean.User;
import cn.j0.task.session.Session;
import cn.j0.task.testing.ServerRule;
import cn.j0.task.ui.activity.SplashActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): the server stand-in comes up, SplashActivity is started the way
 * the launcher starts it, the app runs its own flow, and the screen it reaches is printed and saved
 * as target/start.png. -Dstart.user=teacher|student starts with that seeded user saved.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ServerRule.ensureStarted();
        String who = System.getProperty("start.user", "");
        if (who.length() > 0) {
            saveUser("teacher".equals(who) ? "13800000001" : "13800000002", "teacher".equals(who) ? "teacher123" : "student123");
        }
        Activity current = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        for (int step = 0; step < 5; step++) {
            idle(1500);
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                break;
            }
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            current = Robolectric.buildActivity(cls, next).setup().get();
        }
        idle(3000);
        View root = current.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("START reached: " + current.getClass().getName());
        System.out.println("START visible texts:" + texts);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("START screenshot: " + png.getAbsolutePath());
    }

    private static void saveUser(String loginName, String password) throws InterruptedException {
        final JSONObject[] answer = new JSONObject[1];
        UserApi.getInstance().login("", loginName, password, new FastJsonCallback(null) {
            @Override
            public void success(JSONObject jsonObject) {
                answer[0] = jsonObject;
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (answer[0] == null && System.currentTimeMillis() < end) {
            idle(50);
        }
        Session.getInstance().saveUser(User.userFormJSONObject(answer[0]));
    }

    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}
