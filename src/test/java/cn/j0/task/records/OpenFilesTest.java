/*
 * Checks what tapping an item in my documents or micro-courses opens, by file type. Audio is
 * downloaded and played in a popup, and an image opens InfoImageActivity with its attachment. PDF
 * and Office files are downloaded and handed out with an ACTION_VIEW intent, and a micro-course
 * opens WeiKeActivity with its video URL. setUp signs in the teacher and gives every media source
 * a 1000 ms duration so the audio popup can play. viewIntent waits for and consumes the next
 * started activity, so successive calls in one test see successive intents.
 */
package cn.j0.task.records;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import cn.j0.task.R;
import cn.j0.task.dao.bean.Attachment;
import cn.j0.task.ui.activity.MyDocsActivity;
import cn.j0.task.ui.activity.note.InfoImageActivity;
import cn.j0.task.ui.activity.task.WeiKeActivity;
import cn.j0.task.utils.AppUtil;

import static cn.j0.task.testing.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Opening a file of my documents or micro-courses (Attachment.viewOnline). */
@RunWith(RobolectricTestRunner.class)
public class OpenFilesTest {

    @Before
    public void setUp() throws Exception {
        freshStart();
        signInTeacher();
        // Every source gets a 1000 ms duration and no preparation delay, so playback in the popup
        // can start.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
    }

    /** Audio is downloaded to /J0/Task/Attachment/ and plays in the popup. */
    @Test
    public void audioPlaysInThePopup() throws Exception {
        MyDocsActivity docs = MyDocsTest.myDocsFromTheDrawer("课堂练习.pdf");
        clickRow(docs, "课文朗读.mp3");
        // The audio dialog is recognised by its playProgress view, since other dialogs may also be
        // showing.
        waitFor(new Condition() {
            public boolean holds() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.playProgress) != null;
            }
        });
        // The downloaded copy of item 311 must exist and be non-empty where AppUtil places
        // attachments.
        File file = new File(AppUtil.getTaskAttachmentLocalFullFileName(311, "mp3"));
        assertTrue(file.length() > 0);
        final ImageView control = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.imgViewAudioControl);
        // Playback is confirmed by the control icon switching to icon_audio_stop.
        waitFor(new Condition() {
            public boolean holds() {
                return shadowOf(control.getDrawable()).getCreatedFromResId() == R.drawable.icon_audio_stop;
            }
        });
    }

    /** An image opens in the image viewer. */
    @Test
    public void imageOpensInTheViewer() throws Exception {
        MyDocsActivity docs = MyDocsTest.myDocsFromTheDrawer("课堂练习.pdf");
        clickRow(docs, "单词卡片.png");
        InfoImageActivity viewer = next(docs, InfoImageActivity.class);
        Attachment shown = (Attachment) viewer.getIntent().getSerializableExtra("attachment");
        // The viewer receives the Attachment itself, and its URL must be the hosted copy.
        assertEquals("http://api.example/upload/docs/313.png", shown.getUrl());
    }

    /** PDF and Office files are downloaded, then handed to a viewer app by intent. */
    @Test
    public void pdfAndOfficeFilesGoToAViewer() throws Exception {
        MyDocsActivity docs = MyDocsTest.myDocsFromTheDrawer("课堂练习.pdf");
        clickRow(docs, "课堂练习.pdf");
        Intent pdf = viewIntent(docs);
        // The intent points at the downloaded local file of item 312, which must hold data.
        assertTrue(pdf.getData().getPath().endsWith("/J0/Task/Attachment/312.pdf"));
        assertTrue(new File(pdf.getData().getPath()).length() > 0);

        clickRow(docs, "教案.docx");
        Intent word = viewIntent(docs);
        // The second viewIntent call sees this intent because the first call already consumed the
        // PDF one.
        assertTrue(word.getData().getPath().endsWith("/J0/Task/Attachment/314.docx"));
    }

    /** A micro-course (no hosted copy) plays its own URL. */
    @Test
    public void microCoursePlays() throws Exception {
        MyDocsActivity courses = MyDocsTest.myCoursesFromTheHomeTile();
        clickRow(courses, "字母歌微课");
        WeiKeActivity player = next(courses, WeiKeActivity.class);
        // The player is given the course's own URL as the videoUrl extra.
        assertEquals("http://api.example/upload/docs/321.mp4", player.getIntent().getStringExtra("videoUrl"));
    }

    private static Intent viewIntent(final MyDocsActivity docs) {
        // Peeks without consuming until some activity start is recorded, then takes it with
        // getNextStartedActivity.
        waitFor(new Condition() {
            public boolean holds() {
                return shadowOf(docs).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(docs).getNextStartedActivity();
        // Only ACTION_VIEW intents pass; the caller checks the data path.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent;
    }
}
