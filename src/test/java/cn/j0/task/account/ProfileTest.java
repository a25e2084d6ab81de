/*
 * Covers the profile screens reached from the task list's avatar, each hosted by its own
 * FragmentContainerActivity; the fragment in R.id.container tells which screen is open. setUp
 * signs in a teacher and walks from the splash screen to the task list, and profile() taps the
 * avatar to reach UserInfoFragment, so every test begins there. Changes are checked on screen, in
 * Session's current user and, where the test can reach it, on the server through a new sign-in or
 * by fetching the served bytes. cropped and fetch are static so SettingsTest reuses them for its
 * avatar flow.
 */
package cn.j0.task.account;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import cn.j0.task.R;
import cn.j0.task.dao.bean.User;
import cn.j0.task.session.Session;
import cn.j0.task.testing.AppDriver;
import cn.j0.task.testing.ServerRule;
import cn.j0.task.ui.FragmentContainerActivity;
import cn.j0.task.ui.activity.SplashActivity;
import cn.j0.task.ui.fragment.AboutUsFragment;
import cn.j0.task.ui.fragment.ChangelogFragment;
import cn.j0.task.ui.fragment.ModifyNicknameFragment;
import cn.j0.task.ui.fragment.TaskFragment;
import cn.j0.task.ui.fragment.UserInfoFragment;
import cn.j0.task.utils.AlarmUtil;
import cn.j0.task.utils.SDCardUtil;

import static cn.j0.task.testing.AppDriver.click;
import static cn.j0.task.testing.AppDriver.lastToast;
import static cn.j0.task.testing.AppDriver.next;
import static cn.j0.task.testing.AppDriver.start;
import static cn.j0.task.testing.AppDriver.texts;
import static cn.j0.task.testing.AppDriver.type;
import static cn.j0.task.testing.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile reached from the task list's avatar: name, nickname,
 * avatar, cache, log out, changelog, about.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * The task list each test starts from; setUp sets it anew for every test.
     */
    private FragmentContainerActivity taskList;

    @Before
    public void setUp() throws Exception {
        AppDriver.freshStart();
        AppDriver.signInTeacher();
        // the saved user's start: splash -> task list
        SplashActivity splash = start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        taskList = next(splash, FragmentContainerActivity.class);
        assertTrue(hosted(taskList) instanceof TaskFragment);
    }

    static Object hosted(FragmentContainerActivity activity) {
        // Returns the fragment in R.id.container, or null when there is none, which makes the
        // callers' instanceof checks fail.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The task list's avatar opens the profile. */
    private FragmentContainerActivity profile() throws Exception {
        click(taskList, R.id.img_avatar);
        // Each screen is a new FragmentContainerActivity, so next is given the expected class and
        // the hosted fragment tells the screens apart.
        FragmentContainerActivity profile = next(taskList, FragmentContainerActivity.class);
        assertTrue(hosted(profile) instanceof UserInfoFragment);
        return profile;
    }

    @Test
    public void profileShowsNameAccountAndAvatar() throws Exception {
        final FragmentContainerActivity profile = profile();
        assertEquals("王老师", ((TextView) profile.findViewById(R.id.txt_nick_name)).getText().toString());
        assertEquals(AppDriver.TEACHER, ((TextView) profile.findViewById(R.id.txt_user_name)).getText().toString());
        assertTrue(texts(profile).contains(profile.getString(R.string.user_info_title)));
        // The avatar is set some time after the screen opens, so the test polls until the
        // ImageView holds a drawable.
        waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return ((ImageView) profile.findViewById(R.id.img_avatar)).getDrawable() != null;
            }
        });
    }

    @Test
    public void nicknameChangeShowsOnProfile() throws Exception {
        FragmentContainerActivity profile = profile();
        click(profile, R.id.layout_nickname);
        final FragmentContainerActivity modify = next(profile, FragmentContainerActivity.class);
        assertTrue(hosted(modify) instanceof ModifyNicknameFragment);
        // The field starts with the current nickname.
        assertEquals("王老师", ((TextView) modify.findViewById(R.id.edt_modify_nickname)).getText().toString());
        // The typed value has spaces on both sides; the saved name without them shows the input is
        // trimmed before it is saved.
        type(modify, R.id.edt_modify_nickname, "  王大明 ");
        AppDriver.clickMenu(modify, R.id.action_menu);
        // The screen finishing marks the end of the save, after which the profile and the session
        // are checked.
        waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return modify.isFinishing();
            }
        });
        // The profile screen, still open under the finished one, must show the new name.
        assertEquals("王大明", ((TextView) profile.findViewById(R.id.txt_nick_name)).getText().toString());
        assertEquals("王大明", Session.getInstance().getCurrentUser().getUserName());
        // the server keeps it: the next login answers with the new name
        assertEquals("王大明", AppDriver.signInTeacher().getUserName());
    }

    @Test
    public void emptyNicknameIsRefused() throws Exception {
        FragmentContainerActivity profile = profile();
        click(profile, R.id.layout_nickname);
        FragmentContainerActivity modify = next(profile, FragmentContainerActivity.class);
        // Spaces alone trim to an empty name.
        type(modify, R.id.edt_modify_nickname, "   ");
        AppDriver.clickMenu(modify, R.id.action_menu);
        // These checks run right after the tap with no waiting, so the refusal has to happen at
        // once: the toast shows, the screen stays open and the session keeps the old name.
        assertEquals(modify.getString(R.string.nickname_empty), lastToast());
        assertFalse(modify.isFinishing());
        assertEquals("王老师", Session.getInstance().getCurrentUser().getUserName());
    }

    @Test
    public void avatarFromGalleryIsCroppedAndUploaded() throws Exception {
        final FragmentContainerActivity profile = profile();
        click(profile, R.id.layout_avatar);
        AppDriver.clickInDialog(profile.getString(R.string.select_modify_photo));
        ShadowActivity shadow = shadowOf(profile);
        // The next started-for-result intent is the photo picker, and its result is answered with
        // a content URI as a gallery would return.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // After the pick the screen asks for a crop of the chosen image; the color given to
        // cropped is what its returned picture is filled with.
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        cropped(profile, crop, R.id.img_avatar, 0xFF3366CC);
    }

    /**
     * The crop the screen asked for comes back with a picture of the color: the avatar view shows
     * it, and the saved picture is served at the user's unchanged avatar address.
     */
    static void cropped(final Activity screen, ShadowActivity.IntentForResult crop, final int avatarId, int color) throws Exception {
        // A 150 by 150 bitmap filled with one color is what the crop result returns in its data
        // extra.
        final Bitmap head = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        head.eraseColor(color);
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", head));
        waitFor(new AppDriver.Condition() {
            public boolean holds() {
                ImageView avatar = (ImageView) screen.findViewById(avatarId);
                // The check uses ==, so the avatar view must hold this very Bitmap object.
                return avatar.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) avatar.getDrawable()).getBitmap() == head;
            }
        });
        // The cropped picture is expected as head.png in the app's cache folder.
        File saved = new File(SDCardUtil.getInstance(screen).path("/J0/Task/Cache/"), "head.png");
        User user = Session.getInstance().getCurrentUser();
        // The user's avatar address is read after the crop and compared byte for byte with the
        // saved file, and this runs with no further waiting once the avatar shows.
        assertTrue(Arrays.equals(Files.readAllBytes(saved.toPath()), fetch(user.getUserAvatar())));
    }

    @Test
    public void clearCacheEmptiesTheAppFolder() throws Exception {
        FragmentContainerActivity profile = profile();
        // A three-byte file is placed in the cache folder so there is something for the clear to
        // remove.
        File cached = new File(SDCardUtil.getInstance(profile).path("/J0/Task/Cache/"), "old.png");
        cached.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(cached);
        out.write(new byte[]{1, 2, 3});
        out.close();
        click(profile, R.id.txt_clear_cache);
        // The toast and the removal are checked right after the tap, so clearing must finish
        // before it returns.
        assertEquals(profile.getString(R.string.clear_success), lastToast());
        assertFalse(cached.exists());
    }

    @Test
    public void changelogShowsTheShippedLog() throws Exception {
        FragmentContainerActivity profile = profile();
        click(profile, R.id.txt_update_log);
        FragmentContainerActivity changelog = next(profile, FragmentContainerActivity.class);
        assertTrue(hosted(changelog) instanceof ChangelogFragment);
        String shown = texts(changelog);
        // The shown text is passed as the message, so a failure prints everything on the screen.
        assertTrue(shown, shown.contains("更新记录"));
        assertTrue(shown, shown.contains("版本 1.0"));
    }

    @Test
    public void aboutShowsVersionCopiesAndShares() throws Exception {
        FragmentContainerActivity profile = profile();
        click(profile, R.id.txt_about_us);
        FragmentContainerActivity about = next(profile, FragmentContainerActivity.class);
        assertTrue(hosted(about) instanceof AboutUsFragment);
        // The version label must match this exact text.
        assertEquals("版本号：1.0", ((TextView) about.findViewById(R.id.txt_app_version)).getText().toString());

        click(about, R.id.btn_wechat);
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the R.string.J0 text on the clipboard and shows the copy hint.
        assertEquals(about.getString(R.string.J0), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(about.getString(R.string.copy_hiht), lastToast());

        click(about, R.id.btn_share);
        Intent chooser = shadowOf(about).getNextStartedActivity();
        // Sharing starts a chooser whose EXTRA_INTENT holds the ACTION_SEND intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text must begin with the share content string and contain the share page
        // address.
        assertTrue(text, text.startsWith(about.getString(R.string.app_share_content)));
        assertTrue(text, text.contains("http://www.taskapp.example/app2/share.html"));
    }

    /** The AlarmManager AlarmUtil holds (it keeps the first one it was given). */
    static AlarmManager appAlarmManager() throws Exception {
        // Reflection reads AlarmUtil's private static field manager; renaming it makes
        // getDeclaredField throw NoSuchFieldException.
        Field field = AlarmUtil.class.getDeclaredField("manager");
        field.setAccessible(true);
        // get(null) works because the field is static.
        return (AlarmManager) field.get(null);
    }

    /** The bytes the server stand-in serves at the app's URL. */
    static byte[] fetch(String url) throws Exception {
        // Only the path of the app's URL is kept and joined to ServerRule.localUrl(), so the
        // request goes to the local server whatever host the app's URL names; the query string is
        // dropped because getPath leaves it out.
        URL local = new URL(ServerRule.localUrl() + new URL(url).getPath());
        InputStream in = local.openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // read returns -1 at the end of the stream, which ends the loop; each chunk of up to 4096
        // bytes is appended in order.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
