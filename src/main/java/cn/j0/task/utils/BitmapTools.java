/*
 * Static bitmap helpers: one loads a file down-sampled through ImageUtil's decoder, and the other
 * scales and centre-crops an existing bitmap into a new bitmap of an exact size.
 */
package cn.j0.task.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 图片处理
 */
public class BitmapTools {

    private BitmapTools() {
    }

    /**
     * 按目标大小缩小采样读入图片，避免大图占用过多内存；读不出时返回 null
     */
    public static Bitmap getSuitableBitmap(String filePath, int targetWidth, int targetHeight) {
        if (filePath == null) {
            return null;
        }
        return ImageUtil.decodeSampledBitmapFromFile(filePath, targetWidth, targetHeight);
    }

    /**
     * 等比缩放后居中裁剪，得到正好 targetWidth x targetHeight 的图片；bitmap 为 null 时返回 null
     */
    public static Bitmap scaleCropToFit(Bitmap bitmap, int targetWidth, int targetHeight) {
        // For a non-positive target size, and for a bitmap that already matches the target
        // (checked below), the input comes back unchanged.
        if (bitmap == null || targetWidth <= 0 || targetHeight <= 0) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width == targetWidth && height == targetHeight) {
            return bitmap;
        }
        // 取较大的缩放比例，使缩放后两边都不小于目标，再裁去多出的部分
        float scale = Math.max((float) targetWidth / width, (float) targetHeight / height);
        int srcWidth = Math.round(targetWidth / scale);
        int srcHeight = Math.round(targetHeight / scale);
        int left = Math.max(0, (width - srcWidth) / 2);
        int top = Math.max(0, (height - srcHeight) / 2);
        // The clamps keep rounding from pushing the source window past the bitmap's edge.
        Rect src = new Rect(left, top, Math.min(width, left + srcWidth), Math.min(height, top + srcHeight));
        Rect dst = new Rect(0, 0, targetWidth, targetHeight);
        // Falls back to ARGB_8888 when getConfig() returns null; this path always returns a new
        // bitmap and leaves the input as it was.
        Bitmap result = Bitmap.createBitmap(targetWidth, targetHeight,
                bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Bitmap filtering smooths the pixels while they are scaled.
        canvas.drawBitmap(bitmap, src, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
