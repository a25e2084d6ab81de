/*
 * Shows the signed-in user's task list and checks for an app upgrade. When created it registers
 * for three KVO events, binds its views, picks a teacher or student row layout, then loads page 1
 * and asks the upgrade service for the latest version. Pages come from GroupApi through loadTasks,
 * which either replaces or extends the adapter's list. Swipe-to-refresh, task creation and the
 * scroll listener share mPage and the refreshing state to decide which page to fetch. A newer
 * version leads through showNewVersion or straight to updateApp, which runs DownloadTask and hands
 * the APK to the installer once AppUtil.isSignedByThisApp accepts it.
 */
package cn.j0.task.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.User;
import cn.j0.task.dao.bean.task.Task;
import cn.j0.task.dao.bean.task.TaskListResponse;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseRecyclerViewAdapter;
import cn.j0.task.ui.BaseViewHolder;
import cn.j0.task.ui.FragmentContainerActivity;
import cn.j0.task.ui.RecyclerViewDataAdapter;
import cn.j0.task.ui.activity.task.CreateTaskActivity;
import cn.j0.task.ui.activity.task.TaskDetail2Activity;
import cn.j0.task.ui.widgets.common.CircleImageView;
import cn.j0.task.ui.widgets.common.NumberProgressBar;
import cn.j0.task.ui.widgets.dialog.DownloadDialog;
import cn.j0.task.utils.AppUtil;
import cn.j0.task.utils.DateUtil;
import cn.j0.task.utils.KVO;
import cn.j0.task.utils.SDCardUtil;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.cocosw.bottomsheet.BottomSheet;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TaskFragment extends Fragment implements KVO.Observer {
    /**
     * Opens this fragment inside FragmentContainerActivity with no arguments.
     */
    public static void launch(Activity from) {
        FragmentContainerActivity.launch(from, TaskFragment.class, null);
    }

    @OnClick(R.id.img_avatar)
    void imgAvatarClick() {
        UserInfoFragment.launch(getActivity());
    }

    @OnClick(R.id.img_create_new_task)
    void createNewTask() {
        // which is the chosen menu item id; word and read map to task type codes 3 and 4, the same
        // codes convert labels as word and read tasks, and any other item does nothing.
        new BottomSheet.Builder(getActivity()).title(R.string.arrangement_work_menu_title).sheet(R.menu.menu_select_tasktype).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case R.id.word:
                        CreateTaskActivity.launch(getActivity(), 3);
                        break;
                    case R.id.read:
                        CreateTaskActivity.launch(getActivity(), 4);
                        break;
                }
            }
        }).show();
    }

    @Bind(R.id.img_avatar)
    CircleImageView mImgAvatar;
    @Bind(R.id.img_create_new_task)
    ImageView mImgCreateNewTask;
    @Bind(R.id.comm_swipe_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @Bind(R.id.comm_recycler_view)
    RecyclerView mRecyclerView;

    /**
     * Static pointer to the most recently created instance; onDestroy clears it only when it still
     * points at the instance being destroyed, so a newer instance stays reachable.
     */
    public static TaskFragment mInstance;

    /**
     * Read once in onCreate; onCreateView and setupRecyclerView dereference it, so Session must
     * have a current user before the view is built.
     */
    private User mUser;
    private RecyclerViewDataAdapter<Task> mRecyclerViewDataAdapter;

    /**
     * Number of rows from the end at which the next page is requested; with 20 items, a last
     * visible index of 14 already counts as the bottom.
     */
    private static final int PRELOAD_SIZE = 6;
    /**
     * One-based page sent to getAllGroupTasks; refresh paths reset it to 1 and the scroll listener
     * increments it before each further load.
     */
    private int mPage = 1;
    /**
     * Lets the first bottom hit pass without loading; see getOnBottomListener.
     */
    private boolean mIsFirstTimeTouchBottom = true;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each registration has a matching removeObserver in onDestroy, and onEvent compares
        // against these exact event strings.
        BaseApplication.getInstance().getKvo().registerObserver("SubmitReadTaskSuccess",this);
        BaseApplication.getInstance().getKvo().registerObserver("SubmitWordTaskSuccess",this);
        BaseApplication.getInstance().getKvo().registerObserver("CreateTaskSuccess",this);
        mInstance = this;
        mUser = Session.getInstance().getCurrentUser();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_task, container, false);
        // Binding must happen before the lines below, which all use the bound fields.
        ButterKnife.bind(this, fragmentView);
        Picasso.with(getActivity()).load(mUser.getUserAvatar()).into(mImgAvatar);
        // The create-task button is shown only to teachers.
        mImgCreateNewTask.setVisibility(mUser.isTeacher() ? View.VISIBLE : View.GONE);
        setupRecyclerView();
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host must be a FragmentContainerActivity, otherwise this cast throws
        // ClassCastException.
        FragmentContainerActivity activity = (FragmentContainerActivity) getActivity();
        // MainActivity (a student's task view) keeps its own toolbar, which FragmentContainerActivity does not hold
        if (activity.getToolbar() != null) activity.getToolbar().setVisibility(View.GONE);
        // Sets the refresh spinner's end offset to 24dp converted to pixels for the current screen
        // density.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        // While the spinner shows, the scroll listener requests nothing, so page 2 is not fetched
        // during the first load.
        mSwipeRefreshLayout.setRefreshing(true);
        loadTasks(true);
        // false keeps the up-to-date toast from showing on this automatic check.
        checkLastVersion(false);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BaseApplication.getInstance().getKvo().removeObserver("SubmitReadTaskSuccess",this);
        BaseApplication.getInstance().getKvo().removeObserver("SubmitWordTaskSuccess",this);
        BaseApplication.getInstance().getKvo().removeObserver("CreateTaskSuccess",this);
        if (mInstance == this) {
            mInstance = null;
        }
    }

    @Override
    public void onEvent(String event, Object... args) {
        if (event.equals("SubmitReadTaskSuccess")) {
            // For this event args[0] is the Task itself, while SubmitWordTaskSuccess passes only
            // the task id string.
            Task targetTask = (Task) args[0];
            // Status 2 and 3 count as finished, the same test the student row uses for isFinish.
            if (targetTask.getStuTaskStatus() != 2 && targetTask.getStuTaskStatus() != 3) {
                //尚未完成,则设置为已完成
                for (Task task : mRecyclerViewDataAdapter.getDataList()) {
                    // Every row with a matching id is marked, and each match refreshes the whole
                    // list.
                    if (task.getTaskId().equals(targetTask.getTaskId())) {
                        task.setStuTaskStatus(2);
                        mRecyclerViewDataAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (event.equals("SubmitWordTaskSuccess")) {
            String taskId = (String) args[0];
            for (Task task : mRecyclerViewDataAdapter.getDataList()) {
                if (task.getTaskId().equals(taskId)) {
                    if (task.getStuTaskStatus() != 2 && task.getStuTaskStatus() != 3) {
                        //尚未完成,则设置为已完成
                        task.setStuTaskStatus(2);
                        mRecyclerViewDataAdapter.notifyDataSetChanged();
                    }
                    // Stops at the first matching id whether or not its status changed.
                    return;
                }
            }
        } else if (event.equals("CreateTaskSuccess")) {
            // A newly created task reloads from page 1, replacing the list on success.
            mPage = 1;
            loadTasks(true);
        }
    }

    private void setupRecyclerView() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        // The teacher and student adapters share the type-label mapping but differ in row layout
        // and in what the status column shows.
        if (mUser.isTeacher()) {
            mRecyclerViewDataAdapter = new RecyclerViewDataAdapter<Task>(getActivity(), R.layout.list_task_teacher_item) {
                @Override
                protected void convert(BaseViewHolder helper, Task item) {
                    int taskTypeTextRes;
                    // Codes 1 to 5 map to fixed labels; any other code, for example 7, falls back
                    // to tasktype_others.
                    switch (item.getTaskType().getCode()) {
                        case 1:
                            taskTypeTextRes = R.string.tasktype_exercise_books_scanned;
                            break;
                        case 2:
                            taskTypeTextRes = R.string.tasktype_exam_papers_scanned;
                            break;
                        case 3:
                            taskTypeTextRes = R.string.tasktype_word;
                            break;
                        case 4:
                            taskTypeTextRes = R.string.tasktype_read;
                            break;
                        case 5:
                            taskTypeTextRes = R.string.tasktype_write;
                            break;
                        default:
                            taskTypeTextRes = R.string.tasktype_others;
                            break;
                    }
                    helper.getTextView(R.id.txt_type_name).setText(taskTypeTextRes);
                    helper.getTextView(R.id.txt_title).setText(item.getTitle());
                    // Teacher rows show how many students have submitted, the due time in friendly
                    // form, and the class name.
                    helper.getTextView(R.id.txt_status).setText(item.getCommitCount() + "人已完成");
                    helper.getTextView(R.id.txt_due_time).setText(DateUtil.toFriendlyDate(item.getCommitDatetime())+"  截止");
                    helper.getTextView(R.id.txt_classname).setText(item.getClassName());
                }
            };
        } else {
            mRecyclerViewDataAdapter = new RecyclerViewDataAdapter<Task>(getActivity(), R.layout.list_task_stu_item) {
                @Override
                protected void convert(BaseViewHolder helper, Task item) {
                    int taskTypeTextRes;
                    switch (item.getTaskType().getCode()) {
                        case 1:
                            taskTypeTextRes = R.string.tasktype_exercise_books_scanned;
                            break;
                        case 2:
                            taskTypeTextRes = R.string.tasktype_exam_papers_scanned;
                            break;
                        case 3:
                            taskTypeTextRes = R.string.tasktype_word;
                            break;
                        case 4:
                            taskTypeTextRes = R.string.tasktype_read;
                            break;
                        case 5:
                            taskTypeTextRes = R.string.tasktype_write;
                            break;
                        default:
                            taskTypeTextRes = R.string.tasktype_others;
                            break;
                    }
                    helper.getTextView(R.id.txt_type_name).setText(taskTypeTextRes);
                    helper.getTextView(R.id.txt_title).setText(item.getTitle());
                    // A finished task shows the finished text on black, an unfinished one the
                    // not-finished text on green.
                    boolean isFinish = item.getStuTaskStatus() == 2 || item.getStuTaskStatus() == 3;
                    helper.getTextView(R.id.txt_status).setText(isFinish ? R.string.finished : R.string.not_finished);
                    int color = isFinish ? R.color.black : R.color.green;
                    helper.getTextView(R.id.txt_status).setBackgroundColor(ContextCompat.getColor(TaskFragment.this.getActivity(), color));
                }
            };
        }
        mRecyclerView.setAdapter(mRecyclerViewDataAdapter);
        // The listener shares layoutManager so it can compare the last visible position with the
        // item count.
        mRecyclerView.addOnScrollListener(getOnBottomListener(layoutManager));
        mRecyclerViewDataAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes the adapter's data list; the detail screen is opened by task
                // id.
                Task task = mRecyclerViewDataAdapter.getItem(position);
                TaskDetail2Activity.launch(getActivity(), task.getTaskId());
            }
        });
        int[] colors = getResources().getIntArray(R.array.google_colors);
        mSwipeRefreshLayout.setColorSchemeColors(colors);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts from page 1; loadTasks(true) clears the old rows only
                // once a response arrives with status 200.
                mPage = 1;
                loadTasks(true);
            }
        });
    }

    /**
     * Fetches page mPage for the current user; isRefresh decides whether a successful response
     * replaces the list or appends to it. Both callbacks stop the spinner, which is what lets the
     * scroll listener load again.
     */
    private void loadTasks(final boolean isRefresh) {
        GroupApi.getInstance().getAllGroupTasks(mPage, mUser.getUuid(), new FastJsonCallback(getActivity()) {
            @Override
            public void success(JSONObject jsonObject) {
                mSwipeRefreshLayout.setRefreshing(false);
                TaskListResponse response = TaskListResponse.getTaskListResponseFromJsonObject(jsonObject);
                if (response.getStatus() == 200) {
                    if (isRefresh) {
                        mRecyclerViewDataAdapter.getDataList().clear();
                    }
                    // A missing or empty task array appends nothing, so a page past the end leaves
                    // the rows unchanged but still notifies the adapter.
                    if (response.getTasks() != null && !response.getTasks().isEmpty()) {
                        mRecyclerViewDataAdapter.getDataList().addAll(response.getTasks());
                    }
                    mRecyclerViewDataAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getActivity(),response.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(Throwable error) {
                mSwipeRefreshLayout.setRefreshing(false);
                Toast.makeText(getActivity(), AppUtil.getResponseErrorMessage(error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the scroll listener that drives paging through mPage and loadTasks.
     */
    RecyclerView.OnScrollListener getOnBottomListener(final LinearLayoutManager layoutManager) {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // With 30 items and PRELOAD_SIZE 6, any last visible index of 24 or more counts as
                // the bottom.
                boolean isBottom = layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - PRELOAD_SIZE;
                // The refreshing check blocks a second request while one is in flight, since the
                // spinner is cleared only in loadTasks's callbacks.
                if (!mSwipeRefreshLayout.isRefreshing() && isBottom) {
                    // The first bottom hit only clears the flag, so paging starts on the second
                    // hit.
                    if (!mIsFirstTimeTouchBottom) {
                        mSwipeRefreshLayout.setRefreshing(true);
                        mPage += 1;
                        loadTasks(false);
                    } else {
                        mIsFirstTimeTouchBottom = false;
                    }
                }
            }
        };
    }

    /**
     * Upgrade state shared by checkLastVersion, updateApp and DownloadTask; the version fields are
     * filled from the server response before any download starts.
     */
    private DownloadTask _downloadTask;
    private DownloadDialog _downloadDialog;
    private String _lastVersion;
    private String _downloadURL;
    /**
     * "1" marks a forced upgrade, which skips the prompt and makes the download dialog
     * non-cancelable.
     */
    private String _isForceUpgrade;
    private String _upgradeFilePath;
    private NumberProgressBar _progressBar;
    private BaseApplication _baseApplication = BaseApplication.getInstance();
    /**
     * Posts the app code, device id, app version and device model with OS release, then reads an
     * XML answer; showNoUpdateInfo controls whether an up-to-date result shows a toast.
     */
    public void checkLastVersion(final boolean showNoUpdateInfo) {
        Map<String,String> bizData = new HashMap<>();
        bizData.put("scode", "TASK_ANDROID");
        bizData.put("deviceid", Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID));
        bizData.put("version", _baseApplication.getAppVersionName());
        bizData.put("osversion", Build.MODEL + " " + Build.VERSION.RELEASE);
        AsyncHttpClient checkUpdate = new AsyncHttpClient();
        checkUpdate.post("http://www.acme.example/software/upgrade.html", new RequestParams(bizData), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Cleared first, so a response without a status element leaves the flag false.
                _baseApplication.setNewVersion(false);
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // Entity references in the response are left unexpanded.
                factory.setExpandEntityReferences(false);
                DocumentBuilder builder;
                Document document;
                try {
                    builder = factory.newDocumentBuilder();
                    document = builder.parse(new ByteArrayInputStream(responseBody));
                    Element root = document.getDocumentElement();
                    NodeList statusNodes = root.getElementsByTagName("status");
                    if (statusNodes.getLength() > 0) {
                        // A non-numeric code attribute throws NumberFormatException, caught below,
                        // leaving the flag false.
                        int versionCode = Integer
                                .parseInt(((Element) statusNodes.item(0)).getAttribute("code"));
                        // 402 means a newer version is available
                        if (versionCode == 402) {
                            _baseApplication.setNewVersion(true);
                            // These three elements are read only in the 402 case, and each must be
                            // present there.
                            _downloadURL = root.getElementsByTagName("download_url").item(0).getTextContent();
                            _lastVersion = root.getElementsByTagName("last_version").item(0).getTextContent();
                            _isForceUpgrade = root.getElementsByTagName("is_force_upgrade").item(0).getTextContent();
                            if ("1".equals(_isForceUpgrade)) {
                                updateApp();
                            } else {
                                showNewVersion();
                            }
                        } else {
                            _baseApplication.setNewVersion(false);
                            if (showNoUpdateInfo) {
                                showNoUpdate();
                            }
                        }
                    }
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                } catch (SAXException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Failed requests are ignored and leave the new-version flag as it was.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });

    }

    private void showNewVersion() {
        // Declining only closes the dialog; the flag set by checkLastVersion stays true.
        new MaterialDialog.Builder(getActivity()).title(R.string.upgrade_j0).content(R.string.hiht_update).positiveText(R.string.update).negativeText(R.string.no_update).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                updateApp();
            }
        }).show();
    }

    private void showNoUpdate() {
        Toast.makeText(getActivity(), getString(R.string.uptodate), Toast.LENGTH_SHORT).show();
    }

    private void updateApp() {
        // The dialog is built before the download starts so _progressBar is ready for the first
        // onProgressUpdate.
        _downloadDialog = new DownloadDialog(getActivity()).builder().setTitle(getString(R.string.upgrade_j0)).setCanceledOnTouchOutside(false);

        _progressBar = _downloadDialog.getNumberProgressBar();

        if ("1".equals(_isForceUpgrade)) {
            _downloadDialog.setCancelable(false);
        } else {
            _downloadDialog.setCancelable(true);
        }
        _downloadDialog.show();
        // The file name carries the announced version, for example version 2.1 gives task_2.1.apk
        // in the Tmp folder.
        _upgradeFilePath = SDCardUtil.getInstance(getActivity()).path("/Acme/Task/Tmp/") + "/task_" + _lastVersion + ".apk";
        File file = new File(_upgradeFilePath);
        // An old copy is removed so the download writes a fresh file; otherwise the parent folders
        // are created so FileOutputStream can open the path.
        if (file.exists()) {
            file.delete();
        } else {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
        }

        _downloadTask = new DownloadTask(getActivity());
        _downloadTask.execute(_downloadURL);
        // Cancelling the dialog cancels the task with interruption, which leads to onCancelled
        // releasing the wake lock.
        _downloadDialog.setOnCancelListener(new DownloadDialog.CancelListener() {
            @Override
            public void onCancel() {
                _downloadTask.cancel(true);
            }
        });
    }

    /**
     * Downloads the APK on a background thread into _upgradeFilePath. doInBackground returns null
     * on success or an error string, and onPostExecute uses that to choose between a failure toast
     * and launching the installer. A partial wake lock is held from onPreExecute until
     * onPostExecute or onCancelled.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private PowerManager.WakeLock mWakeLock;

        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                // A non-200 response returns its code and message as the error result without
                // opening the file.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
                }
                int fileLength = connection.getContentLength();
                input = connection.getInputStream();
                output = new FileOutputStream(_upgradeFilePath);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                int lastProgress = 0;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                    total += count;
                    // Percentage of the Content-Length received so far; 409,600 of 2,048,000 bytes
                    // gives 20.
                    int progress = (int) ((float) total / fileLength * 100);
                    //不要太过频繁，相差3时发送一次
                    if (lastProgress == 0 || progress - lastProgress > 3) {
                        // The first chunk always publishes; afterwards a publish needs progress
                        // more than 3 above lastProgress, which then moves up by 3.
                        lastProgress = lastProgress + 3;
                        publishProgress(progress);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failed download removes the partial file so no half-written APK stays on disk.
                new File(_upgradeFilePath).delete();
                return e.toString();
            } finally {
                // Both streams are closed however the try block ends; a close failure is only
                // logged.
                try {
                    if (output != null) {
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running while the screen may turn off; the tag is
            // this class's name.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // The bar is scaled 0 to 100 to match the published percentages.
            _progressBar.setMax(100);
            _progressBar.setProgress(progress[0]);
        }

        @Override
        protected void onCancelled() {
            // AsyncTask calls onCancelled in place of onPostExecute after cancel, so the lock is
            // released on exactly one of the two paths.
            mWakeLock.release();
        }

        @Override
        protected void onPostExecute(String result) {
            mWakeLock.release();
            if (_downloadDialog != null && _downloadDialog.isShowing()) {
                _downloadDialog.dismiss();
            }
            // Any non-null result is an error string from doInBackground.
            if (result != null) {
                Toast.makeText(getActivity(), getString(R.string.upgradefailed), Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                File updateFile = new File(_upgradeFilePath);
                if (updateFile.exists()) {
                    // A file that AppUtil.isSignedByThisApp rejects is deleted and not installed.
                    if (!AppUtil.isSignedByThisApp(context, updateFile)) {
                        updateFile.delete();
                        Toast.makeText(getActivity(), getString(R.string.upgradefailed), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The package-archive MIME type routes the file to the system installer.
                    intent.setDataAndType(Uri.fromFile(updateFile), "application/vnd.android.package-archive");
                    startActivity(intent);
                    // 关闭程序结束进程，以保证用户升级后进入全新程序
                    getActivity().finish();
                }
            }
        }

    }
}
