/*
 * Lists tasks either for one class, read from the "group" argument, or for one day, read from the
 * "date" argument. Tapping a task opens TaskDetailActivity. Loading starts in onStart the first
 * time taskList is null. Class tasks are paged with pageNum through GroupApi.getCreatorGroupTasks,
 * and day tasks come in one call to getTasksByDate. If both arguments are set, both requests
 * append to the same list. The scroll listener and the callbacks share finish, pageNum, pageFailed
 * and addedCount, which keep at most one next-page request running.
 */
package cn.j0.task.ui.fragment;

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
import cn.j0.task.ui.activity.task.TaskDetailActivity;
import cn.j0.task.ui.adapter.GroupTaskAdapter;
import cn.j0.task.utils.AppUtil;
import cn.j0.task.utils.StringUtil;

import com.alibaba.fastjson.JSONObject;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.fragment_group_task)
public class GroupTaskFragment extends BaseFragment {

    @ViewInject(R.id.listView)
    private ListView listView;

    @ViewInject(R.id.progress_pv_circular)
    private ProgressView progressView;

    private List<Task> taskList;

    private GroupTaskAdapter adapter;

    private Clazz group;

    private User user;

    private String date;

    /**
     * Loading footer shown at the bottom while a next-page request runs.
     */
    private View footView;

    /**
     * True when no next-page request is in flight. onScroll starts a page only while it is true.
     */
    private boolean finish = true;

    private int pageSize = 20;

    private int pageNum = 1;

    /**
     * Set when a next-page request fails, so the user's next scroll lowers pageNum again.
     */
    private boolean pageFailed = false;

    /**
     * Counts tasks put at the top by addNewTask. onScroll subtracts them from the row count so it
     * still lines up with server page sizes.
     */
    private int addedCount = 0;


    @Override
    protected void initViewOnce(View view) {
        this.group = (Clazz) this.getArguments().get("group");
        this.date = (String) this.getArguments().get("date");
        this.user = Session.getInstance().getCurrentUser();
        // On Android before 4.4, addFooterView is not allowed after setAdapter. Adding the footer
        // first and then removing it lets onScroll add it later.
        this.footView = View.inflate(this.getActivity(), R.layout.footview_comment_list, null);
        this.listView.addFooterView(this.footView);
        this.adapter = new GroupTaskAdapter(this.getActivity(), taskList);
        this.listView.setAdapter(this.adapter);
        this.listView.removeFooterView(this.footView);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Skips the footer row, whose position lies past the last task.
                if (position >= taskList.size()) {
                    return;
                }
                Task task = taskList.get(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("taskId", task.getTaskId());
                gotoActivity(TaskDetailActivity.class, bundle);
            }
        });
    }

    @Override
    protected void initViewAlways(View view) {

    }

    @Override
    public void onStart() {
        super.onStart();
        // The null check limits loading to the first onStart. Coming back from TaskDetailActivity
        // runs onStart again, but the list already exists.
        if (this.taskList == null) {
            this.taskList = new ArrayList<>();
            if (this.group != null) {
                asyncGetGroupTaskList(true);
            }
            if (!StringUtil.isBlank(this.date)) {
                asyncGetScheduleTaskList(true);
            }
        }
    }

    /**
     * When isFirst is true, the call shows the progress view and decides whether to install
     * paging. When it is false, it fetches the page already set in pageNum, then resets finish,
     * records failure and removes the footer. Either way, new tasks are appended and the adapter
     * is reloaded with the whole list.
     */
    public void asyncGetGroupTaskList(final boolean isFirst) {
        if (isFirst) {
            this.progressView.start();
        }
        GroupApi.getInstance().getCreatorGroupTasks(
                this.user.getUuid(), this.group.getClassId(), this.pageNum,
                new FastJsonCallback(this.getActivity()) {
                    @Override
                    public void success(JSONObject jo) {
                        int status = jo.getInteger("status");
                        if (status != 200) {
                            showToastText(AppUtil.getFormatMessage(status, jo.getString("message")));
                        } else {
                            List<Task> tasks = Task.getTasksFromJsonArray(jo.getJSONArray("data"));
                            if (tasks != null) {
                                taskList.addAll(tasks);
                            }
                            adapter.reloadData(taskList);
                        }
                        if (isFirst) {
                            progressView.stop();
                            // Paging is only turned on if the first page came back full. For
                            // example, 12 tasks on page 1 means the listener is never installed.
                            if (taskList.size() >= pageSize) {
                                listView.setOnScrollListener(new TaskOnScrollListener());
                            }
                        } else {
                            finish = true;
                            if (status != 200) {
                                // pageNum has already been advanced, so the flag lets the scroll
                                // listener step it back and request the same page again.
                                pageFailed = true;
                            }
                            if (listView.getFooterViewsCount() > 0) {
                                listView.removeFooterView(footView);
                            }
                        }
                    }

                    @Override
                    public void error(Throwable t) {
                        if (isFirst) {
                            progressView.stop();
                            if (taskList.size() >= pageSize) {
                                listView.setOnScrollListener(new TaskOnScrollListener());
                            }
                        } else {
                            finish = true;
                            pageFailed = true;
                            if (listView.getFooterViewsCount() > 0) {
                                listView.removeFooterView(footView);
                            }
                        }
                        showToastText("请求失败!");
                    }
                }
        );
    }

    /**
     * Ignores pageNum. onScroll only pages when group is set, so a day list is loaded once, and
     * its callbacks never set pageFailed.
     */
    public void asyncGetScheduleTaskList(final boolean isFirst) {
        if (isFirst) {
            this.progressView.start();
        }
        GroupApi.getInstance().getTasksByDate(this.date, this.user.getUuid(),
                new FastJsonCallback(this.getActivity()) {
                    @Override
                    public void success(JSONObject jo) {
                        int status = jo.getInteger("status");
                        if (status != 200) {
                            showToastText(AppUtil.getFormatMessage(status, jo.getString("message")));
                        } else {
                            List<Task> tasks = Task.getTasksFromJsonArray(jo.getJSONArray("data"));
                            if (tasks != null) {
                                taskList.addAll(tasks);
                            }
                            adapter.reloadData(taskList);
                        }
                        if (isFirst) {
                            progressView.stop();
                            if (taskList.size() >= pageSize) {
                                listView.setOnScrollListener(new TaskOnScrollListener());
                            }
                        } else {
                            finish = true;
                            if (listView.getFooterViewsCount() > 0) {
                                listView.removeFooterView(footView);
                            }
                        }
                    }

                    @Override
                    public void error(Throwable t) {
                        if (isFirst) {
                            progressView.stop();
                            if (taskList.size() >= pageSize) {
                                listView.setOnScrollListener(new TaskOnScrollListener());
                            }
                        } else {
                            finish = true;
                            if (listView.getFooterViewsCount() > 0) {
                                listView.removeFooterView(footView);
                            }
                        }
                        showToastText("请求失败!");
                    }
                }
        );
    }

    /**
     * Needs taskList to exist, which happens only after onStart. The new task goes first, and
     * addedCount keeps the paging check in step.
     */
    public void addNewTask(Task task) {
        this.taskList.add(0, task);
        this.addedCount++;
        this.adapter.reloadData(this.taskList);
    }

    private final class TaskOnScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Lowered here rather than on failure, so the relayout after a failed page does not
            // ask for it again at once.
            if (pageFailed && scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                pageFailed = false;
                pageNum--;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // This is one past the index of the last visible row. It equals totalItemCount only
            // when the last row is on screen.
            int totalCount = firstVisibleItem + visibleItemCount;
            // Loads the next page only when the last row is visible and the row count, less the
            // tasks added here, equals pageSize * pageNum. With 20 rows on page 1, the total of 20
            // triggers page 2. A short page, such as 35 rows after page 2 instead of 40, never
            // matches again, which ends paging. The footer added below raises totalItemCount by
            // one, so it cannot match again while loading. Only a group's tasks are paged.
            if (totalCount == totalItemCount && totalCount == pageSize * pageNum + addedCount && finish
                    && group != null) {
                // Cleared before the request so further onScroll calls during loading send no
                // duplicate request.
                finish = false;
                listView.addFooterView(footView);
                pageNum++;
                asyncGetGroupTaskList(false);
            }
        }
    }

}
