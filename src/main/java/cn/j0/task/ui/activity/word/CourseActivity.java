/*
 * Shows a teaching-material picker that runs in one of two modes, chosen by the launching intent.
 * With flag 0 it fetches the user's courses from GroupApi and lists them; with flag 1 it lists the
 * contents of the course passed in the intent. The type extra decides what those contents are and
 * where a pick goes. For word courses, a course opens SelectWordActivity and a chapter is handed
 * back with its id and name. For read courses, a course reopens this same activity in chapter mode
 * for result, that child fetches the course's read texts, and the chosen Read travels back through
 * onActivityResult to the caller. Each list adapter is built before its data arrives and is filled
 * by reloadData when the request completes.
 */
package cn.j0.task.ui.activity.word;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.Chapter;
import cn.j0.task.dao.bean.Course;
import cn.j0.task.dao.bean.Read;
import cn.j0.task.dao.bean.User;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.BaseAdapter;
import cn.j0.task.ui.ViewHolder;
import cn.j0.task.ui.activity.task.SelectWordActivity;
import cn.j0.task.utils.AppUtil;
import cn.j0.task.utils.CommonUtil;

import com.alibaba.fastjson.JSONObject;
import com.rey.material.widget.ProgressView;

import java.util.List;

@ContentView(R.layout.activity_teach_material)
public class CourseActivity extends BaseActivity {

    @ViewInject(R.id.progress_pv_circular)
    private ProgressView progressView;
    @ViewInject(R.id.listView)
    ListView _listView;

    @ViewInject(R.id.txtEmpty)
    TextView _txtEmpty;

    private BaseAdapter _adapter;
    private List<Course> _courselist;
    private User user;
    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    private Course course;
    private List<Read> readList;
    private int rootLevel;
    /**
     * _flag: 0 shows courses and 1 shows one course's chapters or read texts; the default -1 from
     * a missing extra initializes neither list.
     */
    private int _flag;
    private int _type;  //用于区分：点读、任务

    @Override
    protected void preOnCreate() {
        _flag = getIntent().getIntExtra("flag", -1);
        _type = getIntent().getIntExtra("type", 1);    // 1 == wordCourse  2 == readCourse
        // Its uuid is sent with both network requests.
        user = Session.getInstance().getCurrentUser();
    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        if (_flag == 0)
            initCourseView();
        else if (_flag == 1)
            initChapterView();
        // Set after either init so the navigation button shows a close icon; pressing it arrives
        // as android.R.id.home in onOptionsItemSelected.
        toolbar.setNavigationIcon(R.drawable.ic_close);
    }

    /**
     * 描述：显示Course
     */
    private void initCourseView() {
        setAppSupportActionBar(toolbar, R.string.task_words_teach_material_txt);

        // _courselist is still null here; the adapter is kept in _adapter so the request's
        // complete callback can hand it the fetched list.
        _listView.setAdapter(_adapter = new BaseAdapter<Course>(this, _courselist, R.layout.list_course_item) {

            @Override
            public void convert(ViewHolder helper, final Course item) {
                helper.setText(R.id.txtWord, item.getItemName());
                helper.getView(R.id.rlytTeachMaterial).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (_type == 1) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("course", item);
                            gotoActivity(SelectWordActivity.class, R.anim.zoomin_bottom, R.anim.zoomout_center, bundle);
                            // Word-course path: the picked course goes straight to
                            // SelectWordActivity and this screen closes, so nothing comes back
                            // here.
                            finish();
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putInt("flag", 1);
                            bundle.putInt("type", 2);
                            bundle.putSerializable("course", item);
                            // Read-course path: a second instance of this activity opens in
                            // chapter mode with type 2, and request code 1 is what
                            // onActivityResult matches when it returns.
                            Intent intent = new Intent(CourseActivity.this, CourseActivity.class);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 1);
                            overridePendingTransition(R.anim.zoomin_bottom, R.anim.zoomout_center);
                        }
                    }
                });
            }
        });
        asyncGetCourseInfoList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                // The toolbar's close button leaves with the zoom-out animations; other items fall
                // through to the base class.
                backtoActivity(R.anim.zoomout_center, R.anim.zoomout_bottom);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 描述：显示Chapter
     */
    private void initChapterView() {
        course = (Course) getIntent().getSerializableExtra("course");
        setAppSupportActionBar(toolbar, course.getItemName());
        if (_type == 1) {
            final List<Chapter> chapterList = course.getChapterList();
            // Indents are relative to the first chapter's level, so the list must hold at least
            // one chapter; every convert call reads rootLevel.
            rootLevel = chapterList.get(0).getLevel();
            _listView.setAdapter(_adapter = new BaseAdapter<Chapter>(this, chapterList, R.layout.list_course_item) {

                @Override
                public void convert(ViewHolder helper, final Chapter item) {
                    // Example with rootLevel 1: level 1 gets 0, level 2 gets 15dp, level 3 gets
                    // 30dp, and any deeper level falls back to 0.
                    int marginLeft = 0;
                    if (item.getLevel() == rootLevel + 1) {
                        marginLeft = CommonUtil.dip2px(CourseActivity.this, 15f);
                    }
                    if (item.getLevel() == rootLevel + 2) {
                        marginLeft = CommonUtil.dip2px(CourseActivity.this, 30f);
                    }
                    // New params with the margin set on every bind, including 0 for root entries,
                    // so a row's indent always matches its current chapter.
                    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    param.setMargins(marginLeft, 0, 0, 0);

                    helper.getView(R.id.txtWord).setLayoutParams(param);
                    helper.setText(R.id.txtWord, item.getSysCategoryName());
                    helper.getView(R.id.rlytTeachMaterial).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("chapterId", item.getSysCategoryId());
                            bundle.putString("chapterName", item.getSysCategoryName());
                            // The chosen chapter is handed back as the chapterId and chapterName
                            // extras rather than opening a new screen.
                            backtoActivity(SelectWordActivity.class, 14, R.anim.zoomout_center, R.anim.zoomout_bottom, bundle);
                        }
                    });
                }
            });
        } else {
            // readList is null until asyncgetReadTexts completes, which then reloads this adapter
            // with the parsed texts.
            _listView.setAdapter(_adapter = new BaseAdapter<Read>(this, readList, R.layout.list_course_item) {
                @Override
                public void convert(ViewHolder helper, final Read item) {
                    helper.setText(R.id.txtWord, item.getTitle());
                    helper.getView(R.id.rlytTeachMaterial).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("read", item);
                            // The 2 here matches the resultCode that the course-mode instance's
                            // onActivityResult checks for request 1.
                            backtoActivity(2, R.anim.zoomout_center, R.anim.zoomout_bottom, bundle);
                        }
                    });
                }
            });
            asyncgetReadTexts();
        }
    }

    /**
     * 描述：获取阅读课文
     */
    private void asyncgetReadTexts() {
        progressView.start();
        // Requires course to be set first, which initChapterView does before calling this.
        GroupApi.getInstance().getReadList(user.getUuid(), course.getItemId(), null, new FastJsonCallback(this) {
            @Override
            public void success(JSONObject response) {
                int status = response.getInteger("status");
                if (status == 200) {
                    // On a non-200 status only a toast is shown and readList keeps its previous
                    // value, so complete decides from the list alone.
                    readList = Read.readFormJSONObject(response);
                } else {
                    String message = response.getString("message");
                    showToastText(AppUtil.getFormatMessage(status, message));
                }
            }

            @Override
            public void error(Throwable error) {
                showToastText(AppUtil.getResponseErrorMessage(error));
            }

            @Override
            public void complete() {
                progressView.stop();
                // A list that is unparsed or empty shows the empty text; only a non-empty list is
                // pushed into the adapter.
                if (readList == null || readList.isEmpty()) {
                    _txtEmpty.setVisibility(View.VISIBLE);

                } else {
                    _adapter.reloadData(readList);
                }
            }
        });
    }

    /**
     * Loads the user's courses, passing _type so the request matches the mode, and fills the
     * course adapter built in initCourseView; status and empty handling mirror asyncgetReadTexts.
     */
    private void asyncGetCourseInfoList() {
        progressView.start();
        GroupApi.getInstance().getCourses(user.getUuid(), _type, new FastJsonCallback(CourseActivity.this) {
            @Override
            public void success(JSONObject response) {
                int status = response.getInteger("status");
                if (status == 200) {
                    _courselist = Course.courseFormJSONObject(response);
                } else {
                    String message = response.getString("message");
                    showToastText(AppUtil.getFormatMessage(status, message));
                }
            }

            @Override
            public void error(Throwable error) {
                showToastText(AppUtil.getResponseErrorMessage(error));
            }

            @Override
            public void complete() {
                progressView.stop();
                if (_courselist == null || _courselist.isEmpty()) {
                    _txtEmpty.setVisibility(View.VISIBLE);

                } else {
                    _adapter.reloadData(_courselist);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the read-course child, and its resultCode 2 means a Read was picked. That
        // Read is forwarded to this screen's caller under the same "read" key with 4 passed to
        // backtoActivity. Any other result is ignored.
        switch (requestCode) {
            case 1:  //点读选课程
                if (resultCode == 2) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("read", data.getSerializableExtra("read"));
                    backtoActivity(4, R.anim.zoomout_center, R.anim.zoomout_bottom, bundle);
                }
                break;
        }
    }
}
