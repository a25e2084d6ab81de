/*
 * Lists personal documents or micro-courses in a DocsListFragment, chosen by the data mode passed
 * to launch. In select mode a finish menu item appears. Choosing it fires "SelectDocSuccess" with
 * the fragment's selected documents through the application's kvo and closes the screen. Both the
 * back key and the toolbar home button first let the fragment consume the event through
 * handleBackEvent.
 */
package cn.j0.task.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.fragment.DocsListFragment;

/**
 * Desc:   个人文档或者个人微课
 */
@ContentView(R.layout.activity_docs)
public class MyDocsActivity extends BaseActivity {



    //1个人文档2个人微课
    public static final int DOC_DATA_MODE = 1,COURSE_DATA_MODE = 2;
    private static final String EXTRAS_KEY_DATA_MODE = "dataMode";


    //choose mode
    private static final String EXTRAS_KEY_IS_SELECT = "EXTRAS_KEY_IS_SELECT";
    private boolean isSelect;

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    private int dataMode;
    private DocsListFragment fragment;
    /**
     * Packs the mode and the select flag under the keys that postOnCreate reads back.
     */
    public static void launch(Activity from, int dataMode, boolean isSelect) {
        Bundle extra = new Bundle();
        extra.putInt(EXTRAS_KEY_DATA_MODE, dataMode);
        extra.putBoolean(EXTRAS_KEY_IS_SELECT, isSelect);
        Intent intent = new Intent(from, MyDocsActivity.class);
        intent.putExtras(extra);
        from.startActivity(intent);
    }

    @Override
    protected void preOnCreate() {
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the fragment handles back itself, returning false keeps the activity from closing.
        if (keyCode == KeyEvent.KEYCODE_BACK && fragment.handleBackEvent())
            return false;
        else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_one_text, menu);

        MenuItem menuItem = menu.findItem(R.id.action_menu);
        menuItem.setTitle(R.string.finish);
        // The finish item is shown only in select mode.
        menuItem.setVisible(isSelect);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar home button follows the same rule as the back key.
                if (fragment.handleBackEvent()) {
                    return false;
                }
                result = super.onOptionsItemSelected(item);
                break;

            case R.id.action_menu:
                // The selected documents are published before finish, so observers receive them as
                // this screen closes.
                BaseApplication.getInstance().getKvo().fire("SelectDocSuccess", fragment.getSelectDocs());
                finish();
                result = super.onOptionsItemSelected(item);
                break;
            default:
                    result = super.onOptionsItemSelected(item);
                    break;

        }

        return result;
    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        // A missing extra defaults to document mode, and a missing flag to browse mode.
        dataMode = getIntent().getIntExtra(EXTRAS_KEY_DATA_MODE, DOC_DATA_MODE);
        isSelect = getIntent().getBooleanExtra(EXTRAS_KEY_IS_SELECT, false);

        // Any other mode leaves the toolbar title unset.
        if (dataMode == DOC_DATA_MODE) {
            setAppSupportActionBar(toolbar, R.string.my_docs);
        } else if (dataMode == COURSE_DATA_MODE) {
            setAppSupportActionBar(toolbar, R.string.my_micourses);
        }
        setOverflowShowingAlways();

        //initFragment
        // A fragment restored into the container is reused and given the same settings; a new
        // one is added only when there is none.
        fragment = (DocsListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment == null) {
            fragment = new DocsListFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment).commit();
        }
        // These settings are applied every time, whether the fragment was restored or newly added.
        fragment.setTab(0);
        fragment.setDataMode(dataMode);
        fragment.setSelect(isSelect);
    }
}
