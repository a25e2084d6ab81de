/*
 * Opens every screen of the app once for each recorded way in and collects every failure, so a
 * single run lists all broken screens rather than stopping at the first. The static block only
 * records entries in SCREENS through screen() and fragment(); nothing in them runs until open()
 * calls the Extras lambda, after the app state has been reset and the role signed in. The test
 * walks the manifest's activity list, looks each class up in SCREENS, and passes every (role,
 * extras) pair to open(), which builds the intent, starts the activity with Robolectric, waits,
 * and rethrows any exception caught by the temporary default handler. describe() shortens each
 * failure to a single line. The helpers at the end build the fixture beans, intents and cache
 * files that the lambdas use.
 */
package cn.j0.task;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import cn.j0.task.dao.bean.Course;
import cn.j0.task.dao.bean.Indicator;
import cn.j0.task.dao.bean.Member;
import cn.j0.task.dao.bean.Message;
import cn.j0.task.dao.bean.Word;
import cn.j0.task.dao.bean.clazz.Clazz;
import cn.j0.task.dao.bean.ireader.Book;
import cn.j0.task.dao.bean.ireader.Booklist;
import cn.j0.task.dao.bean.m.Schedule;
import cn.j0.task.dao.bean.task.TaskDetailResponse;
import cn.j0.task.dao.bean.weekly.KnowledgePointStat;
import cn.j0.task.dao.bean.weekly.Topic;
import cn.j0.task.dao.bean.weekly.Weekly;
import cn.j0.task.dao.bean.wrong.ExamTag;
import cn.j0.task.dao.bean.xclass.Answer;
import cn.j0.task.dao.bean.xclass.Dot;
import cn.j0.task.session.Session;
import cn.j0.task.session.WordSession;
import cn.j0.task.testing.AppDriver;
import cn.j0.task.testing.ServerRule;
import cn.j0.task.ui.FragmentContainerActivity;
import cn.j0.task.ui.activity.*;
import cn.j0.task.ui.activity.group.*;
import cn.j0.task.ui.activity.ireader.*;
import cn.j0.task.ui.activity.message.*;
import cn.j0.task.ui.activity.note.*;
import cn.j0.task.ui.activity.read.*;
import cn.j0.task.ui.activity.rollandeval.*;
import cn.j0.task.ui.activity.scanner.*;
import cn.j0.task.ui.activity.task.*;
import cn.j0.task.ui.activity.weekly.*;
import cn.j0.task.ui.activity.word.*;
import cn.j0.task.ui.activity.xclass.*;
import cn.j0.task.ui.fragment.*;
import cn.j0.task.utils.DateUtil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every activity the manifest registers (read from the PackageManager, so a
 * screen added later is covered too) opens under Robolectric with the extras its callers pass,
 * signed in as the role the screen is for; FragmentContainerActivity once for each fragment its
 * callers launch in it. Where a caller leaves state instead of extras (the picked words in
 * WordSession, the application's attachWords or readTextArray), it is set as the caller sets it.
 * A screen that is not in the table opens for the teacher with no extras. A screen cannot open
 * when create/start/resume or what it runs in its first 300 ms throws (on any thread), e.g. a
 * missing resource. Seed: stubs/server/seed.json (class 101; tasks 201 workbook, 203 words, 204
 * reading, 205 words with the student's result; weekly 802; book 1, booklist 1; xclass 201).
 */
@RunWith(RobolectricTestRunner.class)
public class AllScreensTest {

    /**
     * Roles are plain ints so they can sit in the Object[] entries of SCREENS. open() signs in
     * only for TEACHER or STUDENT, so NOBODY leaves the app signed out after the reset.
     */
    private static final int NOBODY = 0, TEACHER = 1, STUDENT = 2;
    /**
     * The same member id is used in the extras and in the JSON fixtures below, so all of them
     * refer to one member.
     */
    private static final String STUDENT_UUID = "3f6c1a0e9b2d4c7a8e5f01234567b002";

    /** Builds the intent a caller starts the screen with; `from` is a plain activity for the screens' own launch(...) methods. */
    private interface Extras {
        /**
         * May throw, for example when detail() cannot reach the server; open() catches that and
         * reports the screen as having extras that could not be built, instead of letting it end
         * the test. The returned intent may or may not name a component already.
         */
        Intent build(Activity from) throws Exception;
    }

    /** activity → its ways in: (role, extras) each */
    private static final Map<Class<?>, List<Object[]>> SCREENS = new HashMap<Class<?>, List<Object[]>>();

    /**
     * Appends rather than replaces, so a class can have several entries and each one is opened
     * separately. A null extras means open() starts the screen with an empty Intent.
     */
    private static void screen(Class<? extends Activity> cls, int role, Extras extras) {
        if (!SCREENS.containsKey(cls)) {
            SCREENS.put(cls, new ArrayList<Object[]>());
        }
        SCREENS.get(cls).add(new Object[]{role, extras});
    }

    /** FragmentContainerActivity hosting the fragment its launch(...) started it with. */
    private static void fragment(int role, Launch launch) {
        // Every fragment entry is registered under FragmentContainerActivity, so that class ends
        // up with one entry per fragment. The lambda calls the fragment's own launch method with
        // the host activity and returns the intent that call started, which already names its
        // component.
        screen(FragmentContainerActivity.class, role, from -> { launch.launch(from); return started(from); });
    }

    /**
     * A separate interface because the fragments' launch methods return nothing; fragment() turns
     * each one into an Extras.
     */
    private interface Launch {
        void launch(Activity from) throws Exception;
    }

    static {
        // Every lambda in this block runs later, inside open(), after freshStart and sign-in. This
        // matters for detail(), which reads the current user, and for the entries that store words
        // or read text in the application or WordSession before returning their intent.
        screen(SplashActivity.class, NOBODY, null);
        screen(LoginActivity.class, NOBODY, null);
        screen(RegisterActivity.class, NOBODY, null);
        screen(XiaoAiTaskLoginActivity.class, NOBODY, null);
        // The method reference is called later with the plain host activity as its only argument.
        fragment(STUDENT, TaskFragment::launch);
        fragment(TEACHER, UserInfoFragment::launch);
        fragment(TEACHER, from -> ModifyNicknameFragment.launch(from, "王老师"));
        fragment(TEACHER, ChangelogFragment::launch);
        fragment(TEACHER, AboutUsFragment::launch);
        fragment(TEACHER, AdminTaskFragment::launch);
        fragment(TEACHER, from -> ClassContainerFragment.launch(from, false));
        fragment(TEACHER, from -> XClassFragment.launch(from, null, null));
        // Fetched while the teacher is signed in, so the task is the one the server returns for
        // the teacher's uuid.
        fragment(TEACHER, from -> TaskTeaReplyFragment.launch(from, detail("205").getTask()));
        fragment(STUDENT, from -> MemberTaskReplyFragment.launch(from, detail("201").getTask(), null));
        fragment(STUDENT, from -> {
            // Passes the task, the read text, the scoring result as a JSON string and the path of
            // an empty WAV file that wav() writes to the cache directory.
            ReadingResultFragment.launch(from, detail("204").getTask(), "This is my family.", "{totalScore:76,wrongCount:1,wordsCount:4,"
                    + "result:[{sentenceResult:[{content:'This',score:4.5},{content:'is',score:4.8},{content:'my',score:4.6},{content:'family',score:1.2}]}]}",
                    wav("read_401.wav"));
        });
        fragment(STUDENT, MyWrongBookFragment::launch);
        fragment(STUDENT, WeeklyFragment::launch);
        // with() takes alternating keys and values and chooses the Bundle put method from each
        // value's runtime type; here true is stored with putBoolean.
        screen(CaptureActivity.class, STUDENT, from -> with("isScanIReaderBarCode", true));
        screen(CommonWebViewActivity.class, STUDENT, from -> with("data", "<p>I ___ a student. A. am B. is</p>"));
        screen(CreateEventActivity.class, TEACHER, from -> with("schedule", schedule(), "remindValue", 0));
        screen(EventDetailActivity.class, TEACHER, from -> with("schedule", schedule()));
        // The screen's own launch method sets both the component and the extras, and started()
        // returns that intent, so open() leaves its class unchanged.
        screen(MyDocsActivity.class, TEACHER, from -> { MyDocsActivity.launch(from, MyDocsActivity.DOC_DATA_MODE, false); return started(from); });
        screen(PlayerActivity.class, STUDENT, from -> with("youkuFileId", "XMTUwNDA4"));
        screen(ScoreRulesActivity.class, TEACHER, from -> with("url", "http://scores.example/api2/task/scorerules.html"));
        screen(SettingActivity.class, TEACHER, from -> with("points", 30));
        screen(ZxingActivity.class, TEACHER, from -> with("group", clazz()));
        screen(ClassDetailActivity.class, TEACHER, from -> with("group", clazz()));
        screen(ClassFileActivity.class, TEACHER, from -> with("type", 13, "classId", "101"));
        screen(ClassMemberActivity.class, TEACHER, from -> with("group", clazz()));
        screen(ClassXclassActivity.class, TEACHER, from -> with("group", clazz()));
        screen(CreateClassSuccessActivity.class, TEACHER, from -> with("classId", "101"));
        screen(GroupDetailActivity.class, TEACHER, from -> with("group", clazz()));
        screen(SelectClassMemberActivity.class, TEACHER, from -> with("classId", "101"));
        screen(BookDetailActivity.class, STUDENT, from -> with("bookId", 1));
        // with() stores the Booklist with putParcelable or putSerializable, depending on what the
        // bean implements.
        screen(BookListActivity.class, STUDENT, from -> with("bookList", booklists().get(0)));
        // Both lists are non-empty, so with() uses putParcelableArrayList when the first element
        // is Parcelable and putSerializable otherwise.
        screen(SearchResultActivity.class, STUDENT, from -> with("bookList", books(), "booklistList", booklists()));
        screen(WriteNoteActivity.class, STUDENT, from -> with("bookId", 1));
        screen(MessageDetailActivity.class, STUDENT, from -> with("message", Message.messageFormJSONObject(json(
                "{messages:[{message_id:3,title:'朗读比赛',content:'下周三下午举行英语朗读比赛，请提前准备。',from_nickname:'王老师',"
                        + "from_uuid:'3f6c1a0e9b2d4c7a8e5f01234567a001',read_flag:0,send_datetime:'2024-03-10 10:00:00'}]}")).get(0)));
        screen(EditTagActivity.class, STUDENT, from -> with("itemExamId", 201, "tags",
                ExamTag.getNoteDetailExamTags(JSON.parseArray("[{examTagId:51,examTagName:'重点'}]"))));
        screen(InfoImageActivity.class, STUDENT, from -> with("imageUrl", "http://api.example/upload/notes/answer_202.png", "isBackgroudWhite", true));
        screen(NoteListActivity.class, STUDENT, from -> with("id", "task", "name", "课后作业", "isExamFrom", true));
        screen(NoteSourceActivity.class, STUDENT, null);
        screen(OtherAnswerActivity.class, STUDENT, from -> with("examId", 9001));
        screen(WrongDetailActivity.class, STUDENT, from -> with("itemExamId", 201));
        screen(WrongTaskActivity.class, STUDENT, from -> with("classId", "101"));
        screen(ReadActivity.class, TEACHER, from -> with("course", course("601", "英语单词 三年级下册", 6011, "Unit 1 Fruit")));
        screen(ReadResultStatisticsActivity.class, TEACHER, from -> with("task", detail("204").getTask()));
        screen(ReadStatisticsActivity.class, TEACHER, from -> {
            // The read text array is stored in the application before the intent is built, because
            // this screen gets it from there and not from an extra; the reset at the start of each
            // open() means it is set again on every attempt.
            BaseApplication.getInstance().setReadTextArray(JSON.parseArray("[{detail:[{text:'This',type:0,score:8.5},{text:'family',type:1,score:3.0}]}]"));
            return with("machineScore", 76, "readContent", "This is my family.");
        });
        screen(AttendanceActivity.class, TEACHER, from -> with("memberId", STUDENT_UUID, "memberNickName", "李小明", "classId", "101"));
        screen(CallTheRollActivity.class, TEACHER, from -> with("classId", "101"));
        screen(EditEvalActivity.class, TEACHER, from -> with("member", Member.memberListFormJSONObject(json(
                "{members:[{uuid:'" + STUDENT_UUID + "',nick_name:'李小明'}]}")).get(0), "targetList", Indicator.indicatorFormJSONObject(
                JSON.parseArray("[{indicator_name:'听讲',values:[{value:'+1',is_positive:1},{value:'-1',is_positive:0}]}]"))));
        screen(EvalActivity.class, TEACHER, from -> with("classId", "101", "memberId", STUDENT_UUID));
        screen(CropImageActivity.class, TEACHER, from -> with("path", png("scan.png")));
        screen(AdminReplyActivity.class, TEACHER, from -> with("taskId", 205, "classId", "101", "name", "李小明", "replyUuid", STUDENT_UUID, "taskType", AppConstant.WORD_TYPE));
        screen(AudioRecordActivity.class, STUDENT, null);
        screen(CreateTaskActivity.class, TEACHER, from -> { CreateTaskActivity.launch(from, 3); return started(from); });
        screen(GroupTaskActivity.class, TEACHER, from -> with("group", clazz()));
        screen(ReadingActivity.class, STUDENT, from -> {
            TaskDetailResponse detail = detail("204");
            // The read text content and its id both come from the attachment of the fetched task
            // 204, so the fixture file must give that task an attached read text or this step
            // fails as an extras failure.
            ReadingActivity.launch(from, detail.getTask(), detail.getAttachment().getAttachReadtext().getContent(),
                    detail.getAttachment().getAttachReadtext().getReadtextId());
            return started(from);
        });
        screen(SelectWordActivity.class, TEACHER, from -> with("course", course("601", "英语单词 三年级下册", 6011, "Unit 1 Fruit")));
        screen(TaskContentActivity.class, TEACHER, from -> {
            // The picked words go into WordSession as a JSON object that maps each word to an id,
            // in the way the word-picking caller leaves them; the intent itself carries only the
            // flag.
            WordSession.getInstance().saveWords(json("{apple:3001,banana:3002,orange:3003,pear:3004,cat:3005}"));
            return with("flag", 16);
        });
        screen(TaskDetail2Activity.class, STUDENT, from -> { TaskDetail2Activity.launch(from, "204"); return started(from); });
        screen(TaskDetailActivity.class, TEACHER, from -> with("taskId", "204"));
        screen(TaskStuReplyActivity.class, STUDENT, from -> { TaskStuReplyActivity.launch(from, detail("205").getTask(), "我的回复", STUDENT_UUID); return started(from); });
        screen(WeiKeActivity.class, STUDENT, from -> with("videoUrl", "http://api.example/upload/course/201.mp4"));
        screen(KnowledgeDetailActivity.class, STUDENT, from -> with("weeklyId", 802, "knowledgePointStat", KnowledgePointStat.knowledgePointStatsFormJSONObject(json(
                "{knowledgePointStat:[{sysCategoryId:61,sysCategoryName:'一般现在时',doExamCount:2,errorExamCount:1,masterExamCount:1}]}")).get(0)));
        screen(TopicDetailActivity.class, STUDENT, from -> with("topic", Topic.topicsFormJSONObject(json("{topics:[{itemTopicId:811,topicName:'一般现在时专题'}]}")).get(0)));
        screen(WeeklyDetailActivity.class, STUDENT, from -> with("weekly", Weekly.weekliesFormJSONObject(json("{weeklys:[{weeklyId:802,weeklyTitle:'三月第二周周报',volume:2,"
                + "beginDatetime:'2016-03-14',endDatetime:'2016-03-20',createDatetime:'2016-03-20 20:00:00',coverUrl:'http://api.example/upload/weekly/802.png'}]}")).get(0)));
        screen(CourseActivity.class, TEACHER, from -> with("flag", 0, "type", 1));
        screen(FinishTestActivity.class, STUDENT, from -> with("wordCount", 4, "costTime", 35));
        screen(RemenberWordsActivity.class, STUDENT, from -> { RemenberWordsActivity.launch(from, detail("203").getAttachment().getAttachWords(), "203"); return started(from); });
        screen(TestWordActivity.class, STUDENT, from -> {
            // The words come from the attachment of task 203 and are stored in the application,
            // and with() with no arguments gives an intent with an empty bundle.
            BaseApplication.getInstance().setAttachWords(detail("203").getAttachment().getAttachWords());
            return with();
        });
        screen(WordDetailActivity.class, STUDENT, from -> {
            BaseApplication.getInstance().setAttachWords(detail("203").getAttachment().getAttachWords());
            return with("wordlocation", 0);
        });
        screen(WordStatisticsActivity.class, TEACHER, from -> with("task", detail("205").getTask()));
        screen(WrongWordDetailActivity.class, TEACHER, from -> with("task", detail("205").getTask(), "word", Word.wordStatisticsFormJSONObject(
                json("{words:[{item_word_id:3006,word:'dog',num_wrong_count:2,num_wrong_user:1}]}")).get(0)));
        // The JSON carries one right answer, one wrong answer and an empty unanswered list.
        screen(AnswerStatisticsActivity.class, TEACHER, from -> with("answer", Answer.answerFromJsonObject(json("{xclass_exam_id:1,answer:'A',answer_type:1,"
                + "right:[{nickname:'李小明',user_answer:'A'}],wrong:[{nickname:'张小红',user_answer:'B'}],unanswer:[]}"))));
        screen(DotActivity.class, TEACHER, from -> with("dotList", dots()));
        // dots() builds a new list on every call, so the Dot passed as "dot" is a different object
        // from the first element of "dotList", although its fields are the same.
        screen(DotDetailActivity.class, TEACHER, from -> with("dot", dots().get(0), "dotList", dots()));
        screen(XClassDetailActivity.class, TEACHER, from -> with("classId", "101", "xclassId", 201, "name", "Unit 1 Hello"));
    }

    /**
     * Needs the manifest to register at least one activity; the count of opened screens includes
     * the failures, so the message reads, for example, "2 of 90 screens cannot open:" followed by
     * one line per failure.
     */
    @Test
    public void everyRegisteredScreenOpens() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // GET_ACTIVITIES fills the activities array; without any registered activity it can be
        // null, which the assertion below catches.
        ActivityInfo[] activities = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        assertTrue("the manifest registers no activity", activities != null && activities.length > 0);
        // A one-element array so the handler lambda can write to it; only the most recent uncaught
        // exception from any thread is kept.
        final Throwable[] uncaught = new Throwable[1];
        // The previous handler is saved and restored in the finally block, so the test's handler
        // does not outlive this test even if a manifest class fails to load.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught[0] = e);
        // Robolectric's media player plays only what it knows: every sound is a 1 s clip
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<String> failures = new ArrayList<String>();
        int opened = 0;
        try {
            for (ActivityInfo info : activities) {
                Class<? extends Activity> cls = Class.forName(info.name).asSubclass(Activity.class);
                // A class with no entry in the table gets a single way in: teacher role with a
                // null extras, which open() turns into an empty intent.
                List<Object[]> ways = SCREENS.containsKey(cls) ? SCREENS.get(cls) : Collections.singletonList(new Object[]{TEACHER, null});
                for (Object[] way : ways) {
                    // Cleared before each attempt so a screen is judged only by exceptions
                    // recorded while it is being opened.
                    uncaught[0] = null;
                    opened++;
                    // The boxed role is unboxed by the Integer cast; open() returns null for
                    // success and a text starting with ": " or " FragmentName: " otherwise.
                    String failure = open(cls, (Integer) way[0], (Extras) way[1], uncaught);
                    if (failure != null) {
                        // The simple class name is followed by the failure text, for example
                        // "FragmentContainerActivity TaskFragment: java.lang.NullPointerException
                        // at ...".
                        failures.add(cls.getSimpleName() + failure);
                    }
                }
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Fails once, at the end, with every failing screen listed on its own line.
        assertTrue(failures.size() + " of " + opened + " screens cannot open:\n" + String.join("\n", failures), failures.isEmpty());
    }

    /** Starts the screen as its callers do; null when it opened, else what went wrong. */
    private static String open(Class<? extends Activity> cls, int role, Extras extras, Throwable[] uncaught) {
        // Declared outside the first try so that the intent built there can be used in the rest of
        // the method.
        Intent intent;
        try {
            // Each attempt starts from a reset app and signs in again, so state left by one screen
            // does not carry over into the next.
            AppDriver.freshStart();
            if (role == TEACHER) {
                AppDriver.signInTeacher();
            } else if (role == STUDENT) {
                AppDriver.signInStudent();
            }
            // The plain Activity serves as `from`; its shadow records the intents that the
            // screens' launch methods start, which started() then reads back.
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            // Any Throwable raised while building, including a failed server fetch in detail(), is
            // returned as an extras failure, and the stack trace is printed.
            intent = extras == null ? new Intent() : extras.build(from);
        } catch (Throwable e) {
            e.printStackTrace();
            return ": its extras could not be built: " + e;
        }
        // FragmentContainerActivity's extra names the fragment it hosts
        String name = intent.hasExtra("className") ? " " + intent.getStringExtra("className").replaceAll(".*\\.", "") : "";
        // Intents from with() have no component, so the class under test is set here; intents that
        // a launch method started already name their target and are kept as they are.
        if (intent.getComponent() == null) {
            intent.setClass(RuntimeEnvironment.getApplication(), cls);
        }
        ActivityController<? extends Activity> controller = null;
        try {
            // setup() runs create, start, postCreate, resume and makes the activity visible, so an
            // exception in any of these steps lands in the catch below.
            controller = Robolectric.buildActivity(cls, intent).setup();
            // Waits through the 300 ms window in which work the screen posts still counts as part
            // of opening it.
            AppDriver.idle(300);
            if (uncaught[0] != null) {
                // An exception recorded by the default handler on another thread is rethrown here,
                // so it is reported in the same way as one from the main thread.
                throw uncaught[0];
            }
            return null;
        } catch (Throwable e) {
            System.out.println("=== " + cls.getName() + name + " cannot open:");
            e.printStackTrace(System.out);
            // The printed output holds the full stack trace; the returned text is only the single
            // line built by describe().
            return name + ": " + describe(e);
        } finally {
            // No teardown runs when setup threw before the controller was assigned or when the
            // activity is already destroyed; an error while closing is printed but not counted as
            // a failure.
            if (controller != null && !controller.get().isDestroyed()) {
                try {
                    controller.pause().stop().destroy();
                } catch (Throwable e) {
                    System.out.println("=== " + cls.getName() + " failed to close: " + e);
                }
            }
        }
    }

    /** The innermost cause and the app's frame nearest to where it was thrown. */
    private static String describe(Throwable e) {
        Throwable root = e;
        // Follows getCause to the innermost exception and stops at an exception that is its own
        // cause, so a self-referencing chain cannot loop forever.
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        // Searches the root's stack first and then the outer exception's stack. For example, a
        // NullPointerException whose top frames are framework code yields
        // "java.lang.NullPointerException at cn.j0.task.SomeActivity.onCreate(...)", taken from
        // the first frame in the app's package.
        for (Throwable t : new Throwable[]{root, e}) {
            for (StackTraceElement frame : t.getStackTrace()) {
                if (frame.getClassName().startsWith("cn.j0.task.")) {
                    return root + " at " + frame;
                }
            }
        }
        // When neither stack has a frame from the app, only the root's toString is returned.
        return root.toString();
    }

    /** An intent carrying the keys and values (put by their type, as the callers' Bundle puts them). */
    @SuppressWarnings("unchecked")
    private static Intent with(Object... keysAndValues) {
        Bundle bundle = new Bundle();
        // Arguments are read in pairs, so the count must be even (an odd count throws
        // ArrayIndexOutOfBoundsException on the last key), and each key must be a String.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String key = (String) keysAndValues[i];
            Object value = keysAndValues[i + 1];
            // The order of the checks decides the put method: a String or Integer is stored by its
            // own type before the broader Parcelable and Serializable cases are reached.
            if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Parcelable) {
                bundle.putParcelable(key, (Parcelable) value);
            } else if (value instanceof ArrayList && !((ArrayList<?>) value).isEmpty() && ((ArrayList<?>) value).get(0) instanceof Parcelable) {
                bundle.putParcelableArrayList(key, (ArrayList<? extends Parcelable>) value);
            } else {
                // A value that is none of the types above has to be Serializable; otherwise the
                // cast throws, and open() reports that as an extras failure.
                bundle.putSerializable(key, (Serializable) value);
            }
        }
        // The intent names no component yet; open() sets it to the class under test.
        return new Intent().putExtras(bundle);
    }

    /** The intent the screen's own launch(...) method started from `from`. */
    private static Intent started(Activity from) {
        // Returns the oldest intent that `from` started and not yet read, removing it from the
        // shadow's queue; it returns null if the launch call started nothing.
        return shadowOf(from).getNextStartedActivity();
    }

    private static JSONObject json(String text) {
        // fastjson's parser accepts the unquoted keys and single-quoted strings that the fixtures
        // in this class use.
        return JSON.parseObject(text);
    }

    /** A task's detail as the server stand-in gives it to the signed-in user. */
    private static TaskDetailResponse detail(String taskId) throws Exception {
        // Needs a signed-in user, so detail() only works in entries whose role is TEACHER or
        // STUDENT; the same task id can return different content for the teacher and for the
        // student.
        String uuid = Session.getInstance().getCurrentUser().getUuid();
        URL url = new URL(ServerRule.localUrl() + "/app/task/detail.json?taskId=" + taskId + "&uuid=" + uuid);
        // The "\A" delimiter makes the whole response body a single token, so next() returns all
        // of it.
        Scanner in = new Scanner(url.openStream(), StandardCharsets.UTF_8.name()).useDelimiter("\\A");
        String answer = in.next();
        in.close();
        return TaskDetailResponse.getScannedTaskDetailResponseFromJsonObject(json(answer));
    }

    private static Clazz clazz() {
        return Clazz.getClazzFromJsonObject(json("{classId:'101',classCode:'600101',className:'三年级二班英语',"
                + "classCover:'http://api.example/upload/class/101.png',createDate:'2016-02-29 08:30:00',numStu:1,numTch:1}"));
    }

    private static Schedule schedule() {
        // Both times fall on the day of the run, since DateUtil.getNowOfDay() supplies the date,
        // which keeps the event on the current day.
        return Schedule.getScheduleFromJsonObject(json("{scheduleId:701,title:'教研组会议',startDate:'" + DateUtil.getNowOfDay()
                + " 09:00',endDate:'" + DateUtil.getNowOfDay() + " 10:00',allDayEvent:0,remark:'三楼会议室'}"));
    }

    private static Course course(String id, String name, int chapterId, String chapterName) {
        // Wraps a single item with a single first-level chapter and returns that item.
        return Course.courseFormJSONObject(json("{items:[{item_id:'" + id + "',item_name:'" + name + "',contents:[{sys_category_id:"
                + chapterId + ",sys_category_name:'" + chapterName + "',level:1,sequence:1}]}]}")).get(0);
    }

    private static ArrayList<Book> books() {
        return Book.booklistDetailFromJsonArray(JSON.parseArray("[{bookId:1,bookName:'小王子',author:'圣埃克苏佩里',"
                + "coverUrl:'http://api.example/upload/ireader/cover1.png',bookInfo:'小王子从自己的小星球出发。'}]"));
    }

    private static ArrayList<Booklist> booklists() {
        return Booklist.booklistFromJsonArray(JSON.parseArray("[{booklistId:1,listName:'三年级课外必读',recommendName:'王老师',"
                + "recommendDate:'2024-03-01',bookCount:3}]"));
    }

    private static ArrayList<Dot> dots() {
        ArrayList<Dot> dots = new ArrayList<Dot>();
        // Two dots for the same member, with start_sec 75 and 30 in that order; the list keeps
        // that order.
        JSONArray array = JSON.parseArray("[{nickname:'李小明',uuid:'" + STUDENT_UUID + "',type:'dot',start_sec:75,start_datetime:1716166875},"
                + "{nickname:'李小明',uuid:'" + STUDENT_UUID + "',type:'dot',start_sec:30,start_datetime:1716166830}]");
        for (int i = 0; i < array.size(); i++) {
            dots.add(Dot.dotFromJsonObject(array.getJSONObject(i)));
        }
        return dots;
    }

    /** A small white PNG file (a scanned page). */
    private static String png(String name) throws Exception {
        // A 60×80 bitmap erased to opaque white, compressed to PNG; the quality value is ignored
        // for this lossless format.
        android.graphics.Bitmap page = android.graphics.Bitmap.createBitmap(60, 80, android.graphics.Bitmap.Config.ARGB_8888);
        page.eraseColor(0xFFFFFFFF);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        page.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, bytes);
        return file(name, bytes.toByteArray());
    }

    /** An empty recording: a WAV header (16 kHz, 16 bit, mono) with no samples. */
    private static String wav(String name) throws Exception {
        // 44 bytes, little-endian: RIFF size 36 (44 minus the 8-byte RIFF header), fmt chunk size
        // 16, PCM format 1, one channel, 16000 Hz, byte rate 32000 (16000 × 1 channel × 2 bytes),
        // block align 2, 16 bits, then a data chunk of size 0.
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(0);
        return file(name, header.array());
    }

    private static String file(String name, byte[] content) throws Exception {
        // Written to the Robolectric application's cache directory; a file with the same name is
        // overwritten on each call.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();
        return file.getAbsolutePath();
    }
}
