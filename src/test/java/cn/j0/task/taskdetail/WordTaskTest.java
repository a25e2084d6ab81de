package cn.j0.task.taskdetail;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.j0.task.R;
import cn.j0.task.api.GroupApi;
import cn.j0.task.testing.AppDriver;
import cn.j0.task.ui.activity.task.TaskDetail2Activity;
import cn.j0.task.ui.activity.word.FinishTestActivity;
import cn.j0.task.ui.activity.word.RemenberWordsActivity;
import cn.j0.task.ui.activity.word.TestWordActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The student memorises the words of the seeded word task "Unit 1 水果单词" card by
 * card, then takes the four-mode word test.
 */
@RunWith(RobolectricTestRunner.class)
public class WordTaskTest {

    static final String TASK = "Unit 1 水果单词";

    @Before
    public void setUp() throws Exception {
        AppDriver.freshStart();
    }

    /** From the task list: the word task's details, "提交作业", the word cards. */
    static RemenberWordsActivity openWordCards(String task) throws Exception {
        TaskDetail2Activity detail = TaskDetailTest.openFromList(task);
        AppDriver.waitForText(detail, "提交作业");
        AppDriver.click(detail, R.id.txt_commit);
        return AppDriver.next(detail, RemenberWordsActivity.class);
    }

    /** Goes through the cards to the first test screen. */
    static TestWordActivity startTest(String task) throws Exception {
        RemenberWordsActivity cards = openWordCards(task);
        // three more cards, then "开始测试"
        for (int i = 0; i < 4; i++) {
            AppDriver.click(cards, R.id.btnNext);
        }
        return AppDriver.next(cards, TestWordActivity.class);
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void memoriseWordsCardByCardThenStartTest() throws Exception {
        AppDriver.signInStudent();
        WordTestDriver.install();
        RemenberWordsActivity cards = openWordCards(TASK);
        AppDriver.waitForText(cards, "n. 苹果");
        assertEquals("apple", text(cards, R.id.txtTitleName));
        WordTestDriver.assertShows(cards, "[ˈæpl]");
        WordTestDriver.assertShows(cards, "I eat an apple every day.");
        // the speaker plays the word's pron audio
        AppDriver.click(cards, R.id.imgPron);
        assertEquals("apple", WordTestDriver.heard);
        assertEquals("下一个", text(cards, R.id.btnNext));

        for (String word : new String[]{"banana", "orange", "pear"}) {
            AppDriver.click(cards, R.id.btnNext);
            AppDriver.waitForText(cards, WordTestDriver.UNIT1.get(word));
            assertEquals(word, text(cards, R.id.txtTitleName));
        }
        assertEquals("开始测试", text(cards, R.id.btnNext));

        AppDriver.click(cards, R.id.btnNext);
        assertTrue(cards.isFinishing());
        TestWordActivity test = AppDriver.next(cards, TestWordActivity.class);
        assertTrue(WordTestDriver.list(WordTestDriver.PRONOUNCE, WordTestDriver.LISTEN_CHOOSE,
                WordTestDriver.READ_CHOOSE, WordTestDriver.LISTEN_SPELL).contains(WordTestDriver.title(test)));
    }

    /**
     * Every word is asked in all four modes; the reading is scored by the speech evaluator. A
     * misspelt "banana" and a mumbled "orange" open the word's details before the test goes on,
     * unless it is the last answer; the finish screen counts both.
     * Silence (no reading) and a blank spelling count as no answer.
     */
    @Test
    public void takeFourModeWordTest() throws Exception {
        AppDriver.signInStudent();
        WordTestDriver driver = WordTestDriver.install();
        driver.tryEmptyAnswers = true;
        TestWordActivity first = startTest(TASK);
        // the words answered wrong, in order; the last answer, when wrong
        final List<String> wrongAnswers = new ArrayList<String>();
        final String[] lastWrong = new String[1];
        FinishTestActivity finish = driver.answerAll(first, new WordTestDriver.Mistakes() {
            public boolean wrong(String word, String mode) {
                boolean wrong = word.equals("banana") && mode.equals(WordTestDriver.LISTEN_SPELL)
                        || word.equals("orange") && mode.equals(WordTestDriver.PRONOUNCE);
                lastWrong[0] = wrong ? word : null;
                if (wrong) {
                    wrongAnswers.add(word);
                }
                return wrong;
            }
        });

        assertEquals(16, driver.modes.size());
        for (String mode : WordTestDriver.list(WordTestDriver.PRONOUNCE, WordTestDriver.LISTEN_CHOOSE,
                WordTestDriver.READ_CHOOSE, WordTestDriver.LISTEN_SPELL)) {
            assertEquals(mode, 4, Collections.frequency(driver.modes, mode));
        }
        // the order is random: a wrong last answer goes straight to the finish screen, without details
        assertEquals(2, wrongAnswers.size());
        wrongAnswers.remove(lastWrong[0]);
        assertEquals(wrongAnswers, driver.lookedUp);
        assertNotNull(driver.silenceTried);
        assertNotNull(driver.blankTried);

        assertEquals("4", text(finish, R.id.txtFinishCount));
        assertEquals("2", text(finish, R.id.txtWrongCount));
        assertEquals("87%", text(finish, R.id.txtAccuracy));
    }

    /** A word task of only two words: the choose screens still offer their options, and the test ends. */
    @Test
    public void takeTestOfTwoWords() throws Exception {
        // assigned by the teacher from another device (the app's create screen asks for five words, the server takes two)
        AppDriver.Answer created = new AppDriver.Answer();
        GroupApi.getInstance().createTask("101", 0, "记住两个水果单词", "{\"words\":[{\"id\":\"3001\",\"word\":\"apple\"},"
                + "{\"id\":\"3002\",\"word\":\"banana\"}]}", null, 1, null, 3, "水果单词小测",
                AppDriver.signInTeacher().getUuid(), created);
        assertEquals(200, created.get().getIntValue("status"));
        AppDriver.signInStudent();
        WordTestDriver driver = WordTestDriver.install();
        RemenberWordsActivity cards = openWordCards("水果单词小测");
        AppDriver.click(cards, R.id.btnNext);
        assertEquals("开始测试", text(cards, R.id.btnNext));
        AppDriver.click(cards, R.id.btnNext);
        FinishTestActivity finish = driver.answerAll(AppDriver.next(cards, TestWordActivity.class), WordTestDriver.NONE);

        assertEquals(8, driver.modes.size());
        assertEquals("2", text(finish, R.id.txtFinishCount));
    }
}
