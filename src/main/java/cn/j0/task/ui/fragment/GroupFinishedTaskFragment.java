/*
 * Shows the group's tasks fetched through GroupApi.getMemberFinishedGroupTasks for the group
 * passed in the "group" argument, loaded in pages that are appended to taskList, the same list the
 * adapter shows. The first page loads in initViewOnce. A scroll listener is added only if that
 * page filled pageSize rows, and it asks for the next page when the last row is visible and the
 * row count is exactly pageSize times pageNum. finish allows only one page request at a time, and
 * pageFailed lets a failed page be asked for again. addFinishedTask can put a task at the top from
 * outside.
 */
package cn.j0.task.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.User;
import cn.j0.task.dao.bean.clazz.Clazz;
import cn.j0.task.dao.bean.task.Task;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseFragment;
import cn.j0.task.ui.activity.task.GroupTaskActivity;
import cn.j0.task.ui.activity.task.TaskDetailActivity;
import cn.j0.task.ui.adapter.TaskAdapter;
import cn.j0.task.utils.AppUtil;

import com.alibaba.fastjson.JSONObject;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.fragment_group_finished_task)
public class GroupFinishedTaskFragment extends BaseFragment {

    private GroupTaskActivity activity;
    @ViewInject(R.id.listView)
    private ListView listView;
    private TaskAdapter adapter;
    private View footView;

    private Clazz group;
    private User user;
    private List<Task> taskList;

    /**
     * True while no next-page request is pending; onScroll clears it and the page callbacks set it
     * again.
     */
    private boolean finish = true;
    private int pageSize = 20;
    /**
     * Page currently loaded, counting from 1; it is raised before each next-page request.
     */
    private int pageNum = 1;
    /**
     * Set when a next-page request fails, so the user's next scroll lowers pageNum again.
     */
    private boolean pageFailed = false;

    @ViewInject(R.id.progress_pv_circular)
    private ProgressView progressView;

    @Override
    protected void initViewOnce(View view) {
        activity = (GroupTaskActivity) getActivity();
        group = (Clazz) getArguments().get("group");
        user = Session.getInstance().getCurrentUser();
        taskList = new ArrayList<Task>();

        // The footer is added before setAdapter and removed right after, because older ListViews
        // only accept addFooterView later if a footer existed when the adapter was set.
        footView = View.inflate(activity, R.layout.footview_comment_list, null);
        listView.addFooterView(footView);
        adapter = new TaskAdapter(activity, taskList, false);
        listView.setAdapter(adapter);
        listView.removeFooterView(footView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on positions past the task rows, such as the footer, are ignored.
                if (position >= taskList.size()) {
                    return;
                }
                Task task = taskList.get(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("taskId", taskList.get(position).getTaskId());
                gotoActivityForResult(TaskDetailActivity.class, 2, bundle);
            }
        });
        asyncGetGroupTaskList(true);
    }

    @Override
    protected void initViewAlways(View view) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                // Any return from the detail screen with code 2 clears the selected row, whatever
                // the result code.
                adapter.setSelectPosition(-1);
                break;

            default:
                break;
        }
    }

    private final class TaskOnScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Lowered here rather than on failure, so the relayout after a failed page does not
            // ask for it again at once.
            if (pageFailed && scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                pageFailed = false;
                // Example: page 3 fails with 40 rows; a touch scroll lowers pageNum from 3 to 2,
                // so 40 == 20 * 2 lets onScroll ask for page 3 again.
                --pageNum;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            int position = firstVisibleItem + visibleItemCount;
            // The row count must equal exactly pageSize times pageNum; a short page, such as 35
            // rows against 40, ends paging.
            if ((position == totalItemCount) && (position == pageSize * pageNum) && finish) {
                finish = false;
                listView.addFooterView(footView);
                ++pageNum;
                asyncGetGroupTaskList(false);
            }
        }
    }

    /**
     * isFirst picks the spinner for the first page and the footer for later pages; pageNum must
     * already be set to the page wanted.
     */
    public void asyncGetGroupTaskList(final boolean isFirst) {
        if (isFirst) {
            progressView.start();
        }
        GroupApi.getInstance().getMemberFinishedGroupTasks(user.getUuid(), group.getClassId(),
                pageNum, new FastJsonCallback(activity) {
                    @Override
                    public void success(JSONObject response) {
                        int status = response.getInteger("status");
                        if (status == 200) {
                            List<Task> tasks = Task.getTasksFromJsonArray(response.getJSONArray("data"));
                            if (tasks != null) {
                                // A null parse result adds nothing, but the adapter is still
                                // reloaded.
                                taskList.addAll(tasks);
                            }
                            adapter.reloadData(taskList);
                            if (isFirst) {
                                progressView.stop();
                                // A first page with fewer than pageSize rows means there is
                                // nothing more to fetch, so no scroll listener is added.
                                if (taskList.size() >= pageSize) {
                                    listView.setOnScrollListener(new TaskOnScrollListener());
                                }
                            } else {
                                finish = true;
                                if (listView.getFooterViewsCount() > 0) {
                                    listView.removeFooterView(footView);
                                }
                            }
                        } else {
                            if (isFirst) {
                                progressView.stop();
                            } else {
                                // pageNum keeps its raised value until the next touch scroll
                                // lowers it.
                                pageFailed = true;
                                finish = true;
                                if (listView.getFooterViewsCount() > 0) {
                                    listView.removeFooterView(footView);
                                }
                            }
                            activity.showToastText(AppUtil.getFormatMessage(status, response.getString("message")));
                        }
                    }

                    @Override
                    public void error(Throwable error) {
                        if (isFirst) {
                            progressView.stop();
                            if (taskList.size() >= pageSize) {
                                listView.setOnScrollListener(new TaskOnScrollListener());
                            }
                        } else {
                            pageFailed = true;
                            finish = true;
                            if (listView.getFooterViewsCount() > 0) {
                                listView.removeFooterView(footView);
                            }
                        }
                        activity.showToastText(AppUtil.getResponseErrorMessage(error));
                    }
                });
    }

    public void addFinishedTask(Task task) {
        // The new task goes to index 0, so it shows at the top of the list.
        taskList.add(0, task);
        adapter.reloadData(taskList);
    }

}
