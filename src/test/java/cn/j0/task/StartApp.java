/*
 * Runs the app the way a launch from the home screen would and reports where it ends up. It makes
 * sure the local server is running, optionally saves a seeded user, and starts SplashActivity with
 * ACTION_MAIN. It then follows the chain of started intents for up to five hops, building each
 * next activity itself, and finally prints the visible texts and draws the last activity's window
 * into a PNG.
 */
package cn.j0.task;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import cn.j0.task.testing.AppDriver;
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
        // Any non-empty value other than "teacher" signs in the student, so for example
        // -Dstart.user=x also starts as the student.
        String who = System.getProperty("start.user", "");
        if ("teacher".equals(who)) {
            AppDriver.signInTeacher();
        } else if (who.length() > 0) {
            AppDriver.signInStudent();
        }
        Activity current = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Each hop idles 1.5 s and then builds the activity that the current one started; the loop
        // stops early once nothing was started, so the screen reached is the last one in the
        // chain.
        for (int step = 0; step < 5; step++) {
            AppDriver.idle(1500);
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                break;
            }
            // Depends on the started intent naming its component explicitly; an intent resolved
            // only by action would have no component here.
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            current = Robolectric.buildActivity(cls, next).setup().get();
        }
        AppDriver.idle(3000);
        View root = current.getWindow().getDecorView();
        System.out.println("START reached: " + current.getClass().getName());
        System.out.println("START visible texts:" + AppDriver.texts(current).replace("\n", "\n  "));
        // The Math.max guards keep the bitmap at least 1×1 when the decor view has not been
        // measured.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory of the test run.
        File png = new File("target/start.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("START screenshot: " + png.getAbsolutePath());
    }
}
