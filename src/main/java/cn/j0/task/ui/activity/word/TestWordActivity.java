/*
 * Runs one question of a word quiz. It picks a random word from the application's shared word
 * list, then picks one of four question modes not yet asked for that word. It inflates that mode's
 * layout, grades the answer, and records the result in BaseApplication: the counters, the
 * wrong-word list, and the list of (word, mode) pairs already asked. Every question is a new
 * instance, so all state that must survive between questions lives in BaseApplication. After a
 * wrong answer the detail screen opens first, and its return event "lookWordDetailGoBack",
 * delivered through the application's KVO hub, starts the next instance.
 */
package cn.j0.task.ui.activity.word;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.OnClick;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.dao.bean.resource.WrongWord;
import cn.j0.task.dao.bean.task.AttachWord;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.utils.CommonUtil;
import cn.j0.task.utils.FileUtil;
import cn.j0.task.utils.KVO;
import cn.j0.task.utils.SDCardUtil;
import cn.j0.task.utils.StringUtil;
import cn.j0.task.utils.iflytek.ise.result.Result;
import cn.j0.task.utils.iflytek.ise.result.xml.XmlResultParser;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.rey.material.widget.EditText;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Implements KVO.Observer so that onEvent receives the event fired when the word-detail screen
 * returns.
 */
@ContentView(R.layout.activity_test_word)
public class TestWordActivity extends BaseActivity implements KVO.Observer {

    /**
     * mode选择
     */
    @ViewInject(R.id.layout_choose_item)
    private LinearLayout _layoutChooseItem;

    /**
     * Option labels; doSelectClick hides the tapped one and shows the matching image view
     * (_imgA.._imgD) with a right or wrong mark in its place.
     */
    @ViewInject(R.id.optiona)
    private TextView _optionA;
    @ViewInject(R.id.optionb)
    private TextView _optionB;
    @ViewInject(R.id.optionc)
    private TextView _optionC;
    @ViewInject(R.id.optiond)
    private TextView _optionD;
    /**
     * Option texts filled by getWordLocation; slot indexes 0..3 map to A..D, the same numbering
     * num uses.
     */
    @ViewInject(R.id.option_a)
    private TextView _txtOptionA;
    @ViewInject(R.id.option_b)
    private TextView _txtOptionB;
    @ViewInject(R.id.option_c)
    private TextView _txtOptionC;
    @ViewInject(R.id.option_d)
    private TextView _txtOptionD;
    @ViewInject(R.id.img_a)
    private ImageView _imgA;
    @ViewInject(R.id.img_b)
    private ImageView _imgB;
    @ViewInject(R.id.img_c)
    private ImageView _imgC;
    @ViewInject(R.id.img_d)
    private ImageView _imgD;

    /**
     * mode共有的
     */
    private String audioURL;
    /**
     * Set only in mode 0; evaluatorListener colours it by the pronunciation score.
     */
    private TextView txtWord;
    /**
     * Non-null only while a clip is loaded or playing; playSound ignores calls while it is set,
     * and the completion listener releases it and sets it back to null.
     */
    private MediaPlayer audioPlayer;

    /**
     * Created when the player is prepared; the runnable reposts itself every 200 ms to animate the
     * speaker icon until playback completes.
     */
    private Handler audioAnimationHandler;
    private Runnable audioAnimationRunnable;

    @ViewInject(R.id.txtTitleName)
    private TextView txtTitleName;

    /**
     * 发音图标
     */
    private ImageView vedioView;

    /**
     * 播放动画帧
     */
    private int flag = 1;

    private String wordMeaning;

    /**
     * 单词拼写
     */
    private EditText writeWord;
    private Button btnSure;
    private ImageView rightOrWrong;

    // 随机
    private Random random;
    /**
     * Slot (0 = A … 3 = D) that holds the correct meaning; set in getWordLocation and compared in
     * doSelectClick.
     */
    private int num;
    /**
     * Chosen mode index 0..3; saveWordData also stores it against the word in the application's
     * word list, so later instances skip this mode for the word.
     */
    private int randomNum;

    private BaseApplication application;

    private List<AttachWord> attachWords;
    /**
     * Index into attachWords, also passed to the detail screen as "wordlocation".
     */
    private int targetWordLocation;
    /**
     * Modes already asked for targetWord, collected in initView from the application's word list.
     */
    private List<Integer> numList;

    private AttachWord targetWord;
    /**
     * Code stored with wrong words: mode 0 → 8, 1 → 1, 2 → 4, 3 → 2.
     */
    private int testMode;
    /**
     * Set on the first graded answer so that a second tap or Enter press cannot count the same
     * question twice.
     */
    private boolean answered;

    private SpeechEvaluator evaluator;
    /**
     * Recording path from the latest startEvaluator call; the listener deletes this file after the
     * final result or an error.
     */
    private String lastWavFilePath;

    @Override
    protected void preOnCreate() {
        // Registered here and removed in onDestroy, so only live instances react to the detail
        // screen's return.
        BaseApplication.getInstance().getKvo().registerObserver("lookWordDetailGoBack", this);
        application = BaseApplication.getInstance();
        // Must be non-empty, because initView calls random.nextInt(attachWords.size()) and nextInt
        // throws for 0.
        attachWords = application.getAttachWords();
        random = new Random();
        numList = new ArrayList<>();
        // One evaluator per instance; onDestroy destroys it.
        evaluator = SpeechEvaluator.createEvaluator(this, null);
    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Auto-plays the word shortly after the screen appears, except in mode 2, which has no
        // audio.
        if (randomNum != 2) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    playSound(audioURL);
                }
            }, 200);
        }
        // In spelling mode, hides the keyboard when the screen resumes.
        if (randomNum == 3) {
            CommonUtil.hideSoftKeyboard(this, writeWord);
        }
    }

    private void initView() {
        // The target word is drawn uniformly from the whole list, so the same word can come up
        // again in a mode not yet used.
        targetWordLocation = random.nextInt(attachWords.size());
        targetWord = attachWords.get(targetWordLocation);
        wordMeaning = targetWord.getMeaning();

        randomNum = random.nextInt(4);

        // Each entry of the word list is a single-pair map, word name → mode, added once per
        // answered question.
        if (!application.getWordList().isEmpty()) {
            for (int i = 0; i < application.getWordList().size(); i++) {
                Map<String, Integer> map = application.getWordList().get(i);
                if (map.containsKey(targetWord.getName())) {
                    numList.add(map.get(targetWord.getName()));
                }
            }

            // If all four modes are used for this word, a fresh instance draws again. Otherwise
            // the mode is redrawn until it is unused; for example, with numList [0, 2] the loop
            // stops only on 1 or 3.
            if (numList.size() == 4) {
                gotoNextView();
            } else {
                while (numList.contains(randomNum)) {
                    randomNum = random.nextInt(4);
                }
            }
        }

        switch (randomNum) {

            //跟读单词
            case 0:
                // Each branch sets the testMode code, the title, and the one ViewStub for that
                // mode; a ViewStub can be inflated only once, and its child views exist only after
                // inflate().
                testMode = 8;
                txtTitleName.setText(R.string.title1);
                _layoutChooseItem.setVisibility(View.GONE);
                ViewStub readWordStub = (ViewStub) findViewById(R.id.read_word_stub);
                readWordStub.inflate();
                vedioView = (ImageView) findViewById(R.id.imgViewVideo);
                audioURL = targetWord.getPron();

                txtWord = (TextView) findViewById(R.id.txtWord);
                txtWord.setText(targetWord.getName());

                final TextView txtHint = (TextView) findViewById(R.id.txtHint);
                final ImageView imgViewRecord = (ImageView) findViewById(R.id.imgViewRecord);

                vedioView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        playSound(audioURL);
                    }
                });

                // Press and hold to record: ACTION_DOWN starts evaluation and ACTION_UP stops it,
                // and the result then arrives in evaluatorListener. Returning true consumes the
                // gesture so that the UP event reaches this listener.
                imgViewRecord.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            imgViewRecord.setImageResource(R.drawable.icon_read_word_record_pressed);
                            txtHint.setText(R.string.read_word_pressed_hint);
                            startEvaluator();
                        }

                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            imgViewRecord.setImageResource(R.drawable.icon_read_word_record_default);
                            txtHint.setText(R.string.read_word_default_hint);
                            if (evaluator.isEvaluating()) {
                                evaluator.stopEvaluating();
                            }
                        }

                        return true;
                    }
                });
                break;

            //听音选词
            case 1:
                testMode = 1;
                txtTitleName.setText(R.string.title2);

                ViewStub videoSelectStub = (ViewStub) findViewById(R.id.video_select_stub);
                videoSelectStub.inflate();
                vedioView = (ImageView) findViewById(R.id.img_video);
                audioURL = targetWord.getPron();

                vedioView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        playSound(audioURL);
                    }
                });
                // Fills the four options with the correct meaning and up to three meanings from
                // other words.
                getWordLocation(wordMeaning, attachWords, targetWordLocation);

                break;
            //看词选意
            case 2:
                testMode = 4;
                txtTitleName.setText(R.string.title3);
                ViewStub lookWordStub = (ViewStub) findViewById(R.id.look_word_stub);
                lookWordStub.inflate();
                TextView txt_word = (TextView) findViewById(R.id.txt_word);
                txt_word.setText(targetWord.getName());
                getWordLocation(wordMeaning, attachWords, targetWordLocation);
                break;
            //听音拼写
            case 3:
                testMode = 2;
                txtTitleName.setText(R.string.title4);

                _layoutChooseItem.setVisibility(View.INVISIBLE);
                ViewStub videoWriteStub = (ViewStub) findViewById(R.id.video_write_stub);
                videoWriteStub.inflate();
                // These views exist only after this stub is inflated, so initEventOfWriteWord must
                // run after this point.
                writeWord = (EditText) findViewById(R.id.edtWord);
                vedioView = (ImageView) findViewById(R.id.word_sound);
                rightOrWrong = (ImageView) findViewById(R.id.img_write_word);
                btnSure = (Button) findViewById(R.id.btnSure);

                audioURL = targetWord.getPron();

                vedioView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        playSound(audioURL);
                    }
                });

                initEventOfWriteWord();
                break;

            default:
                break;
        }
    }

    /**
     * Shared by the toolbar back icon and the back key. The positive button ends the test through
     * backtoActivity, and the negative button only closes the dialog, so the question stays.
     */
    public void goBack() {
        if ((randomNum == 3) && (writeWord != null)) {
            CommonUtil.hideSoftKeyboard(this, writeWord);
        }

        new MaterialDialog.Builder(this)
                .content(R.string.test_word_exit_hint)
                .positiveText(R.string.test_end)
                .negativeText(R.string.test_continue)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        backtoActivity();
                    }
                })
                .show();
    }

    /**
     * Parameters are set again before every start; the target word's name is the reference text,
     * and each recording goes to a new timestamped wav file.
     */
    private void startEvaluator() {
        evaluator.setParameter("language", "en_us");
        evaluator.setParameter("category", "read_sentence");
        evaluator.setParameter("text_encoding", "utf-8");
        evaluator.setParameter("vad_bos", "5000");
        evaluator.setParameter("vad_eos", "1800");
        evaluator.setParameter("speech_timeout", "-1");
        evaluator.setParameter("result_level", "complete");
        evaluator.setParameter("audio_format", "wav");
        evaluator.setParameter("ise_audio_path", getWavDataFilePath());
        evaluator.startEvaluating(targetWord.getName(), null, evaluatorListener);
    }

    /**
     * The file name is the current time in milliseconds under /J0/Task/Tmp/, so each recording
     * gets its own path; it is also kept in lastWavFilePath for cleanup.
     */
    private String getWavDataFilePath() {
        SDCardUtil sdCardUtil = SDCardUtil.getInstance(this);
        String filePath = sdCardUtil.path("/J0/Task/Tmp/" + System.currentTimeMillis() + ".wav");
        lastWavFilePath = filePath;
        return filePath;
    }

    /**
     * Does nothing while a clip is already playing or when the URL is empty. Otherwise it prepares
     * the URL synchronously and starts playback.
     */
    private void playSound(final String audioURL) {

        if (audioPlayer == null) {
            if (!TextUtils.isEmpty(audioURL)) {
                audioPlayer = new MediaPlayer();
                audioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        audioAnimationHandler = new Handler();
                        audioAnimationRunnable = new Runnable() {

                            @Override
                            public void run() {
                                // Cycles the icon through frames 1 → 2 → 3 → 1, one step every 200
                                // ms.
                                if (flag == 1) {
                                    vedioView.setImageResource(R.drawable.vedio_2);
                                    flag = 2;
                                } else if (flag == 2) {
                                    vedioView.setImageResource(R.drawable.vedio_3);
                                    flag = 3;
                                } else {
                                    vedioView.setImageResource(R.drawable.vedio_1);
                                    flag = 1;
                                }
                                audioAnimationHandler.postDelayed(this, 200);
                            }
                        };
                        audioAnimationHandler.post(audioAnimationRunnable);
                    }
                });
                audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Stops the animation, resets the frame counter, and releases the player;
                        // setting the field to null lets the next playSound call create a new
                        // player.
                        audioAnimationHandler.removeCallbacks(audioAnimationRunnable);
                        vedioView.setImageResource(R.drawable.vedio_2);
                        flag = 1;
                        audioPlayer.release();
                        audioPlayer = null;
                    }
                });
                try {
                    if (audioPlayer != null) {
                        audioPlayer.setDataSource(audioURL);
                        audioPlayer.prepare();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // On a load failure the player is released and the method returns before
                    // start() can run on an unprepared player.
                    audioPlayer.release();
                    audioPlayer = null;
                    return;
                }
                audioPlayer.start();
            }
        }
    }

    /**
     * 获取不同的数值，范围是所有列表数值的大小
     *
     * @param rang     数组的大小
     * @param location 不想要的数值
     */
    public List<Integer> getNumber(int rang, int location) {
        // Picks min(3, rang − 1) distinct indexes in [0, rang), skipping location. For example,
        // rang 5 with location 2 yields three of {0, 1, 3, 4}. rang 1 yields none, so the loop
        // ends because enough candidates always exist.
        List<Integer> list = new ArrayList<>();
        //生成【0, rang)的随机数 
        while (list.size() < Math.min(3, rang - 1)) {
            int randomInt = random.nextInt(rang);
            if (!list.contains(randomInt) && (randomInt != location)) {
                list.add(randomInt);
            }
        }
        return list;

    }

    /**
     * Builds the multiple-choice options by taking distractor meanings at the indexes from
     * getNumber and padding with empty strings to three. With only two words, for example, one
     * option shows a distractor and two show blank text.
     */
    public void getWordLocation(String rightMean, List<AttachWord> wordData, int location) {
        List<String> wordList = new ArrayList<>();
        List<Integer> list = getNumber(wordData.size(), location);
        for (int i = 0; i < list.size(); i++) {
            AttachWord word = wordData.get(list.get(i));
            wordList.add(word.getMeaning());
        }
        while (wordList.size() < 3) {
            wordList.add("");
        }
        // Picks the slot for the correct meaning; the three other meanings fill the remaining
        // slots.
        num = random.nextInt(4);
        if (num == 0) {
            _txtOptionA.setText(rightMean);
            _txtOptionB.setText(wordList.get(0));
            _txtOptionC.setText(wordList.get(1));
            _txtOptionD.setText(wordList.get(2));
        } else if (num == 1) {
            _txtOptionB.setText(rightMean);
            _txtOptionA.setText(wordList.get(0));
            _txtOptionC.setText(wordList.get(1));
            _txtOptionD.setText(wordList.get(2));
        } else if (num == 2) {
            _txtOptionC.setText(rightMean);
            _txtOptionA.setText(wordList.get(0));
            _txtOptionB.setText(wordList.get(1));
            _txtOptionD.setText(wordList.get(2));
        } else {
            _txtOptionD.setText(rightMean);
            _txtOptionA.setText(wordList.get(0));
            _txtOptionC.setText(wordList.get(1));
            _txtOptionB.setText(wordList.get(2));
        }
    }


    /**
     * The answered guard keeps only the first tap. The tapped slot is correct only when its index
     * equals num, and in each case the result goes to saveWordData.
     */
    public void doSelectClick(View v) {
        if (answered) {
            return;
        }
        answered = true;
        switch (v.getId()) {
            case R.id.layout_a:
                _optionA.setVisibility(View.GONE);
                _imgA.setVisibility(View.VISIBLE);
                if (num == 0) {
                    _imgA.setImageDrawable(getResources().getDrawable(R.drawable.right));
                    saveWordData(true);
                } else {
                    _imgA.setImageDrawable(getResources().getDrawable(R.drawable.wrong));
                    saveWordData(false);
                }
                break;
            case R.id.layout_b:
                _optionB.setVisibility(View.GONE);
                _imgB.setVisibility(View.VISIBLE);
                if (num == 1) {
                    _imgB.setImageDrawable(getResources().getDrawable(R.drawable.right));
                    saveWordData(true);
                } else {
                    _imgB.setImageDrawable(getResources().getDrawable(R.drawable.wrong));
                    saveWordData(false);
                }
                break;
            case R.id.layout_c:
                _optionC.setVisibility(View.GONE);
                _imgC.setVisibility(View.VISIBLE);
                if (num == 2) {
                    _imgC.setImageDrawable(getResources().getDrawable(R.drawable.right));
                    saveWordData(true);
                } else {
                    _imgC.setImageDrawable(getResources().getDrawable(R.drawable.wrong));
                    saveWordData(false);
                }
                break;
            case R.id.layout_d:
                _optionD.setVisibility(View.GONE);
                _imgD.setVisibility(View.VISIBLE);
                if (num == 3) {
                    _imgD.setImageDrawable(getResources().getDrawable(R.drawable.right));
                    saveWordData(true);
                } else {
                    _imgD.setImageDrawable(getResources().getDrawable(R.drawable.wrong));
                    saveWordData(false);
                }
                break;


            default:
                break;
        }
    }

    /**
     * 初始化单词拼写相关的按键和Button事件
     */
    private void initEventOfWriteWord() {
        writeWord.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    checkWrite();
                    return true;
                }
                return false;
            }
        });

        btnSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                checkWrite();
            }
        });
    }

    /**
     * A blank entry only shows a hint and leaves answered false, so the user can type again. The
     * check trims the input and ignores case, so "Apple " matches "apple".
     */
    private void checkWrite() {
        String word = writeWord.getText().toString().trim();
        if (StringUtil.isBlank(word)) {
            showHintTost(R.string.input_word);
        } else {
            if (answered) {
                return;
            }
            answered = true;
            CommonUtil.hideSoftKeyboard(this, writeWord);
            rightOrWrong.setVisibility(View.VISIBLE);
            if (word.equalsIgnoreCase(targetWord.getName())) {
                rightOrWrong.setImageDrawable(getResources().getDrawable(R.drawable.right));
                saveWordData(true);
            } else {
                rightOrWrong.setImageDrawable(getResources().getDrawable(R.drawable.wrong));
                saveWordData(false);
            }
        }
    }

    /**
     * Every graded answer increments the test count. A wrong answer increments the existing
     * WrongWord with the same enword id and adds this mode code to it, or adds a new WrongWord(id,
     * 1, mode). A right answer increments the right count. The word → mode pair is then recorded
     * so this mode is not asked again for the word.
     */
    public void saveWordData(boolean isRight) {
        application.setTestCount(application.getTestCount() + 1);

        if (!isRight) {
            String wordId = targetWord.getEnwordId();
            boolean exist = false;

            for (WrongWord wrongWord : application.getWrongWords()) {
                if (wrongWord.getWordId().equals(wordId)) {
                    wrongWord.addSelf();
                    wrongWord.addWrongType(testMode);
                    exist = true;
                    break;
                }
            }

            if (!exist) {
                application.getWrongWords().add(new WrongWord(wordId, 1, testMode));
            }
        } else {
            application.setTestRightCount(application.getTestRightCount() + 1);
        }

        Map<String, Integer> map = new HashMap<>();
        map.put(targetWord.getName(), randomNum);
        application.getWordList().add(map);

        // The test ends only once every word has been answered in all four modes. For example, 10
        // words end after the 40th answer. Any other answer opens a new instance (a wrong one after the word's details).
        if (application.getTestCount() == attachWords.size() * 4) {
            gotoFinishView();
        } else if (!isRight) {
            // 答错时查看这个单词的详情；返回时（lookWordDetailGoBack）再测下一个
            Bundle bundle = new Bundle();
            bundle.putInt("wordlocation", targetWordLocation);
            gotoActivity(WordDetailActivity.class, bundle);
        } else {
            gotoNextView();
        }
    }

    private void gotoFinishView() {
        // Elapsed milliseconds since the stored test start, converted to whole seconds by integer
        // division; for example, 95,400 ms gives 95.
        int time = Math.round(System.currentTimeMillis() - BaseApplication.getInstance().getStartTestTime()) / 1000;

        Bundle bundle = new Bundle();
        bundle.putInt("wordCount", attachWords.size());
        bundle.putInt("costTime", time);
        gotoActivity(FinishTestActivity.class, bundle);
        finish();
    }

    /**
     * Starts a new instance and finishes this one, so the next question begins with a fresh
     * initView.
     */
    public void gotoNextView() {
        gotoActivity(TestWordActivity.class);
        finish();
    }

    @Override
    public void onEvent(String event, Object... args) {
        // Fired by WordDetailActivity when the user leaves it after a wrong answer; this activity
        // stays open under the detail screen and moves on here.
        if ("lookWordDetailGoBack".equals(event)) {
            gotoNextView();
        }
    }

    @OnClick({R.id.imgViewLeft})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.imgViewLeft:
                goBack();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sends the back key to the same confirmation dialog as the toolbar icon instead of
        // closing the activity directly.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (KeyEvent.KEYCODE_BACK == keyCode)) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so that a destroyed instance cannot react to a later detail-screen return.
        BaseApplication.getInstance().getKvo().removeObserver("lookWordDetailGoBack", this);

        if (evaluator != null) {
            evaluator.destroy();
            evaluator = null;
        }
    }

    /**
     * Grades pronunciation in mode 0. Only the final result is parsed: a total score above 3
     * counts as right and colours the word green, otherwise it turns red. The recording is deleted
     * either way. On error the file is only deleted, and nothing is graded.
     */
    private EvaluatorListener evaluatorListener = new EvaluatorListener() {

        @Override
        public void onResult(EvaluatorResult evalResult, boolean isLast) {
            if (isLast) {
                Result result = new XmlResultParser().parse(evalResult.getResultString());
                if (result.total_score > 3) {
                    txtWord.setTextColor(Color.parseColor("#16A085"));
                    saveWordData(true);
                } else {
                    txtWord.setTextColor(Color.RED);
                    saveWordData(false);
                }
                FileUtil.deleteFileSafe(new File(lastWavFilePath));
            }
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {

        }

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onError(SpeechError error) {
            FileUtil.deleteFileSafe(new File(lastWavFilePath));
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };
}
