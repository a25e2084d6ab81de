/*
 * Lets the user type a reading text or pick one from a course and hands it back to the calling
 * screen. The course button opens CourseActivity for a result. A reply with result code 4 stores
 * the returned Read in read and puts its content in the edit box. The done menu item validates the
 * text and finishes with either that Read (result 6) or the typed text (result 7).
 */
package cn.j0.task.ui.activity.task;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.OnClick;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.dao.bean.Read;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.activity.word.CourseActivity;
import cn.j0.task.utils.StringUtil;

@ContentView(R.layout.activity_select_read)
public class SelectReadActivity extends BaseActivity {

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(R.id.edtReadContent)
    private EditText edtReadContent;
    private Read read;

    @Override
    protected void preOnCreate() {
    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        setAppSupportActionBar(toolbar, R.string.read_text);
        toolbar.setNavigationIcon(R.drawable.ic_close);
    }

    @OnClick({R.id.btnCourse})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.btnCourse:
                // Request code 3 here must match the case handled in onActivityResult.
                Bundle bundle = new Bundle();
                bundle.putInt("flag", 0);
                bundle.putInt("type", 2);
                gotoActivityForResult(CourseActivity.class, R.anim.zoomin_bottom,
                        R.anim.zoomout_center, 3, bundle);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_one_icon, menu);
        menu.getItem(0).setIcon(R.drawable.ic_done);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true so both handled items report the event as consumed; only other items defer
        // to the superclass.
        boolean flag = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                backtoActivity(R.anim.zoomout_center, R.anim.zoomout_bottom);
                break;
            case R.id.action_menu:
                selectReadTextOK();
                break;
            default:
                flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    private void selectReadTextOK() {

        String content = edtReadContent.getText().toString().trim();
        // Blank or whitespace-only input shows an error toast and keeps the screen open.
        if (StringUtil.isBlank(content))
            showErrorHintTost(R.string.read_text_empty);
        else {
            Bundle bundle = new Bundle();
            int result = 7;
            // Trimmed comparison decides what is returned. If the Read's content "Hello " was left
            // as "Hello", the Read itself goes back with result 6. Any edit sends the plain text
            // under "readTextContent" with result 7, so the caller gets one extra or the other,
            // never both.
            if (read != null && read.getContent().trim().equals(content)) {
                bundle.putSerializable("read", read);
                result = 6;
            } else {
                bundle.putString("readTextContent", content);
            }

            backtoActivity(result, R.anim.zoomout_center,
                    R.anim.zoomout_bottom, bundle);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 3:
                // Other result codes leave read and the edit box unchanged.
                if (resultCode == 4) {
                    read = (Read) data.getSerializableExtra("read");
                    edtReadContent.setText(read.getContent());
                }
                break;
            default:
                break;
        }
    }
}
