package cn.j0.task.teacher;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.clazz.Clazz;
import cn.j0.task.dao.bean.clazz.ClazzListResponse;
import cn.j0.task.dao.bean.task.Task;
import cn.j0.task.session.Session;
import cn.j0.task.testing.AppDriver;

import static org.junit.Assert.assertEquals;

/**
 * What the teacher-task tests share: the signed-in user's data fetched through the app's own
 * GroupApi (a class, a task) and a student's submissions made the way the app submits them.
 * Seed: stubs/server/seed.json (class 101; tasks 201 workbook, 202 exam paper, 203 and 205 words,
 * 204 reading; 205 already has the student's result).
 */
final class TeacherScreens {

    static final String STUDENT_UUID = "3f6c1a0e9b2d4c7a8e5f01234567b002";

    interface ApiCall {
        void run(String uuid, FastJsonCallback callback);
    }

    private TeacherScreens() {
    }

    /** Calls the API as the signed-in user and waits for its answer (status 200 expected). */
    static JSONObject call(ApiCall call) {
        AppDriver.Answer callback = new AppDriver.Answer();
        call.run(Session.getInstance().getCurrentUser().getUuid(), callback);
        JSONObject answer = callback.get();
        assertEquals(answer.toJSONString(), 200, answer.getIntValue("status"));
        return answer;
    }

    /** The signed-in teacher's class of that id, as the class list gives it. */
    static Clazz clazz(String classId) {
        JSONObject answer = call(new ApiCall() {
            public void run(String uuid, FastJsonCallback callback) {
                GroupApi.getInstance().getGroups(uuid, callback);
            }
        });
        for (Clazz clazz : ClazzListResponse.getClassesResponseFromJsonObject(answer).getClazzs()) {
            if (classId.equals(clazz.getClassId())) {
                return clazz;
            }
        }
        throw new AssertionError("no class " + classId);
    }

    /** The task as its detail gives it. */
    static Task task(final String taskId) {
        JSONObject answer = call(new ApiCall() {
            public void run(String uuid, FastJsonCallback callback) {
                GroupApi.getInstance().getTaskDetail(taskId, uuid, callback);
            }
        });
        return Task.getTaskFromJsonObject(answer.getJSONObject("task"));
    }

    /** A small PNG file standing for a scanned or photographed page. */
    static String pageFile(String name) throws Exception {
        android.graphics.Bitmap page = android.graphics.Bitmap.createBitmap(60, 80, android.graphics.Bitmap.Config.ARGB_8888);
        page.eraseColor(0xFFFFFFFF);
        File file = new File(cn.j0.task.BaseApplication.getInstance().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        page.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }

    /**
     * The signed-in student hands in the reading of task 204: two sentences, the words in lower case
     * as the evaluation service gives them, "doctor" read badly.
     */
    static void studentReads() throws Exception {
        AppDriver.signInStudent();
        final File voice = new File(pageFile("reading.png").replace("reading.png", "reading.mp3"));
        FileOutputStream out = new FileOutputStream(voice);
        out.write(new byte[]{(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x64, 0, 0, 0, 0});
        out.close();
        final String content = "{\"totalScore\":76,\"wrongCount\":1,\"wordsCount\":9,\"result\":[{\"sentenceResult\":["
                + "{\"content\":\"this\",\"score\":4.5},{\"content\":\"is\",\"score\":4.4},{\"content\":\"my\",\"score\":4.6},"
                + "{\"content\":\"family\",\"score\":4.3}]},{\"sentenceResult\":["
                + "{\"content\":\"my\",\"score\":4.5},{\"content\":\"father\",\"score\":4.2},{\"content\":\"is\",\"score\":4.8},"
                + "{\"content\":\"a\",\"score\":4.6},{\"content\":\"doctor\",\"score\":1.2}]}]}";
        call(new ApiCall() {
            public void run(String uuid, FastJsonCallback callback) {
                GroupApi.getInstance().submitReadTest(content, voice, "204", uuid, callback);
            }
        });
    }

    /** The signed-in student hands in a task with a text answer and photographed pages. */
    static void studentAnswers(final String taskId, final String text, int pages) throws Exception {
        AppDriver.signInStudent();
        final List<String> pics = new ArrayList<String>();
        for (int i = 1; i <= pages; i++) {
            pics.add(pageFile("answer" + i + ".png"));
        }
        call(new ApiCall() {
            public void run(String uuid, FastJsonCallback callback) {
                GroupApi.getInstance().submitTask(uuid, taskId, "", text, pics, null, null, callback);
            }
        });
    }
}
