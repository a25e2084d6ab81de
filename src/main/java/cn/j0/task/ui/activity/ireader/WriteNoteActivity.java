/*
 * Edits the text of a reading note and saves it through IReaderApi, creating a note or updating an
 * existing one. preOnCreate reads the extras before the layout is used, and the bookNote field
 * then chooses the title, the request and the event name. On success the note the server returns
 * is fired through the application's kvo, so other screens can update.
 */
package cn.j0.task.ui.activity.ireader;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.IReaderApi;
import cn.j0.task.dao.bean.ireader.BookNote;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.utils.AppUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 写读书笔记。传入 "bookId"（int）时为这本书新建一条笔记，成功后发出 newBookNoteSuccess；
 * 传入 "bookNote"（BookNote）时编辑这条笔记，成功后发出 editBookNoteSuccess。
 * 两个事件的参数都是服务器返回的笔记。
 */
@ContentView(R.layout.activity_write_note)
public class WriteNoteActivity extends BaseActivity {

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(R.id.edtNoteContent)
    private EditText edtNoteContent;

    private int bookId;
    /**
     * 为 null 表示新建笔记
     */
    private BookNote bookNote;

    @Override
    protected void preOnCreate() {
        bookNote = (BookNote) getIntent().getSerializableExtra("bookNote");
        // When editing, the book id comes from the note itself; otherwise from the "bookId" extra,
        // which defaults to 0 if absent.
        bookId = bookNote != null ? bookNote.getBookId() : getIntent().getIntExtra("bookId", 0);
    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        if (bookNote == null) {
            setAppSupportActionBar(toolbar, R.string.write_note);
        } else {
            setAppSupportActionBar(toolbar, R.string.edit_note);
            edtNoteContent.setText(bookNote.getNoteContent());
            // Puts the cursor after the existing text.
            edtNoteContent.setSelection(edtNoteContent.getText().length());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_one_text, menu);
        // The shared one-item menu is retitled as the save action.
        menu.getItem(0).setTitle(R.string.save);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_menu) {
            // Trimmed, so content made only of whitespace is rejected as empty.
            String content = edtNoteContent.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                showToastText(R.string.note_content_empty);
            } else {
                asyncSaveBookNote(content);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void asyncSaveBookNote(String content) {
        showLoadingDialog();
        String uuid = Session.getInstance().getCurrentUser().getUuid();
        // 这个界面只写文字，不上传新的图片
        List<String> itemList = new ArrayList<>();
        FastJsonCallback callback = new FastJsonCallback(this) {
            @Override
            public void success(JSONObject response) {
                closeLoadingDialog();
                int status = response.getInteger("status");
                if (status == 200) {
                    JSONObject results = response.getJSONObject("results");
                    // If "results" or its "bookNote" is missing, no event is fired, but the screen
                    // still shows success and goes back.
                    BookNote note = results == null ? null : BookNote.bookNoteFromJsonObject(results.getJSONObject("bookNote"));
                    if (note != null) {
                        // The event name depends on the activity's bookNote field, not on the
                        // response.
                        BaseApplication.getInstance().getKvo().fire(bookNote == null ? "newBookNoteSuccess" : "editBookNoteSuccess", note);
                    }
                    showToastText(R.string.save_success);
                    backtoActivity();
                } else {
                    showToastText(AppUtil.getFormatMessage(status, response.getString("message")));
                }
            }

            @Override
            public void error(Throwable error) {
                closeLoadingDialog();
                showToastText("请求失败!");
            }
        };

        if (bookNote == null) {
            IReaderApi.getInstance().newBookNote(itemList, content, bookId, uuid, callback);
        } else {
            List<Integer> bookNoteIds = new ArrayList<>();
            // The edit call takes a list of note ids; here it holds just the one note being
            // edited.
            bookNoteIds.add(bookNote.getBookNoteId());
            IReaderApi.getInstance().editBookNote(itemList, content, bookNoteIds, bookId, uuid, callback);
        }
    }
}
