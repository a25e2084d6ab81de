package cn.j0.task.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;

/**
 * 承载一个 Fragment 的 Activity，顶部是作为 ActionBar 的 Toolbar
 * 用法：FragmentContainerActivity.launch(from, XxxFragment.class, args)
 */
@ContentView(R.layout.activity_fragment_container)
public class FragmentContainerActivity extends BaseActivity {

    private static final String EXTRA_CLASS_NAME = "className";
    private static final String EXTRA_ARGS = "args";

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;

    /**
     * @param args may be null; the fragment's getArguments() is then null too
     */
    public static void launch(Activity from, Class<? extends Fragment> clazz, FragmentArgs args) {
        Intent intent = new Intent(from, FragmentContainerActivity.class);
        intent.putExtra(EXTRA_CLASS_NAME, clazz.getName());
        if (args != null) {
            intent.putExtra(EXTRA_ARGS, args);
        }
        from.startActivity(intent);
        from.overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_to_left);
    }

    @Override
    protected void preOnCreate() {
    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        // Set before the fragment's view is created, since fragments call getSupportActionBar()
        // in onViewCreated.
        setSupportActionBar(toolbar);

        // After a re-creation the fragment manager restores the fragment with its arguments.
        if (savedInstanceState == null) {
            String className = getIntent().getStringExtra(EXTRA_CLASS_NAME);
            FragmentArgs args = (FragmentArgs) getIntent().getSerializableExtra(EXTRA_ARGS);
            Fragment fragment = Fragment.instantiate(this, className, args == null ? null : args.toBundle());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment, className).commit();
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }
}
