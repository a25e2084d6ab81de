/*
 * Drives start-up, login, logout and registration end to end under Robolectric, using AppDriver's
 * static helpers to start activities, type, click, wait and read toasts. Every test begins with
 * AppDriver.freshStart(). Tests that need a logged-in user call signInStudent or signInTeacher
 * before launching. The shared helpers build on each other: launch opens the splash as the
 * launcher would, loginScreen idles past the splash and collects the LoginActivity it started, and
 * hosted reads the fragment in the container. Each test then checks the next started activity,
 * whether the source screen is finishing, the last toast text and Session's current user.
 */
package cn.j0.task.account;

import android.app.AlarmManager;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.igexin.sdk.PushManager;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.dao.bean.User;
import cn.j0.task.session.Session;
import cn.j0.task.testing.AppDriver;
import cn.j0.task.ui.FragmentContainerActivity;
import cn.j0.task.ui.activity.LoginActivity;
import cn.j0.task.ui.activity.RegisterActivity;
import cn.j0.task.ui.activity.SplashActivity;
import cn.j0.task.ui.fragment.TaskFragment;

import static cn.j0.task.testing.AppDriver.click;
import static cn.j0.task.testing.AppDriver.idle;
import static cn.j0.task.testing.AppDriver.lastToast;
import static cn.j0.task.testing.AppDriver.next;
import static cn.j0.task.testing.AppDriver.start;
import static cn.j0.task.testing.AppDriver.type;
import static cn.j0.task.testing.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start, log in and register: from the launcher's SplashActivity to the login
 * screen or the task list, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartLoginTest {

    /**
     * Runs before every test; tests that expect no saved user, such as those starting from
     * loginScreen, rely on it having run first.
     */
    @Before
    public void setUp() throws Exception {
        AppDriver.freshStart();
    }

    /** The launcher's start: SplashActivity with ACTION_MAIN. */
    static SplashActivity launch() {
        // Passing ACTION_MAIN gives the splash the intent a launcher start carries; callers follow
        // it with next() to collect whichever screen the splash opens.
        return start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
    }

    /** The login screen the splash leads to with no saved user. */
    static LoginActivity loginScreen() throws Exception {
        // Callers must not have signed a user in, since with a saved user the splash opens the
        // task list instead and next() would find no LoginActivity.
        SplashActivity splash = launch();
        // idle(600) advances the main looper so the splash has started its next screen before
        // next() collects it.
        idle(600);
        return next(splash, LoginActivity.class);
    }

    /** The fragment a FragmentContainerActivity hosts. */
    static Fragment hosted(FragmentContainerActivity activity) {
        // The lookup is by R.id.container, so it yields null when nothing is hosted there; callers
        // test it with instanceof, which is false for null.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void startWithoutUserShowsLogin() throws Exception {
        LoginActivity login = loginScreen();
        assertTrue(login.findViewById(R.id.btnLogin).isShown());
    }

    @Test
    public void startWithSavedUserShowsTaskList() throws Exception {
        // The saved student makes the splash go straight to the task list, skipping the login
        // screen.
        AppDriver.signInStudent();
        SplashActivity splash = launch();
        final FragmentContainerActivity tasks = next(splash, FragmentContainerActivity.class);
        assertTrue(hosted(tasks) instanceof TaskFragment);
        // isFinishing shows the splash closed itself once it had started the task list.
        assertTrue(splash.isFinishing());
        // The list is filled asynchronously, so the test polls until the adapter reports at least
        // one item instead of checking immediately.
        waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return ((RecyclerView) tasks.findViewById(R.id.comm_recycler_view)).getAdapter().getItemCount() > 0;
            }
        });
        // Idling gives the update check room to finish before asserting there is no dialog;
        // without it a dialog still on its way would pass unseen.
        idle(300);
        // the update check found no newer version (the stand-in offers 1.0), so no dialog shows
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void loginLeadsToTaskList() throws Exception {
        LoginActivity login = loginScreen();
        type(login, R.id.edtUserName, "teacher@school.example");
        type(login, R.id.edtPassword, AppDriver.TEACHER_PASSWORD);
        click(login, R.id.btnLogin);
        FragmentContainerActivity tasks = next(login, FragmentContainerActivity.class);
        assertTrue(hosted(tasks) instanceof TaskFragment);
        assertTrue(login.isFinishing());
        // The saved user's name and teacher flag come from the server's answer, not from the typed
        // email, which is why the name differs from the login text.
        User saved = Session.getInstance().getCurrentUser();
        assertNotNull(saved);
        assertEquals("王老师", saved.getUserName());
        assertTrue(saved.isTeacher());
    }

    @Test
    public void emptyFieldsAreRefusedOnTheScreen() throws Exception {
        LoginActivity login = loginScreen();
        // With both fields empty the name is checked first, so only the name-blank toast appears;
        // the second click, with a name but no password, then gives the password message.
        click(login, R.id.btnLogin);
        assertEquals(login.getString(R.string.login_name_blank_msg), lastToast());
        type(login, R.id.edtUserName, AppDriver.TEACHER);
        click(login, R.id.btnLogin);
        assertEquals(login.getString(R.string.login_password_blank_msg), lastToast());
        // After idling, nothing was started and no user was saved, showing both refusals stayed on
        // the screen.
        idle(300);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(Session.getInstance().getCurrentUser());
    }

    @Test
    public void wrongPasswordStaysOnLogin() throws Exception {
        LoginActivity login = loginScreen();
        type(login, R.id.edtUserName, AppDriver.TEACHER);
        type(login, R.id.edtPassword, "wrong");
        click(login, R.id.btnLogin);
        // The refusal comes back asynchronously; the toast carries the server's message followed
        // by the HTTP status in parentheses, which is what the wait looks for.
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return lastToast() != null && lastToast().contains("(401)");
            }
        });
        assertEquals("用户名或密码错误(401)", lastToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // The login screen stays open so the user can try again.
        assertFalse(login.isFinishing());
        assertNull(Session.getInstance().getCurrentUser());
    }

    @Test
    public void thirdPartyLoginAsksThePlatformAndReportsItsRefusal() throws Exception {
        LoginActivity login = loginScreen();
        // llytSelectLogin opens a dialog of platforms; waiting for one label first makes sure the
        // dialog is up before another entry is clicked.
        click(login, R.id.llytSelectLogin);
        AppDriver.waitForDialogText("新浪微博");
        AppDriver.clickInDialog("QQ");
        // the sign-in stand-in has no signed-in account to give, so the platform refuses
        assertEquals(login.getString(R.string.msg_auth_error), lastToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(Session.getInstance().getCurrentUser());
    }

    @Test
    public void doubleBackExits() throws Exception {
        LoginActivity login = loginScreen();
        // The first back press only shows exit_hint and leaves the activity open; the second, sent
        // straight after, finishes it.
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(login.getString(R.string.exit_hint), lastToast());
        assertFalse(login.isFinishing());
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(login.isFinishing());
    }

    @Test
    public void logoutCancelsAlarmsUnbindsPushAndReturnsToLogin() throws Exception {
        // a returning teacher: saved by an earlier login, which also started the push client
        AppDriver.signInTeacher();
        // With the push client initialised, logout has a registration to unbind, which is what the
        // offline-user check at the end depends on.
        PushManager.getInstance().initialize(BaseApplication.getInstance());
        FragmentContainerActivity tasks = next(launch(), FragmentContainerActivity.class);
        // the teacher's reminders were set when the app came to the front
        waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return !BaseApplication.getInstance().getScheduleList().isEmpty();
            }
        });
        // Its shadow is read before and after logout to see the alarms go from some to none.
        AlarmManager alarms = ProfileTest.appAlarmManager();
        assertFalse(shadowOf(alarms).getScheduledAlarms().isEmpty());
        // The avatar opens the profile in a second FragmentContainerActivity, whose logout row
        // leads back to login.
        click(tasks, R.id.img_avatar);
        FragmentContainerActivity profile = next(tasks, FragmentContainerActivity.class);
        click(profile, R.id.txt_logout);
        next(profile, LoginActivity.class);
        // Logout finishes both the profile and the task list beneath it, clears the session user
        // and cancels every scheduled alarm.
        assertTrue(profile.isFinishing());
        assertTrue(tasks.isFinishing());
        assertNull(Session.getInstance().getCurrentUser());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        // idle(500) lets the push logout request complete before the offline user is checked.
        idle(500);
        // logoutclient went through, so no unbinding waits for the next login
        assertNull(Session.getInstance().getLogoutOfflineUser());
    }

    @Test
    public void registerAsStudentLogsIn() throws Exception {
        LoginActivity login = loginScreen();
        // txtNewUser opens registration, where btnStudent picks the role before the fields are
        // filled.
        click(login, R.id.txtNewUser);
        RegisterActivity register = next(login, RegisterActivity.class);
        click(register, R.id.btnStudent);
        type(register, R.id.edtUserName, "new.pupil@school.example");
        type(register, R.id.edtPassword, "pupil123");
        click(register, R.id.btnRegister);
        FragmentContainerActivity tasks = next(register, FragmentContainerActivity.class);
        assertTrue(hosted(tasks) instanceof TaskFragment);
        User saved = Session.getInstance().getCurrentUser();
        assertEquals("new.pupil", saved.getUserName());
        assertFalse(saved.isTeacher());
    }

    @Test
    public void registerChecksNameForm() throws Exception {
        // Registration is started on its own, without splash or login, since only the form check
        // is under test.
        RegisterActivity register = start(RegisterActivity.class);
        click(register, R.id.btnTeacher);
        // The name "teacher-wang" fails the form check, so register_name_error_msg is toasted and
        // nothing is started.
        type(register, R.id.edtUserName, "teacher-wang");
        type(register, R.id.edtPassword, "secret1");
        click(register, R.id.btnRegister);
        assertEquals(register.getString(R.string.register_name_error_msg), lastToast());
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void takenNameIsRefused() throws Exception {
        RegisterActivity register = start(RegisterActivity.class);
        click(register, R.id.btnTeacher);
        // The existing student's name is reused, so the server answers 409 and its message is
        // shown with that status.
        type(register, R.id.edtUserName, AppDriver.STUDENT);
        type(register, R.id.edtPassword, "secret1");
        click(register, R.id.btnRegister);
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean holds() {
                return lastToast() != null && lastToast().contains("(409)");
            }
        });
        assertEquals("该用户名已被注册(409)", lastToast());
        assertNull(shadowOf(register).getNextStartedActivity());
        assertNull(Session.getInstance().getCurrentUser());
    }
}
