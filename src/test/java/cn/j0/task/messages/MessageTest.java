/*
 * Exercises the teacher's message screens against the seeded server. Tests sign in themselves and
 * may add messages straight through GroupApi. They then drive MainActivity and MessageActivity,
 * reading state from the pager pages' lists, the rows' read-flag icons and the message menu icon.
 * Server-side effects are confirmed by starting a new MainActivity and reading its badge again.
 */
package cn.j0.task.messages;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.j0.task.R;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.Message;
import cn.j0.task.dao.bean.User;
import cn.j0.task.session.Session;
import cn.j0.task.ui.activity.MainActivity;
import cn.j0.task.ui.activity.message.MessageActivity;
import cn.j0.task.ui.activity.message.MessageDetailActivity;

import static cn.j0.task.testing.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Messages: MainActivity's message button with its new-message badge,
 * received and sent messages with paging, mark all read, reading one message.
 * Seed: the teacher has one unread message from the student ("请假") and sent two ("周末作业", "朗读比赛").
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    /**
     * Only resets the app; each test picks its signed-in user.
     */
    @Before
    public void setUp() throws Exception {
        freshStart();
    }

    @Test
    public void receivedAndSentMessagesPageAndMarkAllAsReadClearsTheBadge() throws Exception {
        // Both sign-ins supply the uuids send() needs; the teacher, signed in last, is the user
        // whose messages are shown.
        User student = signInStudent();
        User teacher = signInTeacher();
        // Twenty messages plus the seeded one make 21 received, one more than a first page.
        for (int i = 1; i <= 20; i++) {
            send(student, teacher, "作业问题" + i);
        }
        MainActivity main = start(MainActivity.class);
        assertEquals(R.drawable.icon_task_noti_new, badge(main));

        clickMenu(main, R.id.action_message);
        MessageActivity messages = next(main, MessageActivity.class);
        final ListView received = list(messages, 0);
        // the first page holds 20; scrolling to its end loads the 21st (the seeded one)
        waitFor(new Condition() {
            public boolean holds() {
                return received.getAdapter() != null && received.getAdapter().getCount() >= 20;
            }
        });
        // Selecting row 19, the last of the first page, reaches the list's end and loads the next
        // page.
        received.setSelection(19);
        waitFor(new Condition() {
            public boolean holds() {
                return rows(received) == 21;
            }
        });
        // Newest first: the last message sent here heads the list, and the seeded one ends it at
        // index 20.
        assertEquals("作业问题20", ((Message) received.getAdapter().getItem(0)).getTitle());
        assertEquals("请假", ((Message) received.getAdapter().getItem(20)).getTitle());

        clickText(messages, "发出的消息");
        assertEquals(1, ((ViewPager) messages.findViewById(R.id.viewPager)).getCurrentItem());
        final ListView sent = list(messages, 1);
        waitFor(new Condition() {
            public boolean holds() {
                return rows(sent) == 2;
            }
        });
        assertEquals("朗读比赛", ((Message) sent.getAdapter().getItem(0)).getTitle());
        assertEquals("周末作业", ((Message) sent.getAdapter().getItem(1)).getTitle());

        clickText(messages, "收到的消息");
        // The received page is shown again before the menu action marks all read; polling row 0's
        // flag waits for the adapter to update.
        clickMenu(messages, R.id.action_menu);
        waitFor(new Condition() {
            public boolean holds() {
                return ((Message) received.getAdapter().getItem(0)).getReadFlag() == 1;
            }
        });
        // Scrolling to the top makes child 0 the first row. The badge of the still-open main
        // activity must change too.
        received.setSelection(0);
        idle(200);
        assertEquals(View.GONE, received.getChildAt(0).findViewById(R.id.imgViewReadFlag).getVisibility());
        assertEquals(R.drawable.icon_task_noti, badge(main));

        // the server keeps them read: a new start shows no badge
        MainActivity again = start(MainActivity.class);
        assertEquals(R.drawable.icon_task_noti, badge(again));
    }

    @Test
    public void openingAReceivedMessageShowsItAndMarksItRead() throws Exception {
        signInTeacher();
        MainActivity main = start(MainActivity.class);
        assertEquals(R.drawable.icon_task_noti_new, badge(main));
        clickMenu(main, R.id.action_message);
        MessageActivity messages = next(main, MessageActivity.class);
        waitForText(messages, "请假");
        assertEquals(View.VISIBLE, rowWithText(messages, "请假").findViewById(R.id.imgViewReadFlag).getVisibility());

        clickRow(messages, "请假");
        MessageDetailActivity detail = next(messages, MessageDetailActivity.class);
        assertEquals("请假", ((TextView) detail.findViewById(R.id.txtTheme)).getText().toString());
        waitForText(detail, "王老师，我明天去看牙医，想请一天假。");
        waitForText(detail, "李小明");
        idle(300);
        assertEquals(View.GONE, rowWithText(messages, "请假").findViewById(R.id.imgViewReadFlag).getVisibility());

        // marked read on the server too: the next start finds no unread message
        assertEquals(R.drawable.icon_task_noti, badge(start(MainActivity.class)));
    }

    @Test
    public void aSessionTheServerDoesNotKnowGetsTheServersMessage() throws Exception {
        User teacher = signInTeacher();
        // The stored user is saved again with a different uuid; the server's 401 answer shows up
        // as a toast.
        Session.getInstance().deleteUser(teacher);
        teacher.setUuid("00000000000000000000000000000000");
        Session.getInstance().saveUser(teacher);
        MessageActivity messages = start(MessageActivity.class);
        waitFor(new Condition() {
            public boolean holds() {
                return "用户未登录或不存在(401)".equals(lastToast());
            }
        });
        // rows() also gives 0 when the list never got an adapter.
        assertEquals(0, rows(list(messages, 0)));
    }

    /**
     * Uses FragmentPagerAdapter's tag for the page: 0 for received, 1 for sent.
     */
    private static ListView list(MessageActivity activity, int page) {
        return (ListView) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + page).getView().findViewById(R.id.listView);
    }

    private static int rows(ListView list) {
        // Footer rows are excluded: for example, 22 adapter items with one footer count as 21
        // rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /**
     * Idles so the icon has been updated, then returns the drawable resource it was created from.
     */
    private static int badge(MainActivity main) {
        idle(300);
        return shadowOf(menuItem(main, R.id.action_message).getIcon()).getCreatedFromResId();
    }

    /**
     * Sends through the API, not the screens. The content is the title with 的内容 appended, and the
     * sender's uuid is passed twice.
     */
    private static void send(User from, User to, String title) {
        Answer callback = new Answer();
        GroupApi.getInstance().sendMessage(title + "的内容", from.getUuid(), to.getUuid(), title, from.getUuid(), callback);
        JSONObject answer = callback.get();
        // Any status other than 200 fails with the whole reply as the message.
        assertTrue(answer.toString(), answer.getIntValue("status") == 200);
    }
}
