/*
 * Shows one of three read-only views of a task, chosen by the "flag" intent extra. With flag 16 it
 * lists the words held by WordSession; with 17 it lists words and translations fetched from
 * GroupApi for the task id; with 18 it shows the "readText" extra in a scrolling text view. For
 * flag 17, postOnCreate builds the adapter first and the request callback then fills it through
 * reloadData. The home button closes the screen with a zoom-out animation.
 */
package cn.j0.task.ui.activity.task;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.User;
import cn.j0.task.dao.bean.Word;
import cn.j0.task.session.Session;
import cn.j0.task.session.WordSession;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.BaseAdapter;
import cn.j0.task.ui.ViewHolder;
import cn.j0.task.utils.AppUtil;

import com.alibaba.fastjson.JSONObject;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_task_content)
public class TaskContentActivity extends BaseActivity {

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;

    @ViewInject(R.id.listView)
    private ListView listView;

    @ViewInject(R.id.progress_pv_circular)
    private ProgressView progressView;

    @ViewInject(R.id.txtReadContent)
    private TextView txtReadContent;

    private User user;
    /**
     * Mode selector from the intent; -1 if the extra is missing, and then no list or text is set
     * up and only the toolbar icon is changed.
     */
    private int flag;
    /**
     * Task id sent to getWordListDetail in flag-17 mode; -1 when the extra is missing.
     */
    private int taskId;
    /**
     * Kept only in flag-17 mode so the network callback can call reloadData on the list's adapter.
     */
    private BaseAdapter adapter;
    /**
     * Unset when the flag-17 adapter is built and replaced by the parsed response on a 200 status.
     */
    private ArrayList<Word> wordList;

    @Override
    protected void preOnCreate() {
        flag = getIntent().getIntExtra("flag", -1);
        taskId = getIntent().getIntExtra("taskId", -1);
        user = Session.getInstance().getCurrentUser();
    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        toolbar.setNavigationIcon(R.drawable.ic_close);

        // flag 16: words from the word session, 17: word list of the task, 18: read text
        if(flag == 16) {
            setAppSupportActionBar(toolbar, R.string.word_list);
            // Only the map keys are shown; String.valueOf turns each key into a string, and the
            // order follows the map's key iteration.
            Map wordMap = WordSession.getInstance().getWords();
            List<String> strings = new ArrayList<>(wordMap.size());
            for(Object word : wordMap.keySet()) {
                strings.add(String.valueOf(word));
            }
            listView.setAdapter(new BaseAdapter<String>(this, strings, R.layout.list_course_item) {
                @Override
                public void convert(ViewHolder helper, String item) {
                    helper.setText(R.id.txtWord, item);
                }
            });
        } else if(flag == 17) {
            setAppSupportActionBar(toolbar, R.string.word_list);
            // The field is assigned inside the call so asyncGetWordListDetail can reach the same
            // adapter later.
            listView.setAdapter(adapter = new BaseAdapter<Word>(this, wordList, R.layout.list_course_item) {
                @Override
                public void convert(ViewHolder helper, Word item) {
                    helper.setText(R.id.txtWord, item.getWord());
                    helper.setText(R.id.txtTranslation, item.getTranslation());
                }
            });
            // Started after setAdapter, so the callback always finds adapter set.
            asyncGetWordListDetail();
        } else if(flag == 18) {
            setAppSupportActionBar(toolbar, R.string.read_text);
            // Lets the TextView scroll long text itself, without a surrounding ScrollView.
            txtReadContent.setMovementMethod(ScrollingMovementMethod.getInstance());
            String read = getIntent().getStringExtra("readText");
            txtReadContent.setText(read);
        }
    }

    /**
     * Fetches the task's word list for the current user's uuid and stops the spinner in both the
     * success and the error callback.
     */
    private void asyncGetWordListDetail() {
        progressView.start();
        GroupApi.getInstance().getWordListDetail(taskId, user.getUuid(),
                new FastJsonCallback(this) {
                    @Override
                    public void success(JSONObject response) {

                        progressView.stop();
                        int status = response.getInteger("status");

                        if(status == 200) {
                            wordList = Word.wordFormJSONObject(response);

                            // A null or empty parse leaves the list blank without any message.
                            if(wordList != null && !wordList.isEmpty()) {
                                adapter.reloadData(wordList);
                            }
                        } else {
                            // Non-200 replies show the server message formatted together with the
                            // status code.
                            showToastText(AppUtil.getFormatMessage(status, response.getString("message")));
                        }
                    }

                    @Override
                    public void error(Throwable error) {
                        progressView.stop();
                        Toast.makeText(getActivity(), AppUtil.getResponseErrorMessage(error), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Closes with the same zoom-out pair used elsewhere instead of the default back
                // transition.
                backtoActivity(R.anim.zoomout_center, R.anim.zoomout_bottom);
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
