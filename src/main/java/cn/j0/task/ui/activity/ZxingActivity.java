/*
 * Shows a class's name, its code and a QR code encoding the invite link for that class code. The
 * Clazz comes from the "group" extra in preOnCreate. postOnCreate fills both texts and draws the
 * code through createQRCode, showing a toast instead if encoding fails.
 */
package cn.j0.task.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.dao.bean.clazz.Clazz;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.utils.CommonUtil;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * 班级二维码：把班级的邀请链接(与分享班级时的链接相同)画成二维码，别人用扫一扫即可加入。
 * 需要 "group" extra(Clazz)。
 */
@ContentView(R.layout.activity_zxing)
public class ZxingActivity extends BaseActivity {

    /**
     * 邀请链接的前缀，后接班级号
     */
    private static final String JOIN_URL = "http://www.classinvite.example/join/";

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(R.id.imgViewQRCode)
    private ImageView imgViewQRCode;
    @ViewInject(R.id.txtGroupName)
    private TextView txtGroupName;
    @ViewInject(R.id.txtGroupCode)
    private TextView txtGroupCode;

    private Clazz group;

    @Override
    protected void preOnCreate() {
        // The class must arrive as a Serializable "group" extra; postOnCreate reads its name and
        // code from it.
        group = (Clazz) getIntent().getSerializableExtra("group");
    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        setAppSupportActionBar(toolbar, R.string.QR_code_of_group);
        txtGroupName.setText(group.getClassName());
        // class_code_text is a format string that takes the class code as its argument.
        txtGroupCode.setText(String.format(getString(R.string.class_code_text), group.getClassCode()));
        try {
            // The side is 240 dp converted to pixels, so the code has the same physical size on
            // any screen; at density 2 it is about 480 px.
            imgViewQRCode.setImageBitmap(createQRCode(JOIN_URL + group.getClassCode(), CommonUtil.dip2px(this, 240)));
        } catch (WriterException e) {
            showToastText(R.string.qrcode_create_failed);
        }
    }

    /**
     * 生成 size x size 像素的黑白二维码图片
     */
    private Bitmap createQRCode(String content, int size) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // A one-module quiet zone instead of the writer's wider default, so the symbol fills more
        // of the image.
        hints.put(EncodeHintType.MARGIN, 1);
        // The writer scales the symbol to fill size by size, so the matrix comes back at the
        // requested size, or larger if the code needs more modules.
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Set bits become black pixels and clear bits white; pixel (x, y) goes to index
                // y*width + x, so with width 480 the pixel (5, 2) lands at 965.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        // ARGB_8888 matches the int colors written above, which setPixels copies with a stride of
        // one row width.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
