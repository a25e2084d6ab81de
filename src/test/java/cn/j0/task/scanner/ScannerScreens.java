package cn.j0.task.scanner;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;

import com.belnonex.pfu.mobile.device.PFUDeviceManager;
import com.belnonex.pfu.mobile.device.PFUSSDevice;
import com.belnonex.pfu.mobile.device.PFUSSDeviceManager;
import com.belnonex.pfu.mobile.device.ScannerWork;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.List;

import cn.j0.task.R;
import cn.j0.task.testing.AppDriver;
import cn.j0.task.ui.activity.MainActivity;
import cn.j0.task.ui.activity.scanner.ScannerActivity;
import stubscanner.StubScanner;

import static cn.j0.task.testing.AppDriver.click;
import static cn.j0.task.testing.AppDriver.clickMenu;
import static cn.j0.task.testing.AppDriver.clickRow;
import static cn.j0.task.testing.AppDriver.idle;
import static cn.j0.task.testing.AppDriver.waitFor;
import static cn.j0.task.testing.AppDriver.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the scanner screen tests share: the stand-in scanner on the test lane's loopback address
 * (the search goes there only, through pfu.scanner.address), a mounted SD card with room for a
 * scan, the way into the scanner screen (MainActivity's drawer → 工具 → 扫描仪), and tidying up.
 */
final class ScannerScreens {

    static final String NAME = "办公室扫描仪-0301";

    private static final List<ActivityController<? extends Activity>> started =
            new ArrayList<ActivityController<? extends Activity>>();

    private static final String NOTIFY = "com.belnonex.pfu.mobile.device.notify.";

    /** The scanner package's connection broadcasts since prepare (short names), in order. */
    private static final List<String> heard = new ArrayList<String>();
    private static BroadcastReceiver listener;

    private ScannerScreens() {
    }

    /** The test lane's loopback address (the one the server stand-in uses; 127.0.0.1 by default). */
    static String address() {
        return System.getProperty("stub.server.host", "127.0.0.1");
    }

    /**
     * Signs the teacher in, mounts the SD card with 1 GB free and starts the stand-in scanner with
     * the sheets in its hopper; the app's search asks its address only.
     */
    static StubScanner prepare(String password, int sheets) throws Exception {
        // an earlier test's search or release still running would reach into this one
        ScannerWork.awaitEnd();
        listen();
        AppDriver.freshStart();
        AppDriver.signInTeacher();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
        System.setProperty("pfu.scanner.address", address());
        StubScanner scanner = new StubScanner(NAME, password, sheets, address());
        scanner.start();
        return scanner;
    }

    /**
     * Listens, as the screens do, for the package's connection broadcasts: whatever a screen
     * does on one has been done once the test heard it (LocalBroadcastManager hands each
     * broadcast to all its receivers in one go on the main looper).
     */
    private static void listen() {
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        if (listener != null) {
            broadcasts.unregisterReceiver(listener);
        }
        heard.clear();
        // a receiver of its own per test: LocalBroadcastManager (one for the JVM) hands a broadcast
        // to the receivers registered when it was sent, even once the test that sent it is over
        listener = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction().substring(NOTIFY.length(), intent.getAction().length() - ".msg".length()));
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(NOTIFY + "PfuDeviceDidDisconnect.msg");
        filter.addAction(NOTIFY + "PfuDeviceFailToConnect.msg");
        broadcasts.registerReceiver(listener, filter);
    }

    /** Idles until the package has sent the broadcast (short name, e.g. PfuDeviceDidDisconnect) count times. */
    static void waitForBroadcast(final String name, final int count) {
        waitFor(new AppDriver.Condition() {
            public boolean holds() {
                int n = 0;
                for (String action : heard) {
                    if (action.equals(name)) {
                        n++;
                    }
                }
                return n >= count;
            }
        });
    }

    /** Starts the activity the intent names and keeps its controller, so tearDown can destroy it. */
    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        started.add(controller);
        idle(300);
        return controller.get();
    }

    /** The activity `from` started last (fails unless it is an instance of the class). */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(cls, intent);
    }

    /** MainActivity → the drawer's 工具 (UtilFragment) → 扫描仪. */
    static ScannerActivity openFromTools() {
        MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        NavigationView navigation = (NavigationView) main.findViewById(R.id.navigationView);
        navigation.getMenu().performIdentifierAction(R.id.action_util, 0);
        idle(300);
        click(main, R.id.txtScanner);
        return next(main, ScannerActivity.class);
    }

    /** The scanner screen's device list (its toolbar button) finds the stand-in and taps it. */
    static void connect(ScannerActivity screen) {
        clickMenu(screen, R.id.action_device);
        waitForText(screen, NAME);
        clickRow(screen, NAME);
        waitForTitle(screen, "扫描仪已连接");
    }

    static String title(Activity activity) {
        CharSequence title = ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle();
        return title == null ? null : title.toString();
    }

    static void waitForTitle(final Activity activity, final String title) {
        waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return title.equals(title(activity));
            }
        });
    }

    /** Waits until the scanner has read the job's end (END JOB) and the app closed the data link. */
    static void waitForEndJob(final StubScanner scanner, final int count) {
        waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return scanner.endJobs >= count && scanner.openDataConnections() == 0;
            }
        });
    }

    /** The toolbar's home (up) button. */
    static void home(Activity activity) {
        shadowOf(activity).clickMenuItem(android.R.id.home);
        idle(100);
    }

    /** A finger tap (down, up) on the view's centre, for views that act on touch, not click (rey's Switch). */
    static void tap(View view) {
        long t = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(down);
        down.recycle();
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(up);
        up.recycle();
        idle(100);
    }

    /** The page the pager shows now. */
    static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == pager.getScrollX()) {
                return child;
            }
        }
        throw new AssertionError("the pager shows no page");
    }

    /** Destroys a screen the test started, as Android does once it finished (or is closed). */
    static void destroy(Activity activity) {
        for (ActivityController<? extends Activity> controller : started) {
            if (controller.get() == activity && !activity.isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    static PFUDeviceManager manager() {
        return PFUDeviceManager.getDeviceManagerWithType(PFUSSDeviceManager.class, 4150, RuntimeEnvironment.getApplication());
    }

    /**
     * Destroys the screens the test started, lets go of the scanner, waits for the package's
     * threads of the test (a search, the release) to end and stops the stand-in.
     */
    static void tearDown(StubScanner scanner) {
        try {
            for (int i = started.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> controller = started.get(i);
                if (!controller.get().isDestroyed()) {
                    controller.pause().stop().destroy();
                }
            }
            started.clear();
            PFUSSDevice device = (PFUSSDevice) manager().getConnectedDevice();
            if (device != null) {
                device.endScanSession();
                device.disconnect();
            }
            waitFor(new AppDriver.Condition() {
                public boolean holds() {
                    return manager().getConnectedDevice() == null;
                }
            });
            ScannerWork.awaitEnd();
            // hands out the broadcasts those threads sent last, within this test
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            started.clear();
            if (listener != null) {
                LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(listener);
                listener = null;
            }
            if (scanner != null) {
                scanner.stop();
            }
        }
    }
}
