/*
 * Loads the current user's book notes once, the first time the fragment is visible after its views
 * are ready, and lists them with share, delete and edit actions on each row. Deleting asks for
 * confirmation, asks the server to delete, and only then removes the row from the local list.
 * Editing opens WriteNoteActivity with the note. An app-wide KVO observer for
 * "editBookNoteSuccess" is registered in initViewOnce and removed in onDestroy. On that event the
 * matching note in noteList is patched in place, so loading, deleting and event handling all share
 * noteList and adapter.
 */
package cn.j0.task.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.IReaderApi;
import cn.j0.task.dao.bean.ireader.BookNote;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.BaseAdapter;
import cn.j0.task.ui.BaseFragment;
import cn.j0.task.ui.ViewHolder;
import cn.j0.task.ui.activity.ireader.WriteNoteActivity;
import cn.j0.task.utils.AppUtil;
import cn.j0.task.utils.KVO;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.rey.material.widget.ProgressView;

import java.util.List;

/**
 * 我的笔记
 *
 */
@ContentView(R.layout.fragment_my_note)
public class MyNoteFragment extends BaseFragment implements KVO.Observer {
    @ViewInject(R.id.progress_pv_circular)
    private ProgressView progressView;
    @ViewInject(R.id.txtLoadFailed)
    private TextView txtLoadFailed;
    @ViewInject(R.id.listView)
    private ListView listView;

    /**
     * Stays null until a load returns a non-empty list, so delete and event handling reach it only
     * after that.
     */
    private BaseAdapter adapter;
    private List<BookNote> noteList;
    /**
     * Set at the end of initViewOnce, because setUserVisibleHint can arrive before the views are
     * injected and lazyLoad must not touch them earlier.
     */
    private boolean isPrepared;
    /**
     * Becomes true on the first response that reaches success, which stops further loads each time
     * the fragment becomes visible again.
     */
    private boolean isLoadFinished;

    @Override
    protected void initViewOnce(View view) {
        BaseApplication.getInstance().getKvo().registerObserver("editBookNoteSuccess", this);

        txtLoadFailed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the retry text before reloading also satisfies lazyLoad's visibility
                // check for later visibility changes.
                txtLoadFailed.setVisibility(View.GONE);
                asyncGetBookNoteList();
            }
        });
        isPrepared = true;
    }

    @Override
    protected void initViewAlways(View view) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (getUserVisibleHint()) {
            lazyLoad();
        }
    }

    public void lazyLoad() {
        // Loads only when nothing has loaded yet, the views exist, and no failure notice is
        // showing; after a failure, the user has to tap the notice to retry.
        if (!isLoadFinished && isPrepared && txtLoadFailed.getVisibility() == View.GONE) {
            asyncGetBookNoteList();
        }
    }

    private void asyncGetBookNoteList() {
        progressView.start();
        IReaderApi.getInstance().getBookNoteList(Session.getInstance().getCurrentUser().getUuid(), new FastJsonCallback(getActivity()) {
            @Override
            public void success(JSONObject response) {
                isLoadFinished = true;
                progressView.stop();
                if (!isLoadFinished) {
                    txtLoadFailed.setVisibility(View.VISIBLE);
                }

                // The body's own status decides the outcome; any value other than 200 only shows a
                // toast with the server message.
                int status = response.getInteger("status");
                if (status == 200) {
                    JSONObject result = response.getJSONObject("results");
                    // Replaces the whole list; the previous list object is dropped.
                    noteList = BookNote.myBookNotesFromJsonArray(result.getJSONArray("bookNotelist"));
                    updateView();
                } else {
                    showToastText(AppUtil.getFormatMessage(status, response.getString("message")));
                }
            }

            @Override
            public void error(Throwable error) {
                progressView.stop();
                // The failure notice appears only when no earlier load has succeeded.
                if (!isLoadFinished) {
                    txtLoadFailed.setVisibility(View.VISIBLE);
                }
                showToastText("请求失败!");
            }
        });
    }

    private void updateView() {
        // A null or empty result creates no adapter, so any previously set adapter stays in place.
        if (noteList != null && !noteList.isEmpty()) {
            // A new adapter is built on every non-empty load and kept in the field for later
            // reloadData calls.
            listView.setAdapter(adapter = new BaseAdapter<BookNote>(getActivity(), noteList, R.layout.list_my_note_item) {
                @Override
                public void convert(final ViewHolder helper, final BookNote item) {
                    helper.setText(R.id.txtNoteContent, item.getNoteContent());
                    helper.setText(R.id.txtBookName, item.getBookName());
                    helper.setText(R.id.txtDateTime, item.getNoteDate());

                    helper.getView(R.id.llytShare).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showShare(item.getNoteContent());
                        }
                    });
                    helper.getView(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row position is read from the holder at click time and later
                            // used as the index into noteList.
                            deleteBookNote(item.getBookNoteId(), helper.getPosition());
                        }
                    });
                    helper.getView(R.id.rlytItemView).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            // The whole BookNote is passed as a Serializable under the key
                            // "bookNote".
                            bundle.putSerializable("bookNote", item);
                            ((BaseActivity) getActivity()).gotoActivity(WriteNoteActivity.class, bundle);
                        }
                    });
                }
            });
        }
    }

    private void deleteBookNote(final int noteId, final int position) {
        // Only the positive button starts the server delete; cancelling does nothing.
        new MaterialDialog.Builder(getActivity())
                .title(R.string.delete)
                .content(R.string.delete_hiht)
                .positiveText(R.string.sure)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        // 删除操作
                        asyncDeleteBooknote(noteId, position);
                    }
                }).show();
    }

    private void asyncDeleteBooknote(int noteId, final int position) {
        showLoadingDialog();
        IReaderApi.getInstance().deleteBooknote(noteId, Session.getInstance().getCurrentUser().getUuid(), new FastJsonCallback(getActivity()) {
            @Override
            public void success(JSONObject response) {
                closeLoadingDialog();

                int status = response.getInteger("status");
                if (status == 200) {
                    // The local list changes only after the server answers 200, using the position
                    // captured when the delete was clicked.
                    noteList.remove(position);
                    adapter.reloadData(noteList);
                } else {
                    showToastText(AppUtil.getFormatMessage(status, response.getString("message")));
                }
            }

            @Override
            public void error(Throwable error) {
                closeLoadingDialog();
                showToastText("请求失败!");
            }
        });
    }

    /* 分享 */
    private void showShare(String shareText) {
        // Builds a ShareSDK one-key share dialog carrying only the note text and the app's title.
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // 分享时Notification的图标和文字
        oks.setNotification(R.drawable.ic_launcher_j0task, getString(R.string.app_name));
        // title标题
        oks.setTitle(getString(R.string.share));
        // text是分享文本
        oks.setText(shareText);
        // 启动分享GUI
        oks.setDialogMode();
        oks.show(getActivity());
    }

    @Override
    public void onEvent(String event, Object... args) {
        // args[0] must be the edited BookNote. Its fields are copied into the list's object with
        // the same id, so list order and adapter references stay the same. Only the first match is
        // updated; with no match, the list is reloaded unchanged.
        if (event.equals("editBookNoteSuccess")) {
            if (noteList != null) {
                BookNote bookNote = (BookNote) args[0];
                for (BookNote note : noteList) {
                    if (note.getBookNoteId() == bookNote.getBookNoteId()) {
                        note.setBookAttachments(bookNote.getBookAttachments());
                        note.setBookId(bookNote.getBookId());
                        note.setBookName(bookNote.getBookName());
                        note.setNoteContent(bookNote.getNoteContent());
                        note.setNoteDate(bookNote.getNoteDate());
                        note.setBookNoteId(bookNote.getBookNoteId());
                        break;
                    }
                }
                if (adapter != null) {
                    adapter.reloadData(noteList);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops events from reaching a destroyed fragment.
        BaseApplication.getInstance().getKvo().removeObserver("editBookNoteSuccess", this);
    }
}
