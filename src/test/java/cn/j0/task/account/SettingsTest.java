/*
 * Tests the update check, the crash log, the avatar and nickname on SettingActivity, and reopening
 * closed classes. Several tests talk to the local server directly: offerVersion sets the version
 * it will offer and crashReports reads back the crash reports it received, so a test sets server
 * state, drives the UI and then checks the server. Each update test goes from the new-version
 * dialog through clickUpdate to the download dialog's NumberProgressBar, and ends either in an
 * install intent or in the upgradefailed toast with the file gone, depending on whether the
 * package manager reports the downloaded archive signed like the installed app. settings() reuses
 * MainDrawerTest's reminder launch and drawer helper.
 */
package cn.j0.task.account;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.daimajia.numberprogressbar.NumberProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.User;
import cn.j0.task.dao.bean.clazz.Clazz;
import cn.j0.task.session.Session;
import cn.j0.task.testing.AppDriver;
import cn.j0.task.testing.MediaStoreStandIn;
import cn.j0.task.testing.ServerRule;
import cn.j0.task.ui.FragmentContainerActivity;
import cn.j0.task.ui.activity.MainActivity;
import cn.j0.task.ui.activity.SettingActivity;
import cn.j0.task.ui.activity.SplashActivity;
import cn.j0.task.ui.activity.group.UnusedClassActivity;
import cn.j0.task.utils.CrashHandler;
import cn.j0.task.utils.KVO;
import cn.j0.task.utils.SDCardUtil;

import static cn.j0.task.testing.AppDriver.click;
import static cn.j0.task.testing.AppDriver.lastToast;
import static cn.j0.task.testing.AppDriver.next;
import static cn.j0.task.testing.AppDriver.start;
import static cn.j0.task.testing.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings and what hangs off them: the update check (automatic on
 * the task list, manual in MainActivity's settings), the crash log, the avatar on SettingActivity,
 * closed classes.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so server-side settings such as the offered version are set
        // again inside each test that needs them.
        AppDriver.freshStart();
    }

    /** Sets the latest version the server stand-in offers (its /__software control path). */
    static void offerVersion(String version) throws Exception {
        // The request goes to a control path on the local server, not to an address the app uses.
        HttpURLConnection connection = (HttpURLConnection) new URL(ServerRule.localUrl() + "/__software").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = connection.getOutputStream();
        // The body is form-encoded, so offerVersion("1.1") sends
        // last_version=1.1&is_force_upgrade=0, offering the version without forcing the upgrade.
        out.write(("last_version=" + version + "&is_force_upgrade=0").getBytes(StandardCharsets.UTF_8));
        out.close();
        // Any answer other than 200 fails the test before the UI is driven.
        assertEquals(200, connection.getResponseCode());
        // Reading and closing the response stream completes the exchange.
        connection.getInputStream().close();
    }

    /** MainActivity's settings page (drawer item), reached from the reminder notification. */
    static MainActivity settings() throws Exception {
        MainActivity main = MainDrawerTest.fromReminder();
        // Selecting the settings item puts the settings screen into MainActivity's content area;
        // the same activity is returned.
        MainDrawerTest.drawer(main, R.id.action_setting);
        return main;
    }

    static File crashLog() {
        // The log lives under external storage at J0/Task/Log/crash.log.
        return new File(Environment.getExternalStorageDirectory(), "J0/Task/Log/crash.log");
    }

    /** Taps the new-version dialog's positive button (立即更新); the download dialog then shows. */
    static void clickUpdate() {
        // The cast fails if the latest dialog is not a MaterialDialog.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Checking the button text first means a different dialog fails the test instead of having
        // the wrong button clicked.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.update), dialog.getActionButton(DialogAction.POSITIVE).getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** The crash reports the server stand-in received (its /__crashlogs control path). */
    static JSONArray crashReports() throws Exception {
        java.io.InputStream in = new URL(ServerRule.localUrl() + "/__crashlogs").openStream();
        // The \A delimiter makes the whole stream a single token, so next() returns the full body;
        // an empty body makes next() throw.
        java.util.Scanner scanner = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A");
        String body = scanner.next();
        in.close();
        // The body is a JSON object whose logs array holds one object per report.
        return JSON.parseObject(body).getJSONArray("logs");
    }

    static NumberProgressBar progressBarOfLatestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must be the showing download dialog, and it must contain the progress
        // bar.
        assertTrue("the download dialog shows", dialog != null && dialog.isShowing());
        NumberProgressBar bar = (NumberProgressBar) dialog.findViewById(R.id.numberProgressBar);
        assertNotNull(bar);
        return bar;
    }

    @Test
    public void taskListOffersNewerVersionAndShowsDownload() throws Exception {
        // The version is offered before the splash starts, so the automatic check on the task list
        // already sees it.
        offerVersion("1.1");
        AppDriver.signInStudent();
        FragmentContainerActivity tasks = next(start(SplashActivity.class, new Intent(Intent.ACTION_MAIN)), FragmentContainerActivity.class);
        AppDriver.waitForDialogText(tasks.getString(R.string.hiht_update));
        clickUpdate();
        final NumberProgressBar bar = progressBarOfLatestDialog();
        // The failure toast is resolved once so the condition only compares strings while polling.
        final String failed = tasks.getString(R.string.upgradefailed);
        waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return failed.equals(lastToast());
            }
        });
        // Progress above zero shows that bytes arrived before the package was refused.
        assertTrue("progress shown: " + bar.getProgress(), bar.getProgress() > 0);
        // the stand-in's package is not signed by this app, so it is refused and removed
        File apk = new File(SDCardUtil.getInstance(tasks).path("/Acme/Task/Tmp/"), "task_1.1.apk");
        assertFalse(apk.exists());
        // The download dialog is closed once the download fails.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Where MainActivity's manual update check saves version 1.2. */
    static File manualDownload(MainActivity main) {
        // The file name is built from the offered version: task_, then the version, then .apk, so
        // 1.2 gives task_1.2.apk.
        return new File(SDCardUtil.getInstance(main).path("/J0/Task/Tmp/"), "task_1.2.apk");
    }

    @Test
    public void manualCheckDownloadsNewerVersionAndOpensInstaller() throws Exception {
        offerVersion("1.2");
        AppDriver.signInTeacher();
        final MainActivity main = settings();
        // the download counts as this app's package, signed like the installed one
        Signature[] signatures = {new Signature("0a0b0c0d")};
        PackageInfo archive = new PackageInfo();
        archive.packageName = main.getPackageName();
        archive.signatures = signatures;
        ShadowPackageManager pm = shadowOf(main.getPackageManager());
        // The archive info is registered for the exact path the download will use, and this is set
        // up before the check is tapped.
        pm.setPackageArchiveInfo(manualDownload(main).getPath(), archive);
        pm.getInternalMutablePackageInfo(main.getPackageName()).signatures = signatures;
        click(main, R.id.txtCheck);
        AppDriver.waitForDialogText(main.getString(R.string.hiht_update));
        clickUpdate();
        final NumberProgressBar bar = progressBarOfLatestDialog();
        waitFor(new AppDriver.Condition() {
            public boolean holds() {
                // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity
                // below still returns it.
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        });
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer is pointed at the downloaded file, which must be non-empty.
        assertTrue(install.getData().getPath().endsWith("/J0/Task/Tmp/task_1.2.apk"));
        assertTrue(new File(install.getData().getPath()).length() > 0);
        assertTrue("progress shown: " + bar.getProgress(), bar.getProgress() > 0);
    }

    @Test
    public void manualCheckRefusesAnUnsignedPackage() throws Exception {
        offerVersion("1.2");
        AppDriver.signInTeacher();
        // No archive info is registered here, unlike the previous test, so the package manager has
        // no matching signatures to report.
        MainActivity main = settings();
        click(main, R.id.txtCheck);
        AppDriver.waitForDialogText(main.getString(R.string.hiht_update));
        clickUpdate();
        progressBarOfLatestDialog();
        // The download dialog is kept now, because later dialogs would change what getLatestDialog
        // returns.
        final Dialog download = ShadowDialog.getLatestDialog();
        waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return !download.isShowing();
            }
        });
        assertEquals(main.getString(R.string.upgradefailed), lastToast());
        // No installer starts and the downloaded file is gone.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(manualDownload(main).exists());
    }

    @Test
    public void manualCheckSaysUpToDateAndSendsTheWaitingCrashLog() throws Exception {
        File log = crashLog();
        log.getParentFile().mkdirs();
        // The log is written before sign-in and launch, so it is already waiting when the check
        // runs.
        Files.write(log.toPath(), "java.lang.IllegalStateException: earlier crash\n".getBytes(StandardCharsets.UTF_8));
        AppDriver.signInStudent();
        MainActivity main = settings();
        // With no offerVersion call in this test, the check answers that the app is up to date.
        click(main, R.id.txtCheck);
        final String upToDate = main.getString(R.string.uptodate);
        waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return upToDate.equals(lastToast());
            }
        });
        // the server stored the log (answer <status code="200"/>), so it is deleted here
        final File sent = log;
        waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return !sent.exists();
            }
        });
        JSONObject report = crashReports().getJSONObject(0);
        // The report carries the file's text unchanged, the app code and the signed-in user's
        // uuid.
        assertEquals("java.lang.IllegalStateException: earlier crash\n", report.getString("crash_msg"));
        assertEquals("TASK_ANDROID", report.getString("app_code"));
        assertEquals(Session.getInstance().getCurrentUser().getUuid(), report.getString("user_id"));
    }

    @Test
    public void uncaughtExceptionWritesAndSendsTheCrashLog() throws Exception {
        // the phone details in the log need the phone-state permission the manifest asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // assertSame proves the default handler is the CrashHandler instance itself, not a wrapper
        // around it.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertSame("the application installs the crash handler", CrashHandler.getInstance(), handler);
        // stands in for the system's handler the crash is passed on to (it would end the process)
        final Throwable[] passedOn = new Throwable[1];
        // Reflection swaps the private handler that CrashHandler passes crashes on to, so the
        // crash is recorded instead of reaching the original handler.
        Field system = CrashHandler.class.getDeclaredField("_defaultCrashHandler");
        system.setAccessible(true);
        system.set(handler, new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable e) {
                passedOn[0] = e;
            }
        });
        // where the handler keeps its log (fixed when the class was loaded)
        Field path = CrashHandler.class.getDeclaredField("PATH");
        path.setAccessible(true);
        final File log = new File((String) path.get(null), "crash.log");
        log.delete();
        Thread crashing = new Thread(new Runnable() {
            public void run() {
                // The exception is thrown on a new thread, where nothing catches it, so it reaches
                // the default handler.
                throw new IllegalStateException("crash in a worker");
            }
        });
        crashing.start();
        // join waits at most 15000 ms, 15 seconds, for the handler to finish on the crashing
        // thread.
        crashing.join(15000);
        assertNotNull("the crash is passed on", passedOn[0]);
        assertEquals("crash in a worker", passedOn[0].getMessage());
        // written, posted and stored by the server (<status code="200"/>), then deleted
        assertFalse(log.exists());
        JSONArray reports = crashReports();
        // Exactly one report must arrive, the one for this crash.
        assertEquals(1, reports.size());
        String message = reports.getJSONObject(0).getString("crash_msg");
        assertTrue(message, message.contains("java.lang.IllegalStateException: crash in a worker"));
        // The message holds the exception line and the version name.
        assertTrue(message, message.contains("version-name:1.0"));
    }

    @Test
    public void avatarFromCameraOnSettingScreen() throws Exception {
        MediaStoreStandIn.install();
        AppDriver.signInTeacher();
        MainActivity main = MainDrawerTest.fromReminder();
        // Tapping the drawer header opens SettingActivity, not a drawer screen.
        click(main, R.id.navigationHeader);
        SettingActivity setting = next(main, SettingActivity.class);
        click(setting, R.id.rlytAvatar);
        AppDriver.clickInDialog(setting.getString(R.string.select_modify_camera));
        ShadowActivity shadow = shadowOf(setting);
        ShadowActivity.IntentForResult capture = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The capture result comes back with no data intent, so the screen must use the file it
        // named for the picture.
        shadow.receiveResult(capture.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop request points at head.png in the J0/Task/Camera folder, the file the capture
        // is expected to fill.
        assertTrue(crop.intent.getData().getPath().endsWith("/J0/Task/Camera/head.png"));
        // SettingActivity's avatar view has a different id, so it is passed in.
        ProfileTest.cropped(setting, crop, R.id.imgViewAvatar, 0xFFCC6633);
    }

    @Test
    public void nicknameSavedOnSettingScreen() throws Exception {
        AppDriver.signInStudent();
        MainActivity main = MainDrawerTest.fromReminder();
        click(main, R.id.navigationHeader);
        final SettingActivity setting = next(main, SettingActivity.class);
        // The spaces around the name are expected to be trimmed before saving.
        AppDriver.type(setting, R.id.edtNickName, " 李小华 ");
        AppDriver.clickMenu(setting, R.id.action_menu);
        waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return setting.getString(R.string.save_success).equals(lastToast());
            }
        });
        assertEquals("李小华", Session.getInstance().getCurrentUser().getUserName());
        assertEquals("李小华", ((TextView) setting.findViewById(R.id.txtNickName)).getText().toString());
        // The saved name must show in both the nickname field and the name label, and in the
        // session.
        assertEquals("李小华", ((TextView) setting.findViewById(R.id.txtName)).getText().toString());
        // the server keeps it: the next login answers with the new name
        assertEquals("李小华", AppDriver.signInStudent().getUserName());
    }

    @Test
    public void closedClassIsRecovered() throws Exception {
        User teacher = AppDriver.signInTeacher();
        // the teacher closed 三年级二班数学 earlier
        AppDriver.Answer closed = new AppDriver.Answer();
        // Class 102 is closed through GroupApi before the UI opens; Answer collects the server's
        // reply.
        GroupApi.getInstance().closeGroup("102", 0, teacher.getUuid(), closed);
        // The close must succeed, or the list would have nothing to recover.
        assertEquals(200, closed.get().getIntValue("status"));
        final Object[] recovered = new Object[1];
        BaseApplication.getInstance().getKvo().registerObserver("RecoverGroupSuccess", new KVO.Observer() {
            public void onEvent(String event, Object... args) {
                // The observer keeps the first argument of the RecoverGroupSuccess event, later
                // checked as the recovered Clazz.
                recovered[0] = args[0];
            }
        });

        MainActivity main = settings();
        click(main, R.id.txtCloseClass);
        UnusedClassActivity unused = next(main, UnusedClassActivity.class);
        AppDriver.waitForText(unused, "三年级二班数学");
        AppDriver.clickMenu(unused, R.id.action_menu);
        // Pressing the menu button with no class selected only shows the group_empty toast.
        assertEquals(unused.getString(R.string.group_empty), lastToast());
        // Selecting the row and then pressing the menu button again starts the recovery.
        AppDriver.clickRow(unused, "三年级二班数学");
        AppDriver.clickMenu(unused, R.id.action_menu);
        final String success = unused.getString(R.string.group_recover_success_txt);
        waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return success.equals(lastToast());
            }
        });
        assertEquals("102", ((Clazz) recovered[0]).getClassId());
        // The recovered class is removed from this screen's list.
        assertEquals(0, ((ListView) unused.findViewById(R.id.listView)).getCount());
        // the server has it open again: a new visit lists no closed class
        final UnusedClassActivity again = start(UnusedClassActivity.class);
        waitFor(new AppDriver.Condition() {
            public boolean holds() {
                // The test waits for the adapter, because an empty list before loading would pass
                // the count check without the server's answer.
                return ((ListView) again.findViewById(R.id.listView)).getAdapter() != null;
            }
        });
        assertEquals(0, ((ListView) again.findViewById(R.id.listView)).getCount());
    }
}
