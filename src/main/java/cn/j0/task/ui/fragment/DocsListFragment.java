/*
 * Shows one folder level of the user's documents as a list of folders and files, loaded from the
 * server by DocApi each time the current folder changes. Opening a folder pushes the current
 * folder id onto dirStack before loading the new one, and handleBackEvent pops it to go back up,
 * ignoring back presses while a load is running. tab and dataMode are read on every load, but
 * isSelect is copied into the adapter once in initViewOnce, so it must be set before then. A long
 * press offers rename or delete; each goes through a dialog to DocApi, and on success only the row
 * at that position is changed.
 */
package cn.j0.task.ui.fragment;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.DocApi;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.dao.bean.Doc;
import cn.j0.task.dao.bean.DocFolder;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseFragment;
import cn.j0.task.ui.activity.MyDocsActivity;
import cn.j0.task.ui.adapter.MyDocAdapter;
import cn.j0.task.utils.AppUtil;
import cn.j0.task.utils.StringUtil;
import cn.j0.task.utils.UIUtil;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

@ContentView(R.layout.fragment_mydocs)
public class DocsListFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * Rebuilt by every parseResponseData call; stays null when the response has no "folders"
     * array.
     */
    private List<DocFolder> folderList = null;
    /**
     * Rebuilt by every parseResponseData call; null when the response has no matching array or
     * when dataMode is neither 1 nor 2.
     */
    private List<Doc> docList = null;


    private MyDocAdapter adapter;

    private MyDocsActivity activity;


    @ViewInject(R.id.listView)
    private ListView listView;
    @ViewInject(R.id.progress_pv_circular)
    private ProgressView progressView;

    /**
     * Sent as the "tab" parameter; when it is 3 the folder id goes under "gid" instead of "cid",
     * and long-press editing is turned off.
     */
    private int tab;

    /**
     * Folder currently shown; it starts at the int default 0, so the first load asks for folder 0.
     */
    private int dirId;
    /**
     * 1 selects the getdocs endpoint and the "docs" array, 2 the microcourses endpoint and the
     * "microcourses" array; any other value uses the microcourses endpoint but reads no file
     * array.
     */
    private int dataMode;
    private String uuid;

    /**
     * Parent folder ids, nearest on top. Example: opening folder 5 from 0 and then folder 9 leaves
     * [0, 5] with dirId 9; one back press pops 5 and reloads it.
     */
    private Stack<Integer> dirStack;
    /**
     * True from the start of loadDocs until its callback runs; handleBackEvent ignores back
     * presses while it is set.
     */
    private boolean isLoading;
    private boolean isSelect;

    public void setTab(int tab) {
        this.tab = tab;
    }

    public void setDataMode(int dataMode) {
        this.dataMode = dataMode;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    /**
     * Only valid after initViewOnce has created the adapter; before that adapter is null.
     */
    public List<Doc> getSelectDocs() {
        return adapter.getSelectDocs();
    }

    @Override
    protected void initViewOnce(View view) {
        activity = (MyDocsActivity) getActivity();
        // Cached for the delete and rename requests; loadDocs reads the uuid from the session
        // again on each call.
        uuid = Session.getInstance().getCurrentUser().getUuid();

        dirStack = new Stack<>();
        // The adapter starts with no rows and keeps its own copy of isSelect, so a later setSelect
        // changes only the long-press check.
        adapter = new MyDocAdapter(activity, null, null, isSelect);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        // dirId is still 0 here unless it was changed before the view was built.
        loadDocs(dirId);
    }

    @Override
    protected void initViewAlways(View view) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = adapter.getItem(position);
        if (item instanceof Doc) { //文件
            Doc doc = (Doc) item;
            // Files open directly; rows that are neither Doc nor DocFolder do nothing.
            doc.viewOnline(activity);
        } else if (item instanceof DocFolder) { //文件夹
            // The current id is saved before it is replaced, so handleBackEvent can come back to
            // this folder.
            dirStack.push(dirId); //压入栈
            DocFolder folder = (DocFolder) item;
            dirId = folder.getFolderId();
            loadDocs(dirId);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true even when no dialog opens consumes the long press, so no item click
        // follows it.
        if (tab != 3 && !isSelect) {
            showEditDocDialog(adapter.getItem(position), position);
        }
        return true;
    }

    private void showEditDocDialog(final Object item, final int position) {
        new MaterialDialog.Builder(getActivity())
                .items(R.array.modify_doc_options)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // Index 0 opens the rename dialog and 1 the delete confirmation; any other
                        // index does nothing.
                        if (which == 0) {
                            showModifyDialog(item, position);
                        } else if (which == 1) {
                            showDeleteDialog(item, position);
                        }
                    }
                })
                .show();
    }

    private void showDeleteDialog(final Object item, final int position) {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.delete)
                .content(R.string.delete_hiht)
                .positiveText(R.string.alert_dialog_confirm)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        // deltype is 1 with the item id for a file and 0 with the folder id for a
                        // folder; an item of neither type leaves both at 0.
                        int deltype = 0;
                        int itemId = 0;
                        if (item instanceof Doc) { //文件
                            deltype = 1;
                            itemId = ((Doc) item).getItemId();
                        } else if (item instanceof DocFolder) { //文件夹
                            deltype = 0;
                            itemId = ((DocFolder) item).getFolderId();
                        }
                        asyncDeleteItem(deltype, itemId, position);
                    }
                })
                .show();
    }

    private void showModifyDialog(final Object item, final int position) {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.modify_name)
                .positiveText(R.string.alert_dialog_confirm)
                .input(R.string.doc_name, 0, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog materialDialog, CharSequence charSequence) {
                        final String name = charSequence.toString();
                        // Names that StringUtil.isBlank rejects get a toast, and no request is
                        // sent.
                        if (StringUtil.isBlank(name)) {
                            activity.showHintTost(R.string.name_empty);
                            return;
                        }

                        // renametype is 0 for folders and 1 for files; itemtype is only filled
                        // from a file and stays 0 for folders.
                        int itemId = 0;
                        int renametype = 0;
                        int itemtype = 0;

                        if (item instanceof DocFolder) { //文件夹
                            DocFolder docFolder = (DocFolder) item;
                            itemId = docFolder.getFolderId();
                            renametype = 0;
                        } else if (item instanceof Doc) { //文件
                            Doc doc = (Doc) item;
                            itemId = doc.getItemId();
                            renametype = 1;
                            itemtype = doc.getItemType();
                        }
                        asyncModifyItem(itemId, itemtype, name, renametype, position);
                    }
                })
                .show();
    }

    /**
     * The position was captured when the long press happened, so on success the adapter removes
     * whatever row is at that index then.
     */
    private void asyncDeleteItem(final int deltype, int itemId, final int position) {
        showLoadingDialog();
        DocApi.getInstance().deleteItem(deltype, itemId, uuid, new FastJsonCallback(activity) {
            @Override
            public void success(JSONObject response) {
                closeLoadingDialog();
                int status = response.getInteger("status");
                // Status 200 counts as success; any other status is shown through
                // AppUtil.getFormatMessage together with the server message.
                if (status == 200) {
                    adapter.deteleItem(position);
                } else {
                    showToastText(AppUtil.getFormatMessage(status, response.getString("message")));
                }
            }

            @Override
            public void error(Throwable error) {
                closeLoadingDialog();
                showToastText(AppUtil.getResponseErrorMessage(error));
            }
        });
    }

    private void asyncModifyItem(int itemId, int itemtype, final String name, int renametype, final int position) {
        DocApi.getInstance().renameItem(itemId, itemtype, name, renametype, uuid, new FastJsonCallback(activity) {
            @Override
            public void success(JSONObject response) {
                closeLoadingDialog();
                int status = response.getInteger("status");
                if (status == 200) {
                    // The row is relabelled with the name that was sent, without reloading the
                    // folder.
                    adapter.renameItem(name, position);
                } else {
                    showToastText(AppUtil.getFormatMessage(status, response.getString("message")));
                }
            }

            @Override
            public void error(Throwable error) {
                closeLoadingDialog();
                showToastText(AppUtil.getResponseErrorMessage(error));
            }
        });
    }

    /**
     * Returns true when the back press was used to go up one folder, and false at the top level or
     * while loading so the caller handles it. Example: with stack [0] and dirId 5 it reloads
     * folder 0 and returns true; the next press returns false.
     */
    public boolean handleBackEvent() {
        boolean flag = false;
        if (!isLoading) { //正在加载时 返回事件无效
            if (!dirStack.isEmpty()) {
                dirId = dirStack.pop(); //弹出栈
                loadDocs(dirId);
                flag = true;
            }
        }
        return flag;
    }

    private void loadDocs(int cid) {
        isLoading = true;
        // Clearing first keeps the previous folder's rows from showing while the new folder loads
        // and after a failed load.
        adapter.reloadData(null, null);
        HashMap<String, String> params = new HashMap<>(4);
        // With tab 3 the id is sent as "gid"; in every other case it is sent as "cid".
        params.put(tab == 3 ? "gid" : "cid", String.valueOf(cid));
        params.put("tab", String.valueOf(tab));
        params.put("uuid", Session.getInstance().getCurrentUser().getUuid());
        showLoading(true);

        String url = dataMode == 1 ? "http://api.example/app/task/getdocs.html"
                : "http://api.example/app/task/getmicrocourses.html";

        //load doc data
        DocApi.getInstance().getDocs(url, params, new FastJsonCallback(getActivity()) {
            @Override
            public void success(JSONObject response) {
                showLoading(false);
                isLoading = false;
                // On any status other than 200 only the message is shown, and the list stays
                // empty.
                if (response.getIntValue("status") == 200) {
                    parseResponseData(response);
                } else {
                    UIUtil.showShortMsgForActivity(activity, response.getString("message"));
                }
            }

            @Override
            public void error(Throwable error) {
                // The spinner is stopped and the error is shown; the list stays empty.
                showLoading(false);
                isLoading = false;
                showToastText(AppUtil.getResponseErrorMessage(error));
            }
        });
    }

    /**
     * A list whose array is missing from the response is left empty. Both lists are then
     * handed to the adapter together.
     */
    private void parseResponseData(JSONObject response) {
        // Both lists are reset first, so no results from an earlier folder survive into this one.
        folderList = null;
        docList = null;
        //folders
        JSONArray folders = response.getJSONArray("folders");
        if (folders != null) {
            folderList = new ArrayList<>(folders.size());
            for (Object obj : folders) {
                // Each array element is cast to JSONObject; a non-object element would throw
                // ClassCastException.
                JSONObject folder = (JSONObject) obj;
                DocFolder folderBean = new DocFolder();
                folderBean.setFolderId(folder.getIntValue("folder_id"));
                folderBean.setFolderName(folder.getString("folder_name"));
                folderBean.setFolderType(folder.getString("folder_type"));
                folderBean.setCreateDatetime(folder.getString("create_datetime"));
                folderList.add(folderBean);
            }
        }

        //files
        JSONArray docs = null;
        // The array key follows the same dataMode that chose the endpoint in loadDocs.
        if (dataMode == 1) {
            docs = response.getJSONArray("docs");
        } else if (dataMode == 2) {
            docs = response.getJSONArray("microcourses");
        }

        if (docs != null) {
            docList = new ArrayList<>(docs.size());
            // index only feeds the log line below.
            int index = 0;
            for (Object obj : docs) {
                JSONObject doc = (JSONObject) obj;
                Doc docBean = new Doc();
                docBean.setFileId(doc.getIntValue("file_id"));
                docBean.setItemId(doc.getIntValue("item_id"));
                docBean.setItemType(doc.getIntValue("item_type"));
                docBean.setItemName(doc.getString("item_name"));
                docBean.setFileExtendName(doc.getString("file_extend_name"));
                docBean.setFileSize(doc.getIntValue("file_size"));
                docBean.setCoverUrl(doc.getString("cover_url"));
                docBean.setUrl(doc.getString("url"));
                docBean.setMetaDuration(doc.getString("duration"));
                // For item_type 15 the extension is forced to "mp4" over the value set above, and
                // the two extra fields are read; it is logged at error level when youku_file_id is
                // not empty.
                if (doc.getIntValue("item_type") == 15) {
                    docBean.setFileExtendName("mp4");
                    docBean.setToYoukuStatus(doc.getIntValue("to_youku_status"));
                    docBean.setYoukuFileId(doc.getString("youku_file_id"));
                    if (!StringUtil.isEmpty(doc.getString("youku_file_id")))
                        Log.e(DocsListFragment.class.getSimpleName(), "index = " + index + "youkuFileId = " +
                                doc.getString("youku_file_id"));
                }
                index++;
                docList.add(docBean);
            }
        }

        // Either list may be null here when its array was missing.
        adapter.reloadData(folderList, docList);
    }

    /**
     * Drives the circular progress view: true starts it, false stops it.
     */
    private void showLoading(boolean show) {
        if (show) {
            progressView.start();
        } else {
            progressView.stop();
        }
    }

}
