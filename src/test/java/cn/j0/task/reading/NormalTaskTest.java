package cn.j0.task.reading;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.rey.material.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.j0.task.R;
import cn.j0.task.dao.bean.Attachment;
import cn.j0.task.testing.AppDriver;
import cn.j0.task.testing.MediaStoreStandIn;
import cn.j0.task.ui.FragmentContainerActivity;
import cn.j0.task.ui.activity.task.SelectDocActivity;
import cn.j0.task.ui.activity.task.SelectMicroCourseActivity;
import cn.j0.task.ui.activity.task.TaskDetail2Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The student answers a normal task (MemberTaskReplyFragment, from the details of the
 * seeded workbook task): text, a photo from the gallery, one from the camera, a document and a
 * micro-course of his own from the picker pages, one removed again; submitted; reopened, the
 * answer comes back from the server and is submitted again. Pictures are decoded as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NormalTaskTest {

    static final String TASK = "练习册第一单元";

    @Before
    public void setUp() throws Exception {
        AppDriver.freshStart();
        AppDriver.signInStudent();
        MediaStoreStandIn.install();
    }

    /** From the task list: the task's details, then its commit button, the answer screen. */
    static FragmentContainerActivity openAnswer(String button) throws Exception {
        TaskDetail2Activity detail = ReadingScreens.openTask(TASK);
        AppDriver.waitForText(detail, button);
        AppDriver.click(detail, R.id.txt_commit);
        return AppDriver.next(detail, FragmentContainerActivity.class);
    }

    /** Taps "add attachment", then the item of the attachment sheet. */
    static void addAttachment(Activity answer, int item) {
        AppDriver.click(answer, R.id.btnAddAttachment);
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        AppDriver.idle(100);
    }

    /** Hands the result to what the answer screen started for a result, as the system does. */
    static void answerStarted(Activity answer, ShadowActivity.IntentForResult started, int resultCode, Intent data) {
        shadowOf(answer).callOnActivityResult(started.requestCode, resultCode, data);
        AppDriver.idle(100);
    }

    static void writePng(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /**
     * The picker page the web view loaded, as its script answers when the student ticks the first
     * item: getSelectedItem() over the page's items. (Robolectric's WebView runs no script.)
     */
    static String tickFirst(WebView webView, String name) throws Exception {
        InputStream in = new URL(shadowOf(webView).getLastLoadedUrl()).openStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        String page = bytes.toString("UTF-8");
        assertTrue(page, page.contains("<input type=\"checkbox\" value=\"0\"> " + name));
        Matcher items = Pattern.compile("var items = (.*);\n").matcher(page);
        assertTrue(items.find());
        JSONArray selected = new JSONArray();
        selected.add(JSON.parseArray(items.group(1)).get(0));
        return selected.toJSONString();
    }

    /** In the picker: tap done, and the page answers the ticked first item through the app's script bridge. */
    static void pickFirst(Activity picker, String name) throws Exception {
        WebView webView = (WebView) picker.findViewById(R.id.webView);
        String selection = tickFirst(webView, name);
        AppDriver.clickMenu(picker, R.id.action_menu);
        assertEquals("javascript:android.onData(getSelectedItem());", shadowOf(webView).getLastLoadedUrl());
        Object bridge = shadowOf(webView).getJavascriptInterface("android");
        bridge.getClass().getMethod("onData", String.class).invoke(bridge, selection);
        AppDriver.idle(100);
        assertTrue(picker.isFinishing());
    }

    /** The names of the attachments the answer screen lists (rows below the screen's end included). */
    static List<String> attachments(Activity answer) {
        ListAdapter adapter = ((ListView) answer.findViewById(R.id.listView)).getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Attachment) {
                names.add(((Attachment) adapter.getItem(i)).getItemName());
            }
        }
        return names;
    }

    static void waitForAttachment(final Activity answer, final String name) {
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return attachments(answer).contains(name);
            }
        });
    }

    @Test
    public void composeSubmitAndReopenAnswer() throws Exception {
        FragmentContainerActivity answer = openAnswer("提交作业");
        ((EditText) answer.findViewById(R.id.edtTaskContent)).setText("第12、13页做完了");

        // a photo from the gallery
        File galleryPhoto = new File(Environment.getExternalStorageDirectory(), "DCIM/gallery.png");
        writePng(galleryPhoto, 0xff3366cc);
        addAttachment(answer, R.id.llytPic);
        ShadowActivity.IntentForResult pick = shadowOf(answer).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        answerStarted(answer, pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(galleryPhoto)));
        waitForAttachment(answer, "gallery");

        // a photo from the camera, which writes it where the app asks
        addAttachment(answer, R.id.llytCamera);
        ShadowActivity.IntentForResult capture = shadowOf(answer).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(MediaStoreStandIn.fileOf(output));
        writePng(photo, 0xffcc6633);
        answerStarted(answer, capture, Activity.RESULT_OK, null);
        String photoName = photo.getName().replace(".png", "");
        waitForAttachment(answer, photoName);

        // a document and a micro-course of the student's own
        addAttachment(answer, R.id.llytFolder);
        pickFirst(AppDriver.next(answer, SelectDocActivity.class), "我的作文.pdf");
        waitForAttachment(answer, "我的作文.pdf");
        addAttachment(answer, R.id.llytVideo);
        pickFirst(AppDriver.next(answer, SelectMicroCourseActivity.class), "我的朗读视频");
        waitForAttachment(answer, "我的朗读视频");
        final Attachment course = (Attachment) ((ListView) answer.findViewById(R.id.listView)).getAdapter().getItem(4);
        assertEquals("3秒", course.getMetaDuration());
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return course.getLocalFullFileName() != null;
            }
        });

        // the gallery photo is removed again
        AppDriver.clickInRow(answer, "gallery", R.id.txtDelete);
        assertEquals(Arrays.asList(photoName, "我的作文.pdf", "我的朗读视频"), attachments(answer));
        // scrolled to, the micro-course's row shows its downloaded cover, decoded and cropped to 70dp
        ((ListView) answer.findViewById(R.id.listView)).setSelection(attachments(answer).size());
        AppDriver.idle(100);
        ImageView cover = (ImageView) AppDriver.rowWithText(answer, "我的朗读视频").findViewById(R.id.imgViewCover);
        assertEquals(70, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());

        AppDriver.click(answer, R.id.btnSubmit);
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return "提交成功".equals(AppDriver.lastToast());
            }
        });
        assertTrue(answer.isFinishing());

        // reopened: the answer as the server keeps it
        FragmentContainerActivity again = openAnswer("我的回复");
        waitForAttachment(again, "我的作文.pdf");
        assertEquals("第12、13页做完了", ((EditText) again.findViewById(R.id.edtTaskContent)).getText().toString());
        assertEquals(3, attachments(again).size());
        assertTrue(attachments(again).contains("我的朗读视频"));
        assertEquals("重新提交", ReadingScreens.text(again, R.id.btnSubmit));
        AppDriver.click(again, R.id.btnSubmit);
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return "提交成功".equals(AppDriver.lastToast());
            }
        });
    }
}
