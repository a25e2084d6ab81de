/*
 * Lists the tasks of a class that have wrong answers and returns the chosen one to the calling
 * screen. preOnCreate reads the class id and the session user, and postOnCreate sets the toolbar
 * and requests the tasks. The request's complete callback builds the list or shows the empty
 * label. Tapping a row sends that task back in a bundle through backtoActivity.
 */
package cn.j0.task.ui.activity.note;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.User;
import cn.j0.task.dao.bean.task.Task;
import cn.j0.task.dao.bean.task.TaskListResponse;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.BaseAdapter;
import cn.j0.task.ui.ViewHolder;
import cn.j0.task.utils.AppUtil;

import com.alibaba.fastjson.JSONObject;
import com.rey.material.widget.ProgressView;

import java.io.Serializable;
import java.util.List;

@ContentView(R.layout.activity_wrong_task)
public class WrongTaskActivity extends BaseActivity {

    @ViewInject(R.id.progress_pv_circular)
    private ProgressView progressView;


    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;

    /**
     * Read from the intent extra "classId" and sent with the task request.
     */
    private String classId;
    private User user;

    /**
     * Stays null until a response with status 200 arrives; initView treats null and empty the same
     * way.
     */
    private List<Task> taskList;

    @Override
    protected void preOnCreate() {
        classId = getIntent().getStringExtra("classId");
        user = Session.getInstance().getCurrentUser();
    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        setAppSupportActionBar(toolbar,R.string.wrong_task);
        asyncGetGroupWrongTask();
    }


    private void asyncGetGroupWrongTask(){
        progressView.start();
        GroupApi.getInstance().getGroupWrongTasks(classId, user.getUuid(), new FastJsonCallback(this) {
            @Override
            public void success(JSONObject response) {
                // The whole response is parsed before its status is checked. On a non-200 status
                // taskList keeps its earlier value, which is null on first load.
                TaskListResponse taskListResponse = TaskListResponse.getTaskListResponseFromJsonObject(response);
                if (taskListResponse.getStatus() == 200) {
                    taskList = taskListResponse.getTasks();
                } else {
                    showToastText(AppUtil.getFormatMessage(taskListResponse.getStatus(), taskListResponse.getMessage()));
                }
            }

            @Override
            public void error(Throwable error) {
                showToastText(AppUtil.getResponseErrorMessage(error));
            }

            @Override
            public void complete() {
                // Runs after success and error alike, so the empty label shows on a failure too.
                progressView.stop();
                initView();
            }
        });
    }

    /**
     * Called only from the complete callback, after taskList has been set or left unchanged.
     */
    private void initView(){
        if(taskList==null || taskList.isEmpty()){
            findViewById(R.id.txtNoTask).setVisibility(View.VISIBLE);
        }else{
            ListView listView = (ListView)findViewById(R.id.listView);
            listView.setAdapter(new BaseAdapter<Task>(this,taskList,R.layout.list_course_item) {
                @Override
                public void convert(ViewHolder helper, Task item) {
                    helper.setText(R.id.txtWord,item.getContent());
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle bundle = new Bundle();
                    // The list has no header views, so the row position indexes taskList directly.
                    bundle.putSerializable("task", (Serializable) taskList.get(position));
                    // Hands the bundle to backtoActivity with code 9 and the two zoom-out
                    // animations.
                    backtoActivity(9,
                            R.anim.zoomout_center, R.anim.zoomout_bottom,bundle);
                }
            });
        }
    }
}
