/*
 * Shows a WordDetailFragment for the word at the given index ("wordlocation") in the application's
 * shared word list, and sets the toolbar title from HTML that the fragment returns through a
 * callback. Leaving through the continue button or the back key fires "lookWordDetailGoBack", so
 * the quiz activity waiting underneath moves on to its next question.
 */
package cn.j0.task.ui.activity.word;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.OnClick;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.dao.bean.task.AttachWord;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.fragment.WordDetailFragment;

import java.util.List;

@ContentView(R.layout.activity_worddetail)
public class WordDetailActivity extends BaseActivity {

    private FragmentManager manager;
    private List<AttachWord> attachWords;
    private int wordLocation;

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;

    @Override
    protected void preOnCreate() {
        // The default is −1, so the caller must pass a valid index; attachWords.get(-1) would
        // throw in addFragment.
        wordLocation = getIntent().getIntExtra("wordlocation", -1);
        attachWords = BaseApplication.getInstance().getAttachWords();
        manager = getSupportFragmentManager();
    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        setAppSupportActionBar(toolbar, R.string.app_name);
        addFragment();
    }

    @OnClick({R.id.btnContinueTest})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.btnContinueTest:
                goBack();
                break;
            default:
                break;
        }
    }


    public void addFragment() {
        // A fragment restored into the container is reused; a new one is added only when there is
        // none.
        WordDetailFragment wordDetailFragment = (WordDetailFragment) manager.findFragmentById(R.id.worddetail);
        if (wordDetailFragment == null) {
            wordDetailFragment = new WordDetailFragment();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.worddetail, wordDetailFragment);
            transaction.commit();
        }
        // The word is set on both a reused and a new fragment, so the fragment always shows the
        // word at wordLocation.
        wordDetailFragment.setWordInfo(attachWords.get(wordLocation));

        wordDetailFragment.getContent(new WordDetailFragment.CallBack() {
            @Override
            public void getResult(String result) {
                toolbar.setTitle(Html.fromHtml(result));
            }
        });
    }

    private void goBack() {
        // The event is fired before this screen closes, so the quiz activity advances even if the
        // user only presses back.
        BaseApplication.getInstance().getKvo().fire("lookWordDetailGoBack");
        backtoActivity(R.anim.activity_enter_from_right, R.anim.activity_exit_to_left);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key takes the same path as the continue button.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (KeyEvent.KEYCODE_BACK == keyCode)) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
