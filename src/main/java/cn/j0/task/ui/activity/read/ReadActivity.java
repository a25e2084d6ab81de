package cn.j0.task.ui.activity.read;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.Course;
import cn.j0.task.dao.bean.User;
import cn.j0.task.dao.bean.Word;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.activity.word.CourseActivity;
import cn.j0.task.ui.widgets.PinnedListview.IndexBarView;
import cn.j0.task.ui.widgets.PinnedListview.PinnedHeaderListView;
import cn.j0.task.ui.widgets.PinnedListview.PinnedHeaderReadAdapter;
import cn.j0.task.utils.AppUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 点读：按字母分段浏览一本教材（extra "course"）某一章节的单词和释义，可搜索、可按字母索引跳转、可切换章节
 * The reading counterpart of SelectWordActivity: the same list, without selecting words.
 */
@ContentView(R.layout.activity_read)
public class ReadActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(R.id.listView)
    private PinnedHeaderListView _listView;
    @ViewInject(R.id.pbLoad)
    private ProgressBar _pbLoad;
    @ViewInject(R.id.txtEmpty)
    private TextView _txtEmpty;
    @ViewInject(R.id.edtSearch)
    private EditText _edtSearch;
    @ViewInject(R.id.txtChapter)
    private TextView _txtChapter;

    private User _user;
    private Course _course;
    /**
     * Null until a chapter is picked: the whole course's words are shown.
     */
    private String _chapterId;

    private volatile ArrayList<String> _wordList = new ArrayList<String>();
    private ArrayList<String> _mListItems = new ArrayList<String>();
    private ArrayList<Integer> _mListSectionPos = new ArrayList<Integer>();
    private PinnedHeaderReadAdapter _adapter;

    private Map<String, String> _translationMap = new HashMap<String, String>();
    /**
     * Every word shown, with its id.
     */
    private Map<String, Integer> _wordIdMap = new HashMap<String, Integer>();
    /**
     * Words marked on this screen; reading marks none, so it stays empty.
     */
    private Map<String, Integer> _currentMap = new HashMap<String, Integer>();

    private TextWatcher filterTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            if (_adapter != null) {
                _adapter.getFilter().filter(s.toString());
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    @Override
    protected void preOnCreate() {
        _user = Session.getInstance().getCurrentUser();
        _course = (Course) getIntent().getSerializableExtra("course");
    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        setAppSupportActionBar(toolbar, _course.getItemName());
        toolbar.setNavigationIcon(R.drawable.ic_close);
        _edtSearch.addTextChangedListener(filterTextWatcher);
        _txtChapter.setOnClickListener(this);
        asyncGetWordsInfoList();
    }

    private void asyncGetWordsInfoList() {
        _pbLoad.setVisibility(View.VISIBLE);
        _txtEmpty.setVisibility(View.GONE);
        GroupApi.getInstance().getWordList(_user.getUuid(), _course.getItemId(), _chapterId, new FastJsonCallback(this) {
            private List<Word> words;

            @Override
            public void success(JSONObject response) {
                int status = response.getInteger("status");
                if (status == 200) {
                    words = Word.wordFormJSONObject(response);
                } else {
                    showToastText(AppUtil.getFormatMessage(status, response.getString("message")));
                }
            }

            @Override
            public void error(Throwable error) {
                showToastText(AppUtil.getResponseErrorMessage(error));
            }

            @Override
            public void complete() {
                _pbLoad.setVisibility(View.GONE);
                ArrayList<String> wordList = new ArrayList<String>();
                _translationMap.clear();
                _wordIdMap.clear();
                if (words != null) {
                    for (Word word : words) {
                        wordList.add(word.getWord());
                        _translationMap.put(word.getWord(), word.getTranslation());
                        _wordIdMap.put(word.getWord(), word.getId());
                    }
                }
                _wordList = wordList;
                String constraint = _edtSearch.getText().toString();
                showWords(constraint.length() > 0 ? filterWords(constraint) : _wordList, constraint);
            }
        });
    }

    /**
     * The words starting with constraint, ignoring case.
     */
    private ArrayList<String> filterWords(String constraint) {
        String filterString = constraint.toLowerCase(Locale.getDefault());
        ArrayList<String> filterList = new ArrayList<String>();
        for (String word : _wordList) {
            if (word.toLowerCase(Locale.getDefault()).startsWith(filterString)) {
                filterList.add(word);
            }
        }
        return filterList;
    }

    /**
     * Rebuilds the sectioned rows (each first-letter header before its words, in alphabetical
     * order) and shows them, or the empty text when there are none.
     */
    private void showWords(List<String> words, String constraint) {
        ArrayList<String> items = new ArrayList<String>(words);
        Collections.sort(items, new Comparator<String>() {
            public int compare(String s1, String s2) {
                return s1.compareToIgnoreCase(s2);
            }
        });
        _mListItems.clear();
        _mListSectionPos.clear();
        String prevSection = "";
        for (String item : items) {
            if (item == null || item.length() == 0) {
                continue;
            }
            String section = item.substring(0, 1).toUpperCase(Locale.getDefault());
            if (!prevSection.equals(section)) {
                _mListSectionPos.add(_mListItems.size());
                _mListItems.add(section);
                prevSection = section;
            }
            _mListItems.add(item);
        }

        if (_mListItems.isEmpty()) {
            _listView.setVisibility(View.GONE);
            _txtEmpty.setVisibility(View.VISIBLE);
            return;
        }
        _txtEmpty.setVisibility(View.GONE);
        _listView.setVisibility(View.VISIBLE);
        if (_adapter == null) {
            setListAdaptor();
        } else {
            _adapter.notifyDataSetChanged();
        }
        // While searching the headers cover only the matches, so the index bar is hidden.
        _listView.setIndexBarVisibility(constraint == null || constraint.length() == 0);
    }

    private void setListAdaptor() {
        _adapter = new PinnedHeaderReadAdapter(this, new ListFilter(), _mListItems, _mListSectionPos);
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

    private class ListFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            ArrayList<String> list = (constraint != null && constraint.length() > 0)
                    ? filterWords(constraint.toString()) : new ArrayList<String>(_wordList);
            results.count = list.size();
            results.values = list;
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            showWords((List<String>) results.values, constraint == null ? "" : constraint.toString());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtChapter: {
                Bundle bundle = new Bundle();
                bundle.putInt("flag", 1);
                bundle.putInt("type", 1);
                bundle.putSerializable("course", _course);
                // CourseActivity answers a picked chapter with result 14.
                Intent intent = new Intent(this, CourseActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 13);
                overridePendingTransition(R.anim.zoomin_bottom, R.anim.zoomout_center);
                break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            backtoActivity(R.anim.zoomout_center, R.anim.zoomout_bottom);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 13 && resultCode == 14 && data != null) {
            _chapterId = String.valueOf(data.getIntExtra("chapterId", 0));
            toolbar.setTitle(data.getStringExtra("chapterName"));
            asyncGetWordsInfoList();
        }
    }

    public Map<String, String> get_translationMap() {
        return _translationMap;
    }

    public Map<String, Integer> getCurrentMap() {
        return _currentMap;
    }

    public Map<String, Integer> getWordIdMap() {
        return _wordIdMap;
    }
}
