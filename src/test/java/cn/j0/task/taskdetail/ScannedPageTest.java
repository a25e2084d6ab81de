/*
 * Opens a workbook task's detail as the student, taps the first scanned page, checks the image URL
 * handed to InfoImageActivity, waits for the picture to load, then double-taps it and expects the
 * horizontal scale to grow by more than half. scale reads MSCALE_X from the view's image matrix,
 * and doubleTap sends two down/up pairs at the view's centre through send.
 */
package cn.j0.task.taskdetail;

import android.graphics.Matrix;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.j0.task.R;
import cn.j0.task.testing.AppDriver;
import cn.j0.task.ui.activity.note.InfoImageActivity;
import cn.j0.task.ui.activity.task.TaskDetail2Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A scanned page of a task opens in InfoImageActivity, loaded from the server stand-in,
 * and zooms in on a double tap (PhotoView).
 */
@RunWith(RobolectricTestRunner.class)
public class ScannedPageTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.freshStart();
    }

    @Test
    public void viewScannedPageAndZoom() throws Exception {
        AppDriver.signInStudent();
        TaskDetail2Activity detail = TaskDetailTest.openFromList("练习册第一单元");
        RecyclerView pages = (RecyclerView) detail.findViewById(R.id.comm_recycler_view);
        // The first child is the first laid-out row, so this opens the first page of the exam
        // tree.
        pages.getChildAt(0).performClick();
        InfoImageActivity page = AppDriver.next(detail, InfoImageActivity.class);
        assertEquals("http://api.example/upload/page/wb301-p12.png",
                page.getIntent().getStringExtra(InfoImageActivity.BUNDLE_KEY_IMAGE_URL));

        final ImageView image = (ImageView) page.findViewById(R.id.imgView);
        // The image loads asynchronously, so the intrinsic width and the matrix only mean
        // something once a drawable is set.
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return image.getDrawable() != null;
            }
        });
        // the 360x480 page the stand-in serves, as loaded
        assertEquals(360, image.getDrawable().getIntrinsicWidth());
        // The baseline scale before any touch.
        float before = scale(image);

        doubleTap(image);
        // Lets the zoom run before the scale is read again.
        AppDriver.idle(500);
        // For example, a starting scale of 0.5 must reach more than 0.75.
        assertTrue("zoomed from " + before + " to " + scale(image), scale(image) > before * 1.5f);
    }

    private static float scale(ImageView image) {
        float[] values = new float[9];
        Matrix matrix = image.getImageMatrix();
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private static void doubleTap(ImageView view) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Each tap's events share their own ACTION_DOWN time as downTime, and the second tap
        // starts 100 ms after the first one ends, so both form one double tap.
        send(view, t, t, MotionEvent.ACTION_DOWN, x, y);
        send(view, t, t + 50, MotionEvent.ACTION_UP, x, y);
        send(view, t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y);
        send(view, t + 150, t + 200, MotionEvent.ACTION_UP, x, y);
    }

    private static void send(ImageView view, long down, long at, int action, float x, float y) {
        // Meta state 0 means no modifier keys; obtained events are recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(down, at, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
