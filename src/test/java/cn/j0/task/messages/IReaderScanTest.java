package cn.j0.task.messages;

import android.hardware.Camera;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import cn.j0.task.R;
import cn.j0.task.ui.activity.CaptureActivity;
import cn.j0.task.ui.activity.ireader.BookListActivity;
import cn.j0.task.ui.activity.ireader.IReaderMainActivity;

import static cn.j0.task.testing.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Finding a book by its ISBN: IReaderMainActivity's scan button opens
 * CaptureActivity for bar codes; a camera frame with the book's EAN-13 code opens BookListActivity
 * with the code, which asks the server. Seed: 夏洛的网 has ISBN 9787532733149.
 */
@RunWith(RobolectricTestRunner.class)
public class IReaderScanTest {

    // the preview size of Robolectric's camera
    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;

    @Before
    public void setUp() throws Exception {
        freshStart();
        signInStudent();
    }

    @Test
    public void scanningABooksBarCodeShowsTheBook() throws Exception {
        BookListActivity result = scan("9787532733149");
        waitForText(result, "夏洛的网");
        waitForText(result, "E·B·怀特");
    }

    @Test
    public void anUnknownIsbnGoesOnToTheNextSourceAndShowsNoBook() throws Exception {
        BookListActivity result = scan("9787000000001");
        idle(1000);
        // the server has no such book; the next step (another book source) is not built in the
        // app, so the list stays empty and no error is shown
        assertNull(((RecyclerView) result.findViewById(R.id.recyclerView)).getAdapter());
        assertNull(lastToast());
    }

    private static BookListActivity scan(String isbn) throws Exception {
        IReaderMainActivity main = start(IReaderMainActivity.class);
        clickMenu(main, R.id.action_scanner);
        final CaptureActivity capture = next(main, CaptureActivity.class);
        // the camera's next preview frame shows the bar code
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        shadowOf(camera).invokePreviewCallback(frame(isbn));
        waitFor(new Condition() {
            public boolean holds() {
                return capture.isFinishing();
            }
        });
        BookListActivity result = next(capture, BookListActivity.class);
        assertEquals(isbn, result.getIntent().getStringExtra("code"));
        assertEquals("扫描结果", String.valueOf(((Toolbar) result.findViewById(R.id.toolbar)).getTitle()));
        return result;
    }

    /** A camera preview frame (NV21) showing the EAN-13 bar code: black bars on white. */
    private static byte[] frame(String code) throws Exception {
        BitMatrix bars = new EAN13Writer().encode(code, BarcodeFormat.EAN_13, WIDTH, HEIGHT / 2);
        byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                boolean black = y >= HEIGHT / 4 && y < HEIGHT * 3 / 4 && bars.get(x, y - HEIGHT / 4);
                nv21[y * WIDTH + x] = (byte) (black ? 0 : 255);
            }
        }
        return nv21;
    }
}
