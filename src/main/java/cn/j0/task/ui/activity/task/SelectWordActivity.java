/*
 * Lets the user pick words from a course chapter into a selection kept in WordSession.
 * asyncGetWordsInfoList fetches the chapter's words and fills the word list and lookup maps.
 * Poplulate then sorts the words on a background thread into rows with one-letter section headers
 * for the pinned-header list. The search box runs ListFilter, which sends the matching words back
 * through Poplulate. _wordsMap is the whole selection, _currentMap the selected words of the
 * loaded chapter, and confirming needs at least five selected words before saving them to
 * WordSession.
 */
package cn.j0.task.ui.activity.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.Course;
import cn.j0.task.dao.bean.User;
import cn.j0.task.dao.bean.Word;
import cn.j0.task.session.Session;
import cn.j0.task.session.WordSession;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.activity.word.CourseActivity;
import cn.j0.task.ui.widgets.PinnedListview.IndexBarView;
import cn.j0.task.ui.widgets.PinnedListview.PinnedHeaderListView;
import cn.j0.task.ui.widgets.PinnedListview.PinnedHeaderWordAdapter;
import cn.j0.task.utils.AppUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@ContentView(R.layout.activity_select_word)
public class SelectWordActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;

    @ViewInject(R.id.listView)
    PinnedHeaderListView _listView;

    @ViewInject(R.id.pbLoad)
    ProgressBar _pbLoad;
    @ViewInject(R.id.txtEmpty)
    TextView _txtEmpty;

    @ViewInject(R.id.edtSearch)
    EditText _edtSearch;
    @ViewInject(R.id.imgViewSelect)
    ImageView _imgViewSelect;

    @ViewInject(R.id.llytSelectAll)
    LinearLayout _llytSelectAll;

    @ViewInject(R.id.txtChapter)
    TextView _txtChapter;
    @ViewInject(R.id.txtRemoveAll)
    TextView _txtRemoveAll;

    private User _user;
    private WordSession _wordSession;
    /**
     * 课程
     */
    private Course _course;
    /**
     * 章节ID
     */
    private String _chapterId;

    /**
     * Words of the loaded chapter in server order; the source that ListFilter searches.
     */
    ArrayList<String> _wordList;
    /**
     * Display rows: single-letter section headers interleaved with the words under them.
     */
    ArrayList<String> _mListItems;
    /**
     * Index in _mListItems of each section header row.
     */
    ArrayList<Integer> _mListSectionPos;
    ArrayList<Word> _mItems;
    PinnedHeaderWordAdapter _adapter;
    /**
     * Whole selection, word to id. It is loaded from WordSession and written back by saveWord, so
     * it can hold words from several chapters.
     */
    Map<String, Integer> _wordsMap;
    /**
     * Selected words that belong to the loaded chapter; removeAll uses it so only this chapter's
     * words leave the selection.
     */
    Map<String, Integer> _currentMap;
    Map<String, String> _translationMap;
    /**
     * Word to id for every loaded word; a repeated word keeps the id of its last occurrence.
     */
    Map<String, Integer> _wordIdMap;


    /**
     * Each edit re-runs the adapter's filter; before the first adapter exists, typing has no
     * effect.
     */
    private TextWatcher filterTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            String constraint = s.toString();
            if (_adapter != null && constraint != null) {
                _adapter.getFilter().filter(constraint);
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    @Override
    protected void preOnCreate() {
        // The user and the "course" extra are needed by initView and the first request, both run
        // from postOnCreate.
        _user = Session.getInstance().getCurrentUser();
        _wordSession = WordSession.getInstance();
        _course = (Course) getIntent().getSerializableExtra("course");
    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        _edtSearch.addTextChangedListener(filterTextWatcher);
        initView();
        asyncGetWordsInfoList();
    }

    private void asyncGetWordsInfoList() {
        _pbLoad.setVisibility(View.VISIBLE);
        _txtChapter.setVisibility(View.GONE);

        // _chapterId is null on the first call and holds the chosen chapter's id after a chapter
        // pick.
        GroupApi.getInstance().getWordList(_user.getUuid(), _course.getItemId(), _chapterId, new FastJsonCallback(this) {
            @Override
            public void success(JSONObject response) {
                int status = response.getInteger("status");
                // Only status 200 replaces _mItems; any other status shows the server message.
                if(status == 200){
                    _mItems = Word.wordFormJSONObject(response);
                }else{
                    Toast.makeText(SelectWordActivity.this, AppUtil.getFormatMessage(status, response.getString("message")), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(Throwable error) {
                Toast.makeText(SelectWordActivity.this, AppUtil.getResponseErrorMessage(error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void complete() {
                if (_mItems != null && !_mItems.isEmpty()) {
                    // Re-reading from WordSession picks up the selection that saveWord stored
                    // before a chapter switch.
                    _wordsMap = WordSession.getInstance().getWords();

                    if (_wordsMap == null) {
                        _wordsMap = new HashMap<String, Integer>();
                    }

                    _wordList = new ArrayList<String>();
                    _currentMap = new HashMap<String, Integer>();
                    _translationMap = new HashMap<String, String>();
                    _wordIdMap = new HashMap<String, Integer>();

                    // ArrayList variable that will host the words to be displayed along with the separators
                    _mListSectionPos = new ArrayList<Integer>();
                    _mListItems = new ArrayList<String>();

                    for (Word entity : _mItems) {
                        _wordList.add(entity.getWord());
                        _translationMap.put(entity.getWord(), entity.getTranslation());
                        _wordIdMap.put(entity.getWord(), entity.getId());
                        // A word already selected, for example in another chapter, counts as
                        // current here too, so removeAll will drop it.
                        if (_wordsMap.containsKey(entity.getWord())) {
                            _currentMap.put(entity.getWord(), entity.getId());
                        }
                    }
                    // The unsorted list is passed in; Poplulate copies it before sorting.
                    new Poplulate().execute(_wordList);
                } else {
                    // With no words, only a centred toast is shown and the list keeps whatever it
                    // displayed before.
                    View view = LayoutInflater.from(SelectWordActivity.this).inflate(R.layout.toast_error, null);
                    Toast toast = new Toast(SelectWordActivity.this);
                    toast.setView(view);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    TextView txtMessage = (TextView) view.findViewById(R.id.txtMessage);
                    txtMessage.setText(R.string.chapter_no_word);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.show();
                }
                _pbLoad.setVisibility(View.GONE);
                _txtChapter.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Rebuilds _mListItems and _mListSectionPos off the UI thread. onPreExecute and onPostExecute
     * switch the list, progress bar and empty text.
     */
    private class Poplulate extends AsyncTask<ArrayList<String>, Void, Void> {

        private void showLoading(View contentView, View loadingView, View emptyView) {
            contentView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        private void showContent(View contentView, View loadingView, View emptyView) {
            contentView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }

        private void showEmptyText(View contentView, View loadingView, View emptyView) {
            contentView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPreExecute() {
            {
                showLoading(_listView, _pbLoad, _txtEmpty);
            }
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(ArrayList<String>... params) {

            // Build into new lists so the adapter's current lists stay untouched
            _mListItems = new ArrayList<String>();
            _mListSectionPos = new ArrayList<Integer>();

            // Each section string has one character, so the empty start value makes the first word
            // always open a section.
            String prev_section = "";

            // The list passed in is copied before sorting, so _wordList keeps its order.
            ArrayList<String> items = new ArrayList<String>(params[0]);

            // Sort by Alphabetical order
            if (_wordList.size() > 0) {

                // sort the display elements in Alphabetical order using Collection list
                Collections.sort(items, new SortIgnoreCase());

                for (String current_item : items) {

                    // The section is the first character uppercased in the default locale. A word
                    // starting with a digit gets that digit as its header.
                    String current_section = current_item.substring(0, 1).toUpperCase(Locale.getDefault());

                    // a new first letter starts a section: add its header before the item
                    if (!prev_section.equals(current_section)) {
                        _mListItems.add(current_section);
                        _mListItems.add(current_item);

                        // Example: sorted "apple", "avocado", "banana" give rows A, apple,
                        // avocado, B, banana and header positions 0 and 3.
                        _mListSectionPos.add(_mListItems.indexOf(current_section));

                        prev_section = current_section;

                    } else {
                        _mListItems.add(current_item);
                    }

                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // check if the request was cancelled
            if (!isCancelled()) {
                // No rows shows the empty text; otherwise a new adapter is built over the new
                // lists.
                if (_mListItems.size() <= 0) {
                    showEmptyText(_listView, _pbLoad, _txtEmpty);
                } else {
                    setListAdaptor();
                    showContent(_listView, _pbLoad, _txtEmpty);
                }
            }
            // When every loaded word is selected, the select-all icon is shown as selected. This
            // step never sets it back to normal.
            if (_adapter.isWordsMapContainsAll()) {
                _imgViewSelect.setImageResource(R.drawable.icon_word_select);
            }
            super.onPostExecute(result);
        }

    }

    // Custom comparator - For sorting the raw data Collection<T> alphabetically
    public class SortIgnoreCase implements Comparator<String> {
        public int compare(String s1, String s2) {
            return s1.compareToIgnoreCase(s2);
        }
    }

    /**
     * Keeps the words whose lowercase form starts with the lowercase search text in the default
     * locale. Example: "ab" over "Abc" and "bab" keeps only "Abc".
     */
    public class ListFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            String filterString = constraint.toString().toLowerCase(Locale.getDefault());

            FilterResults results = new FilterResults();

            // search filter = null => show all elements

            if ((constraint != null) && (constraint.toString().length() > 0)) {

                ArrayList<String> FilterList = new ArrayList<String>();

                // search list is not empty, so we create a new list
                // containing only the element that starts with filter string's

                synchronized (this) {
                    for (String items : _wordList) {
                        // check if search string matches with any section in the list
                        if (items.toLowerCase(Locale.getDefault()).startsWith(filterString)) {
                            FilterList.add(items);
                        }
                    }

                    results.count = FilterList.size();
                    results.values = FilterList;

                }

            } else { // show all elements

                // An empty search returns _wordList itself; Poplulate copies it, so the list keeps
                // its server order.
                synchronized (this) {
                    results.count = _wordList.size();
                    results.values = _wordList;
                }

            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // get the filtered words into an ArrayList from results.values
            ArrayList<String> updatedList = (ArrayList<String>) results.values;

            // hide the side pinned IndexBar with Alphabets if user has entered search text
            setIndexBarViewVisibility(constraint.toString());

            // Populate the ListView with the new list and section headers
            new Poplulate().execute(updatedList);

        }

    }

    private void initView() {
        setAppSupportActionBar(toolbar, _course.getItemName());
        toolbar.setNavigationIcon(R.drawable.ic_close);

        _llytSelectAll.setOnClickListener(this);
        _txtRemoveAll.setOnClickListener(this);
        _txtChapter.setOnClickListener(this);

        // Loading the selection here lets the confirm and select actions work before the request
        // finishes.
        _wordsMap = WordSession.getInstance().getWords();
        if (_wordsMap == null) {
            _wordsMap = new HashMap<String, Integer>();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds a new adapter with a fresh ListFilter over the current lists. The index bar gets the
     * same lists so its letters match the headers. The adapter also listens to scrolling to drive
     * the pinned header.
     */
    private void setListAdaptor() {
        _adapter = new PinnedHeaderWordAdapter(SelectWordActivity.this, new ListFilter(), _mListItems, _mListSectionPos);
        _listView.setAdapter(_adapter);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View pinnedHeaderView = inflater.inflate(R.layout.section_row_view, _listView, false);
        _listView.setPinnedHeaderView(pinnedHeaderView);

        IndexBarView indexBarView = (IndexBarView) inflater.inflate(R.layout.index_bar_view, _listView, false);
        indexBarView.setData(_listView, _mListItems, _mListSectionPos);
        _listView.setIndexBarView(indexBarView);

        View previewTextView = inflater.inflate(R.layout.preview_view, _listView, false);
        _listView.setPreviewView(previewTextView);

        _listView.setOnScrollListener(_adapter);
    }

    /**
     * Helper method - On search hide IndexBarview with alphabets
     */
    private void setIndexBarViewVisibility(String constraint) {
        // The alphabet index bar is hidden while search text is present.
        if (constraint != null && constraint.length() > 0) {
            _listView.setIndexBarVisibility(false);
        } else {
            _listView.setIndexBarVisibility(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Store the ArrayList data into BUNDLE
        if (_mListItems != null && _mListItems.size() > 0)
            outState.putStringArrayList("mListItems", _mListItems);
        if (_mListSectionPos != null && _mListSectionPos.size() > 0)
            outState.putIntegerArrayList("mListSectionPos", _mListSectionPos);

        String filterStr = _edtSearch.getText().toString();
        if (filterStr != null && filterStr.length() > 0)
            outState.putString("constraint", filterStr);

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_one_icon, menu);
        menu.getItem(0).setTitle(R.string.alert_dialog_confirm);
        menu.getItem(0).setIcon(R.drawable.ic_done);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                backtoActivity(R.anim.zoomout_center, R.anim.zoomout_bottom);
                break;
            // 完成单词选择
            case R.id.action_menu:
                // The count covers the whole selection, not just this chapter: 4 selected words
                // show the hint and keep the screen open, while 5 save and close it.
                if (_wordsMap.size() < 5) {
                    View view = LayoutInflater.from(this).inflate(R.layout.toast_error, null);
                    Toast toast = new Toast(this);
                    toast.setView(view);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    TextView txtMessage = (TextView) view.findViewById(R.id.txtMessage);
                    txtMessage.setText(R.string.select_words_wrong_hiht);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.show();
                    break;
                } else {
                    saveWord();
                    goBack();
                }
                break;
            default:
                break;
        }
        // The superclass is called for every item, handled or not.
        return super.onOptionsItemSelected(item);
    }

    /**
     * 保存单词
     */
    private void saveWord() {
        // Clearing first makes WordSession hold exactly _wordsMap, so deselected words do not
        // survive.
        _wordSession.clearWords();
        _wordSession.saveWords(_wordsMap);
        // Notifies whatever listens on the application's Kvo under "SelectWordSuccess" that a
        // selection was saved.
        BaseApplication.getInstance().getKvo().fire("SelectWordSuccess");
    }

    public Map<String, String> get_translationMap() {
        return _translationMap;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtRemoveAll:
                removeAll();
                _imgViewSelect.setImageResource(R.drawable.icon_word_normal);
                break;
            case R.id.llytSelectAll: {
                // Without an adapter no words have loaded, so there is nothing to toggle.
                if (_adapter == null) {
                    break;
                }
                // Toggles: a fully selected chapter is cleared, otherwise every loaded word is
                // added.
                if (_adapter.isWordsMapContainsAll()) {
                    removeAll();
                    _imgViewSelect.setImageResource(R.drawable.icon_word_normal);
                } else {
                    selectAll();
                    _imgViewSelect.setImageResource(R.drawable.icon_word_select);
                }
                break;
            }
            case R.id.txtChapter: {
                // Saving before leaving lets complete() reload this selection from WordSession
                // after the chapter changes.
                saveWord();
                Bundle bundle = new Bundle();
                bundle.putInt("flag", 1);
                bundle.putInt("type", 1);
                bundle.putSerializable("course", _course);

                Intent intent = new Intent(SelectWordActivity.this, CourseActivity.class);
                intent.putExtras(bundle);

                // Request code 13 matches onActivityResult, which expects result 14 with
                // "chapterId" and "chapterName".
                startActivityForResult(intent, 13);
                overridePendingTransition(R.anim.zoomin_bottom, R.anim.zoomout_center);
                break;
            }
        }
    }

    /**
     * 返回上一页
     */
    private void goBack() {
        finish();
        overridePendingTransition(R.anim.zoomout_center, R.anim.zoomout_bottom);
    }

    /**
     * Adds every loaded word to the selection; words from other chapters stay selected.
     */
    public void selectAll() {

        _wordsMap.putAll(_wordIdMap);
        _currentMap.putAll(_wordIdMap);
        _adapter.notifyDataSetChanged();

    }

    /**
     * Removes only this chapter's selected words: selection {a, b, x} with current {a, b} becomes
     * {x}. _currentMap is null until the first chapter loads, hence the early return.
     */
    public void removeAll() {

        if (_currentMap == null) {
            return;
        }
        for (String key : _currentMap.keySet()) {
            if (_wordsMap.containsKey(key)) {
                _wordsMap.remove(key);
            }
        }
        _currentMap.clear();

        _adapter.notifyDataSetChanged();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        switch (requestCode) {
            case 13:
                if (resultCode == 14) {
                    // The id is stored as text; a missing extra becomes "0".
                    _chapterId = String.valueOf(data.getIntExtra("chapterId", 0));
                    String chapterName = data.getStringExtra("chapterName");
                    toolbar.setTitle(chapterName);
                    // Reloading uses the new _chapterId; the title is already set to the chosen
                    // chapter's name.
                    asyncGetWordsInfoList();
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public ImageView get_imgViewSelect() {
        return _imgViewSelect;
    }

    /**
     * The getters return the live maps, so changes made through them change this screen's
     * selection directly.
     */
    public Map<String, Integer> getWordsMap() {
        return _wordsMap;
    }

    public Map<String, Integer> getWordIdMap() {
        return _wordIdMap;
    }

    public Map<String, Integer> getCurrentMap() {
        return _currentMap;
    }


}
