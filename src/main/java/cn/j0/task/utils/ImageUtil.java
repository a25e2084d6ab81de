/*
 * Mixes static decoding helpers with an instance tied to the Activity passed in the most recent
 * getInstance call. Picking, capturing and cropping each build an Intent in a private method and
 * start it for a result, either from that Activity or from a given Fragment. Saving and
 * downloading write files, creating the parent directories first.
 */
package cn.j0.task.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片工具：选图、拍照、裁剪、保存、下载
 * 带 Fragment 参数的方法由 Fragment 启动，结果回到该 Fragment 的 onActivityResult
 */
public class ImageUtil {

    /**
     * Shared by every caller; getInstance overwrites its activity field on each call.
     */
    private static ImageUtil instance;

    /**
     * The Activity from the latest getInstance call; the methods without a Fragment parameter
     * start their Intents from it.
     */
    private Activity activity;

    private ImageUtil() {
    }

    /**
     * 每次调用都换成传入的 Activity，选图、拍照、裁剪由它启动
     */
    public static ImageUtil getInstance(Activity activity) {
        if (instance == null) {
            synchronized (ImageUtil.class) {
                if (instance == null) {
                    instance = new ImageUtil();
                }
            }
        }
        instance.activity = activity;
        return instance;
    }

    /**
     * 按目标宽高缩小采样读入图片
     */
    public static Bitmap decodeSampledBitmapFromFile(String filePath, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size into options and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        // The second pass decodes the pixels using the chosen sample size.
        return BitmapFactory.decodeFile(filePath, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Sampling starts only when both targets are positive and the image is larger than the
        // target in either dimension.
        if (reqWidth > 0 && reqHeight > 0 && (height > reqHeight || width > reqWidth)) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // The factor doubles while both halved dimensions, divided by it, still meet the
            // targets. Example: 4000x3000 to 1000x750 has halves of 2000x1500; factor 1 and then 2
            // both pass, factor 4 gives 500x375 and stops, so decoding at 4 yields 1000x750.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * 把图片保存到文件（目录不存在时先创建）
     */
    public void savePicToSDCard(Bitmap bitmap, Bitmap.CompressFormat format, File file) {
        if (bitmap == null || file == null) {
            return;
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 100 is ignored by lossless formats such as PNG.
            bitmap.compress(format, 100, out);
            out.flush();
        } catch (IOException e) {
            // Errors are logged, not thrown, so the caller gets no sign of whether the file was
            // written.
            AppLog.e("savePicToSDCard failed. file = %s", e, file);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    AppLog.e(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * 下载图片到 fileName（在后台线程调用）
     */
    public void downloadPic(Activity activity, String url, String fileName) {
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        File file = null;
        boolean done = false;
        try {
            file = new File(fileName);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            // A bad URL, a timeout or a read error all end up in the IOException catch.
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Allows 15 seconds to connect and 15 seconds for each read wait.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                AppLog.w("downloadPic failed, http status " + conn.getResponseCode());
                // finally still runs after this return: it disconnects and, because done is false,
                // deletes any file already at fileName.
                return;
            }
            in = conn.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            // Set only after every byte is written and flushed; finally uses it to decide whether
            // to keep the file.
            done = true;
        } catch (IOException e) {
            AppLog.e("downloadPic failed. url = %s", e, url);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                AppLog.e(e.getMessage(), e);
            }
            if (conn != null) {
                conn.disconnect();
            }
            // A failed or partial download is removed so that no truncated image is left behind.
            if (!done && file != null && file.exists() && !file.delete()) {
                AppLog.w("downloadPic could not remove " + fileName);
            }
        }
    }

    /*------------------------------ 从相册选取 ------------------------------*/

    private Intent getPickIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // setDataAndType also limits the picker to the image MIME type.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    public void actionPick(int requestCode) {
        activity.startActivityForResult(getPickIntent(), requestCode);
    }

    public void actionPick(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(getPickIntent(), requestCode);
    }

    /*------------------------------ 拍照 ------------------------------*/

    /**
     * 拍照，照片存到 file
     */
    private Intent getImageCaptureIntent(File file) {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full photo to this file Uri instead of returning it in the result.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        return intent;
    }

    public void actionImageCapture(File file, int requestCode) {
        activity.startActivityForResult(getImageCaptureIntent(file), requestCode);
    }

    public void actionImageCapture(File file, Fragment fragment, int requestCode) {
        fragment.startActivityForResult(getImageCaptureIntent(file), requestCode);
    }

    /*------------------------------ 裁剪 ------------------------------*/

    /**
     * 裁剪成 size x size 的正方形，结果 Bitmap 在返回 Intent 的 "data" 中
     */
    private Intent getCropIntent(Uri uri, int size) {
        // The crop action offered by some camera or gallery apps; the extras below request a 1:1
        // aspect and size x size output.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("scale", true);
        // return-data asks for the cropped Bitmap in the result extras instead of a saved file.
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);
        return intent;
    }

    public void cropPhoto(Uri uri, int size, int requestCode) {
        activity.startActivityForResult(getCropIntent(uri, size), requestCode);
    }

    public void cropPhoto(File file, int size, int requestCode) {
        cropPhoto(Uri.fromFile(file), size, requestCode);
    }

    public void cropPhoto(Fragment fragment, Uri uri, int size, int requestCode) {
        fragment.startActivityForResult(getCropIntent(uri, size), requestCode);
    }

    public void cropPhoto(Fragment fragment, File file, int size, int requestCode) {
        cropPhoto(fragment, Uri.fromFile(file), size, requestCode);
    }
}
