/*
 * Drives CaptureActivity by handing its camera a synthetic NV21 preview frame that holds a code,
 * as the lens would. cameraOf reads the screen's private camera field, and frame paints a ZXing
 * BitMatrix into a frame of that camera's preview size. One test scans a class QR code from the
 * tools page and checks that the student has joined the class. The other starts the scanner in bar
 * code mode and checks the digits handed to BookListActivity.
 */
package cn.j0.task.classes;

import android.content.Intent;
import android.hardware.Camera;
import android.support.design.widget.NavigationView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;

import cn.j0.task.R;
import cn.j0.task.ui.activity.CaptureActivity;
import cn.j0.task.ui.activity.MainActivity;
import cn.j0.task.ui.activity.ireader.BookListActivity;

import static cn.j0.task.classes.ClassScreens.*;
import static cn.j0.task.testing.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Scanning. The camera is Robolectric's stand-in; the test hands it a preview frame (NV21)
 * that holds a QR code or a bar code, as the lens would.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    @Before
    public void setUp() throws Exception {
        freshStart();
    }

    private static Camera cameraOf(CaptureActivity capture) throws Exception {
        // The screen keeps its camera in a private field, so reflection is the only way to reach
        // it.
        Field field = CaptureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(capture);
    }

    /** An NV21 preview frame of the camera's preview size showing the matrix (black on white) at its middle. */
    private static byte[] frame(Camera camera, BitMatrix matrix) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds a full-size luma plane followed by interleaved chroma at a quarter of the
        // size for each channel, so a 640x480 preview needs 640*480*3/2 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Luma 0xFF makes the whole picture white before the code is drawn.
        Arrays.fill(frame, (byte) 0xFF);
        // The chroma bytes from width*height onward are set to 0x80, which leaves the image
        // without colour.
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 0x80);
        // Centres the matrix: a 360-wide code on a 640-wide preview starts at left (640-360)/2 =
        // 140. The matrix must fit inside the preview, or left and top would go negative.
        int left = (size.width - matrix.getWidth()) / 2;
        int top = (size.height - matrix.getHeight()) / 2;
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y)) {
                    // Only the luma byte of each set module is made 0 (black); its chroma stays
                    // neutral.
                    frame[(top + y) * size.width + left + x] = 0;
                }
            }
        }
        return frame;
    }

    @Test
    public void studentScansAClassQrCodeToJoinIt() throws Exception {
        signInStudent();
        MainActivity main = start(MainActivity.class);
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.action_util, 0);
        idle(300);
        click(main, R.id.txtSao);
        CaptureActivity capture = next(main, CaptureActivity.class);
        assertTrue(texts(capture), texts(capture).contains("将班级二维码放入框内"));

        Camera camera = cameraOf(capture);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The QR code takes three quarters of the shorter edge, so it fits the frame: a 480-pixel
        // edge gives 360.
        int side = Math.min(size.width, size.height) * 3 / 4;
        // The shadow camera passes the frame to the preview callback the screen registered, as a
        // real preview would.
        shadowOf(camera).invokePreviewCallback(frame(camera,
                new QRCodeWriter().encode("http://www.classinvite.example/join/600102", BarcodeFormat.QR_CODE, side, side)));
        // The join goes to the server, so the test waits for the success toast rather than for a
        // fixed time.
        waitFor(new Condition() {
            public boolean holds() {
                return "加入班级成功".equals(lastToast());
            }
        });
        assertTrue(capture.isFinishing());
        // The QR code carries a join link that ends in class code 600102, and the server now lists
        // that class for the student.
        assertTrue(classesOf(STUDENT_UUID).contains("600102"));
    }

    @Test
    public void theEReaderScansABooksBarCode() throws Exception {
        signInStudent();
        // This extra switches the scanner to bar codes, which its 条形码 hint shows.
        Intent intent = new Intent().putExtra("isScanIReaderBarCode", true);
        CaptureActivity capture = start(CaptureActivity.class, intent);
        assertTrue(texts(capture), texts(capture).contains("条形码"));

        Camera camera = cameraOf(capture);
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frame(camera,
                new EAN13Writer().encode("9787020002207", BarcodeFormat.EAN_13, size.width * 3 / 4, size.height / 3)));
        waitFor(new Condition() {
            public boolean holds() {
                // Decoding ends with the start of the next screen, so the test waits for any
                // started activity before it takes it.
                return shadowOf(capture).peekNextStartedActivity() != null;
            }
        });
        BookListActivity books = next(capture, BookListActivity.class);
        // The decoded digits are handed on as a string under "code".
        assertEquals("9787020002207", books.getIntent().getStringExtra("code"));
        assertTrue(capture.isFinishing());
    }
}
