/*
 * Form for creating a class with a name and an optional grade and subject. preOnCreate loads the
 * grade and subject lists and sizes the label arrays one longer. initData puts a "no limit" label
 * at index 0. The spinner listeners turn positions back into ids, with -1 meaning no choice.
 * createGroup sends the ids, or empty strings, to GroupApi.createGroup, and on success fires
 * "CreateGroupSuccess" with the parsed Clazz through the application's Kvo.
 */
package cn.j0.task.ui.activity.group;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.OnClick;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.Grade;
import cn.j0.task.dao.bean.Subject;
import cn.j0.task.dao.bean.User;
import cn.j0.task.dao.bean.clazz.Clazz;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.utils.AppUtil;
import cn.j0.task.utils.StringUtil;

import com.alibaba.fastjson.JSONObject;
import com.rey.material.widget.EditText;
import com.rey.material.widget.Spinner;

import java.util.List;

/**
 * 创建班级
 */
@ContentView(R.layout.activity_create_or_join_group)
public class CreateClassActivity extends BaseActivity {

    private List<Grade> gradeList;
    private List<Subject> subjectList;
    private User user;

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;

    @ViewInject(R.id.edtGroupName)
    private EditText edtGroupName;
    @ViewInject(R.id.spinnerGrade)
    private Spinner spinnerGrade;
    @ViewInject(R.id.spinnerSubject)
    private Spinner spinnerSubject;

    private String gradeDatas[];
    private String subjectDatas[];

    /**
     * -1 means the "no limit" entry at position 0 is selected, and it is also the value before any
     * selection.
     */
    private int currentGradeId = -1;
    private int currentSubjectId = -1;

    @OnClick({R.id.btnCreate})
    @Override
    protected void preOnCreate() {
        user = Session.getInstance().getCurrentUser();
        gradeList = Grade.getGrades();
        subjectList = Subject.getSubjects();
        // One extra slot holds the leading "no limit" label, so three grades give an array of
        // length 4.
        gradeDatas = new String[gradeList.size() + 1];
        subjectDatas = new String[subjectList.size() + 1];
    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        setAppSupportActionBar(toolbar, R.string.group_create_title_bar_txt);
        toolbar.setNavigationIcon(R.drawable.ic_close);
        // Fills the label arrays before they are wrapped in the spinner adapters.
        initData();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, gradeDatas);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinnerGrade.setAdapter(adapter);

        ArrayAdapter<String> subjectAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, subjectDatas);
        subjectAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinnerSubject.setAdapter(subjectAdapter);

        spinnerGrade.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Spinner spinner, View view, int position, long id) {
                if (position == 0) {
                    currentGradeId = -1;
                } else {
                    // Position 0 is the "no limit" label, so position p maps to list index p - 1.
                    // For example, position 2 gives the grade at index 1.
                    currentGradeId = gradeList.get(position - 1).getGradeId();
                }
            }
        });

        spinnerSubject.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Spinner spinner, View view, int position, long id) {
                if (position == 0) {
                    currentSubjectId = -1;
                } else {
                    currentSubjectId = subjectList.get(position - 1).getSubjectId();
                }
            }
        });
    }

    private void initData() {
        gradeDatas[0] = getString(R.string.grade_not_limit);
        for (int i = 0; i < gradeList.size(); i++) {
            gradeDatas[i + 1] = gradeList.get(i).getGradeName();
        }

        subjectDatas[0] = getString(R.string.subject_not_limit);
        for (int i = 0; i < subjectList.size(); i++) {
            subjectDatas[i + 1] = subjectList.get(i).getSubjectName();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home (back button)
            case android.R.id.home:
                // Closes with the zoom-out animations and consumes the event.
                backtoActivity(R.anim.zoomout_center,R.anim.zoomout_bottom);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick({R.id.btnCreate})
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.btnCreate:
                createGroup();
                break;
        }
    }

    private void createGroup() {
        String groupName = edtGroupName.getText().toString();

        // A blank name shows a hint and sends no request.
        if (StringUtil.isBlank(groupName)) {
            showHintTost(R.string.group_code_empty);
        } else {

            showLoadingDialog();
            // An id of -1 is sent as an empty string, and any other id as its decimal text, so
            // grade 5 is sent as "5".
            GroupApi.getInstance().createGroup(groupName, user.getUuid(),
                    currentGradeId == -1 ? "" : String.valueOf(currentGradeId),
                    currentSubjectId == -1 ? "" : String.valueOf(currentSubjectId), new FastJsonCallback(this) {
                        @Override
                        public void success(JSONObject response) {
                            closeLoadingDialog();
                            int status = response.getInteger("status");
                            // A non-200 status shows the server message formatted with the status.
                            // Only a 200 parses the "data" object.
                            if (status != 200) {
                                showToastText(AppUtil.getFormatMessage(status, response.getString("message")));
                            } else {
                                // The screen does not navigate on its own here. Whatever listens
                                // for "CreateGroupSuccess" receives the new Clazz.
                                BaseApplication.getInstance().getKvo().fire("CreateGroupSuccess", Clazz.getClazzFromJsonObject(response.getJSONObject("data")));
                            }
                        }
                    });
        }
    }


}
