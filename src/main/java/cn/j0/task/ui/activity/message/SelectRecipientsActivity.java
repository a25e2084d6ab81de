/*
 * Lets the user pick message recipients from their classes and students, then publishes the chosen
 * students. On create it fetches the current user's groups, builds one flat list where each class
 * row is followed by that class's student rows, and binds it to a list view. Tapping a row toggles
 * it in selectList; toggling a class row also toggles every student row whose class id matches.
 * The finish menu item checks that at least one student is selected, publishes the students under
 * the event name "MsgSelectClassUserSuccess" and closes the screen. The adapter reads selectList
 * directly to draw each row's check mark.
 */
package cn.j0.task.ui.activity.message;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.Group;
import cn.j0.task.dao.bean.Student;
import cn.j0.task.dao.bean.clazz.Clazz;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.utils.AppUtil;

import com.alibaba.fastjson.JSONObject;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：选择收信人窗口
 **/
@ContentView(R.layout.activity_select_recipients)
public class SelectRecipientsActivity extends BaseActivity {
    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;

    @ViewInject(R.id.listView)
    private ListView listView;

    @ViewInject(R.id.progress_pv_circular)
    private ProgressView progressView;

    private ClassUserAdapter adapter;

    /**
     * Display rows in order, mixing Clazz and Student objects; a row's position in the list view
     * equals its index here, which the click listener relies on.
     */
    private List<Object> classUserList;

    /**
     * Holds the selected rows, both classes and students. It is created in initData, which has to
     * run before a row click reads it. Until then it is null.
     */
    private List<Object> selectList;

    @Override
    protected void preOnCreate() {
    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        setAppSupportActionBar(toolbar, R.string.select_sendee);
        toolbar.setNavigationIcon(R.drawable.ic_close);

        // The load runs asynchronously, so selectList stays null until the response arrives; the
        // finish menu item checks for that.
        asyncGetClassUser();
    }

    /**
     * Loads the classes with their students. Each class row is followed by its students' rows.
     */
    private void asyncGetClassUser(){
        progressView.start();
        GroupApi.getInstance().getClassUser(Session.getInstance().getCurrentUser().getUuid(), new FastJsonCallback(this) {
            @Override
            public void success(JSONObject response) {
                progressView.stop();
                int status = response.getInteger("status");
                // Only status 200 counts as success; any other status shows the server message
                // combined with the status via AppUtil.
                if (status == 200) {
                    List<Group> groups = Group.groupAndMemFormJSONObject(response);
                    // A null group list is treated as empty, which leads to an empty list view.
                    if (groups == null) {
                        groups = new ArrayList<>();
                    }
                    // Each group becomes a Clazz with its numeric class id stored as a string, the
                    // same form the click listener compares against String.valueOf of each
                    // student's class id.
                    List<Clazz> list = new ArrayList<>();
                    for (Group group : groups) {
                        Clazz clazz = new Clazz();
                        clazz.setClassId(String.valueOf(group.getClassId()));
                        clazz.setClassName(group.getClassName());
                        list.add(clazz);
                    }
                    initData(list);
                    // Inserts each group's students right after its class row, relying on initData
                    // having kept one class row per group in the same order. Example: groups A (2
                    // students) and B (1): the list starts as [A, B]; index 1 inserts A's students
                    // giving [A, a1, a2, B] and index becomes 3; the next step moves to 4, past B,
                    // and inserts b1 there, giving [A, a1, a2, B, b1]. A group with null students
                    // only advances past its class row.
                    int index = 0;
                    for (Group group : groups) {
                        index++; // past the class row
                        if (group.getStudents() != null) {
                            classUserList.addAll(index, group.getStudents());
                            index += group.getStudents().size();
                        }
                    }
                    // Bound only after the student rows are in place, so the adapter sees the
                    // final list.
                    updateView();
                } else {
                    showToastText(AppUtil.getFormatMessage(status, response.getString("message")));
                }
            }

            @Override
            public void error(Throwable t) {
                progressView.stop();
                showToastText(AppUtil.getResponseErrorMessage(t));
            }
        });
    }

    /**
     * Resets the selection and copies each given class into a fresh Clazz holding only id and
     * name, so a second load starts from an empty selection and class rows only.
     */
    private void initData(List<Clazz> list){
        selectList = new ArrayList<>();

        classUserList = new ArrayList<>();
        for(Clazz group : list){
            Clazz g = new Clazz();
            g.setClassId(group.getClassId());
            g.setClassName(group.getClassName());
            classUserList.add(g);
        }
    }

    private void updateView(){
        // The adapter wraps the same classUserList that the listener indexes by position, so a
        // position always maps to the tapped row.
        listView.setAdapter(adapter = new ClassUserAdapter(classUserList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = classUserList.get(position);
                // Membership is decided by contains, that is by the objects' equals; a selected
                // row is removed, an unselected one added.
                if(selectList.contains(item)){
                    selectList.remove(item);
                    // Deselecting a class also drops each student of that class, even students
                    // that were selected individually before.
                    if(item instanceof Clazz){
                        for(Object object : classUserList){
                            if(object instanceof Student){
                                if(((Clazz) item).getClassId().equals(String.valueOf(((Student) object).getClassId()))){
                                    if(selectList.contains(object)){
                                        selectList.remove(object);
                                    }
                                }
                            }
                        }
                    }
                }else{
                    selectList.add(item);
                    // Selecting a class adds each of its students once; the contains check avoids
                    // a second entry for students already selected on their own. Selecting a
                    // single student never changes its class row.
                    if(item instanceof Clazz){
                        for(Object object : classUserList){
                            if(object instanceof Student){
                                if(((Clazz) item).getClassId().equals(String.valueOf(((Student) object).getClassId()))){
                                    if(!selectList.contains(object)){
                                        selectList.add(object);
                                    }
                                }
                            }
                        }
                    }
                }
                // Redraws all rows so the check marks match selectList.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_one_text, menu);
        menu.getItem(0).setTitle(R.string.finish);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case R.id.action_menu :
                // selectList is null before the load completes, so both null and empty mean
                // nothing is selected.
                if(selectList == null || selectList.isEmpty()){
                    showToastText(R.string.sendee_empty);
                }else if(!hasStu()){
                    showToastText(R.string.group_no_member);
                }else {
                    // Only Student entries are sent; class rows serve just to pick their students.
                    List<Student> sendToUser = getSendToUser();
                    BaseApplication.getInstance().getKvo().fire("MsgSelectClassUserSuccess", sendToUser);
                    backtoActivity(R.anim.zoomout_center, R.anim.zoomout_bottom);
                }
                break;
            case android.R.id.home :
                // Closing with the navigation button discards the selection without publishing
                // anything.
                backtoActivity(R.anim.zoomout_center, R.anim.zoomout_bottom);
                break;
            default :
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Returns true as soon as one Student is found in the selection, and false for a selection of
     * only class rows.
     */
    private boolean hasStu(){
        boolean hasStu = false;
        for(Object object : selectList){
            if(object instanceof Student){
                hasStu = true;
                break;
            }
        }

        return hasStu;
    }

    /**
     * Keeps selection order, so students appear in the order they were tapped or added through
     * their class.
     */
    private List<Student> getSendToUser(){
        List<Student> list = new ArrayList<>();
        for(Object object : selectList){
            if(object instanceof Student){
                list.add((Student)object);
            }
        }
        return list;
    }

    class ClassUserAdapter extends BaseAdapter {
        private List<Object> list;
        private LayoutInflater inflater;

        public ClassUserAdapter(List<Object> list){
            this.list = list;
            inflater = LayoutInflater.from(SelectRecipientsActivity.this);
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View itemView, ViewGroup viewGroup) {
            // Inflates a row only when no recycled view is passed in; the ViewHolder constructor
            // stores itself as the view's tag, which the next line reads back for recycled and new
            // views alike.
            if (itemView == null) {
                itemView = inflater.inflate(R.layout.list_select_class_user_item, null, false);
                new ViewHolder(itemView);
            }
            ViewHolder holder = (ViewHolder) itemView.getTag();
            Object o = list.get(position);
            // A row shows either the class name or the student nickname and hides the other text
            // view, because a recycled view may have shown the other kind before. Any entry that
            // is not a Clazz is treated as a Student.
            if(o instanceof Clazz){
                holder.txtClassName.setText(((Clazz)o).getClassName());
                holder.txtClassName.setVisibility(View.VISIBLE);
                holder.txtNickName.setVisibility(View.GONE);
            }else {
                holder.txtNickName.setText(((Student)o).getNickName());
                holder.txtNickName.setVisibility(View.VISIBLE);
                holder.txtClassName.setVisibility(View.GONE);
            }
            // The check mark follows the activity's selectList at the moment the row is drawn.
            if(selectList.contains(o)){
                holder.imgViewSelect.setVisibility(View.VISIBLE);
            }else {
                holder.imgViewSelect.setVisibility(View.GONE);
            }
            return itemView;
        }

        class ViewHolder {
            TextView txtClassName;
            TextView txtNickName;
            ImageView imgViewSelect;

            public ViewHolder(View view){
                txtClassName = (TextView)view.findViewById(R.id.txtClassName);
                txtNickName = (TextView)view.findViewById(R.id.txtNickName);
                imgViewSelect = (ImageView)view.findViewById(R.id.imgViewSelect);
                view.setTag(this);
            }
        }
    }

}
