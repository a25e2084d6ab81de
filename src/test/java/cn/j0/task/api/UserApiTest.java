package cn.j0.task.api;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

import cn.j0.task.dao.bean.User;
import cn.j0.task.testing.ServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account calls through the app's own UserApi, as LoginActivity and RegisterActivity make
 * them, against the running server stand-in (seed: stubs/server/seed.json).
 */
@RunWith(RobolectricTestRunner.class)
public class UserApiTest {

    @ClassRule
    public static ServerRule server = new ServerRule();

    private static final String TEACHER_LOGIN = "13800000001";
    private static final String TEACHER_PASSWORD = "teacher123";

    /** Records the callback's answer; the app delivers it on the main looper. */
    static class Answer extends FastJsonCallback {
        JSONObject response;
        Throwable error;

        Answer() {
            super(null);
        }

        @Override
        public void success(JSONObject jsonObject) {
            response = jsonObject;
        }

        @Override
        public void error(Throwable t) {
            error = t;
        }

        /** Idles the main looper until the callback ran (at most 10 s) and returns the answer. */
        JSONObject await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (response == null && error == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            if (error != null) {
                throw new AssertionError("request failed", error);
            }
            if (response == null) {
                fail("no answer within 10 s");
            }
            return response;
        }
    }

    private static JSONObject login(String loginName, String password) throws InterruptedException {
        Answer answer = new Answer();
        UserApi.getInstance().login("", loginName, password, answer);
        return answer.await();
    }

    private static JSONObject register(String userName, String password, int userType) throws InterruptedException {
        Answer answer = new Answer();
        UserApi.getInstance().register(userName, password, userName, userType, answer);
        return answer.await();
    }

    @Test
    public void teacherLogsIn() throws Exception {
        JSONObject response = login(TEACHER_LOGIN, TEACHER_PASSWORD);
        assertEquals(200, response.getIntValue("status"));
        User user = User.userFormJSONObject(response);
        assertNotNull(user.getUuid());
        assertFalse(user.getUuid().isEmpty());
        assertEquals("王老师", user.getUserName());
        assertEquals(TEACHER_LOGIN, user.getLoginName());
        assertTrue(user.isTeacher());

        // the avatar URL is served by the stand-in
        HttpURLConnection connection = (HttpURLConnection) new URL(user.getUserAvatar()).openConnection();
        assertEquals(200, connection.getResponseCode());
        assertEquals("image/png", connection.getContentType());
        connection.getInputStream().close();
    }

    @Test
    public void loginWithBindAndEmail() throws Exception {
        Answer answer = new Answer();
        UserApi.getInstance().login("miedu", "teacher@school.example", TEACHER_PASSWORD, answer);
        JSONObject response = answer.await();
        assertEquals(200, response.getIntValue("status"));
        assertTrue(User.userFormJSONObject(response).isTeacher());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        JSONObject response = login(TEACHER_LOGIN, "wrong-password");
        assertNotEquals(200, response.getIntValue("status"));
        assertEquals("用户名或密码错误", response.getString("message"));
    }

    @Test
    public void newStudentRegistersAndLogsIn() throws Exception {
        String userName = "139" + String.format("%08d", System.currentTimeMillis() % 100000000L);
        JSONObject registered = register(userName, "secret1", 2);
        assertEquals(200, registered.getIntValue("status"));
        User user = User.userFormJSONObject(registered);
        assertNotNull(user.getUuid());
        assertEquals(userName, user.getLoginName());
        assertFalse(user.isTeacher());

        JSONObject loggedIn = login(userName, "secret1");
        assertEquals(200, loggedIn.getIntValue("status"));
        User again = User.userFormJSONObject(loggedIn);
        assertEquals(user.getUuid(), again.getUuid());
        assertFalse(again.isTeacher());
    }

    @Test
    public void takenNameIsRefused() throws Exception {
        JSONObject response = register(TEACHER_LOGIN, "whatever", 2);
        assertNotEquals(200, response.getIntValue("status"));
        assertEquals("该用户名已被注册", response.getString("message"));
    }

    @Test
    public void pushClientIsLoggedOut() throws Exception {
        String uuid = User.userFormJSONObject(login(TEACHER_LOGIN, TEACHER_PASSWORD)).getUuid();
        Answer answer = new Answer();
        GeTuiApi.getInstance().logoutClient("client-1", uuid, answer);
        assertEquals(200, answer.await().getIntValue("status"));
    }
}
