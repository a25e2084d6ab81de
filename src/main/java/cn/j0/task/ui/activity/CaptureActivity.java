/*
 * Opens the camera while the activity is resumed, shows its preview on the surface view and
 * decodes preview frames one at a time. Each frame comes from a one-shot callback and is decoded
 * on a background HandlerThread. The outcome is posted back to the main thread, where a decoded
 * text ends the scan and a miss requests the next frame. The camera and the decode thread both
 * live from onResume to onPause. The finished flag stops the loop once a result has been handled.
 */
package cn.j0.task.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.activity.ireader.BookListActivity;
import cn.j0.task.utils.AppLog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 扫一扫：用相机的预览帧识别二维码或条形码。
 * <ul>
 * <li>默认识别班级二维码，识别到的文字随 "scanGroupCodeSuccess" 事件发出(由 MainActivity 处理)，然后关闭本页。</li>
 * <li>extra isScanIReaderBarCode 为 true 时识别书籍的条形码(ISBN)，识别到后打开 BookListActivity，extra "code" 为条码。</li>
 * </ul>
 * 预览帧(NV21)在后台线程解码，没有结果就再取下一帧。
 */
@ContentView(R.layout.activity_capture)
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(R.id.surfaceView)
    private SurfaceView surfaceView;
    @ViewInject(R.id.txtHint)
    private TextView txtHint;

    /**
     * Read once from the intent in preOnCreate; it selects both the decode formats and the hint
     * text.
     */
    private boolean isScanIReaderBarCode;

    private Camera camera;
    /**
     * The camera and the surface can become ready in either order; this flag lets whichever comes
     * second start the preview.
     */
    private boolean hasSurface;
    /**
     * Size of the camera's preview frames, read in openCamera; the frame bytes carry no
     * dimensions, so decodeFrame needs these.
     */
    private int previewWidth;
    private int previewHeight;

    /**
     * Shared by every decode; decodeFrame is synchronized so only one frame uses it at a time.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private Map<DecodeHintType, Object> hints;

    private HandlerThread decodeThread;
    /**
     * Posts decode work to decodeThread; it is null while paused, which makes onPreviewFrame drop
     * frames.
     */
    private Handler decodeHandler;
    /**
     * Decode outcomes are posted here so that requestFrame and handleDecode run on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * 已得到结果后不再处理后面的帧
     */
    private volatile boolean finished;

    public static void launch(Activity from) {
        from.startActivity(new Intent(from, CaptureActivity.class));
    }

    @Override
    protected void preOnCreate() {
        isScanIReaderBarCode = getIntent().getBooleanExtra("isScanIReaderBarCode", false);
        // The reader only tries the formats listed here: EAN and UPC book barcodes in ISBN mode,
        // QR codes otherwise.
        hints = new EnumMap<>(DecodeHintType.class);
        if (isScanIReaderBarCode) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
                    BarcodeFormat.UPC_A, BarcodeFormat.UPC_E));
        } else {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(BarcodeFormat.QR_CODE));
        }
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        // Hints are set once; decodeWithState keeps them for every frame instead of resetting them
        // per call.
        reader.setHints(hints);
    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        setAppSupportActionBar(toolbar, R.string.main_menu_scanner);
        txtHint.setText(isScanIReaderBarCode ? R.string.capture_hint_barcode : R.string.capture_hint_qrcode);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new decode thread is made on each resume because onPause quits the previous one, and a
        // thread can't be started twice.
        decodeThread = new HandlerThread("CaptureDecode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        // The handler must exist before openCamera, because openCamera already requests the first
        // frame.
        openCamera();
    }

    @Override
    protected void onPause() {
        // Releasing the camera first stops frame delivery before the decode thread goes away; the
        // nulled handler makes any frame that still arrives return early in onPreviewFrame.
        closeCamera();
        if (decodeThread != null) {
            decodeThread.quit();
            decodeThread = null;
            decodeHandler = null;
        }
        super.onPause();
    }

    private void openCamera() {
        try {
            // Camera.open() opens the first back-facing camera and returns null when the device
            // has none; a camera held elsewhere throws instead, which the catch below handles.
            camera = Camera.open();
            if (camera == null) {
                showToastText(R.string.capture_camera_error);
                return;
            }
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous focus is set only when the device lists it, since setParameters throws on
            // an unsupported value.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            // Parameters are read again after setParameters so the size used for decoding is the
            // one the camera reports.
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
            // 竖屏显示
            camera.setDisplayOrientation(90);
            // If the surface already exists the preview starts now; otherwise surfaceCreated
            // starts it later.
            if (hasSurface) {
                startPreview(surfaceView.getHolder());
            }
            // Starts the frame loop: one frame is requested here, and each decode miss requests
            // the next.
            requestFrame();
        } catch (RuntimeException e) {
            AppLog.e("open camera failed", e);
            // Leaves camera null so startPreview, requestFrame and closeCamera do nothing.
            camera = null;
            showToastText(R.string.capture_camera_error);
        }
    }

    private void startPreview(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            AppLog.e("start preview failed", e);
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared before stopping and releasing, and the field is set to null
            // so later requestFrame or startPreview calls do nothing.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * 请求下一帧预览，帧到达时交给 onPreviewFrame
     */
    private void requestFrame() {
        if (camera != null && !finished) {
            // One-shot: the camera delivers a single frame and drops the callback, so frames
            // arrive one per request instead of piling up on the decode thread.
            camera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        // Read once into a local so the null check and the post use the same handler.
        final Handler handler = decodeHandler;
        if (data == null || handler == null || finished) {
            return;
        }
        // The size is copied when the frame arrives, so the decode uses the dimensions that belong
        // to this frame.
        final int width = previewWidth;
        final int height = previewHeight;
        handler.post(new Runnable() {
            @Override
            public void run() {
                final String text = decodeFrame(data, width, height);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A miss (null) asks for the next frame, so only one frame is in flight at
                        // a time.
                        if (text != null) {
                            handleDecode(text);
                        } else {
                            requestFrame();
                        }
                    }
                });
            }
        });
    }

    /**
     * 识别失败返回 null。条形码在竖屏下相对相机是竖着的，所以先按原方向识别，再转 90 度识别一次。
     */
    private synchronized String decodeFrame(byte[] data, int width, int height) {
        // Rejects frames too short to hold a width by height luminance plane; for a 640 by 480
        // preview that is 307,200 bytes, while a full NV21 frame is 460,800.
        if (data == null || width <= 0 || height <= 0 || data.length < width * height) {
            return null;
        }
        String text = decode(data, width, height);
        if (text == null) {
            // setDisplayOrientation turns only the on-screen preview, not the frame bytes, so a
            // barcode that looks horizontal on the portrait screen lies vertically in the data;
            // the retry therefore swaps width and height.
            text = decode(rotate(data, width, height), height, width);
        }
        return text;
    }

    private String decode(byte[] luminance, int width, int height) {
        // Only the first width*height bytes are read, as the Y plane; the whole frame is the crop,
        // with no horizontal flip.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // Reset after every attempt, hit or miss, so no reader state carries from one frame
            // into the next.
            reader.reset();
        }
    }

    /**
     * 把亮度平面顺时针转 90 度，结果宽为 height、高为 width
     */
    private static byte[] rotate(byte[] data, int width, int height) {
        // Only the luminance plane is rotated; the NV21 chroma bytes are left out, as the decoder
        // reads luminance alone.
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Source pixel (x, y) lands in row x, column height-1-y. With width 4 and height
                // 2, pixel (0, 0) goes to 0*2 + 1 = 1, the right end of the first row, and (3, 1)
                // goes to 3*2 + 0 = 6, the left end of the last row.
                rotated[x * height + (height - 1 - y)] = data[y * width + x];
            }
        }
        return rotated;
    }

    private void handleDecode(String text) {
        // A second result that arrives before finish() takes effect is ignored, so only one book
        // page opens or one event fires.
        if (finished) {
            return;
        }
        finished = true;
        if (isScanIReaderBarCode) {
            Bundle bundle = new Bundle();
            bundle.putString("code", text);
            gotoActivity(BookListActivity.class, bundle);
        } else {
            BaseApplication.getInstance().getKvo().fire("scanGroupCodeSuccess", text);
        }
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        // Starts the preview when the camera was opened before the surface existed; startPreview
        // returns at once if no camera is open.
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared here; the camera is released in onPause.
        hasSurface = false;
    }
}
