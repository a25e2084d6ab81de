/*
 * Shows a reading task's result statistics as two swipeable pages under a tab strip. The task
 * comes from the launching intent in preOnCreate, and postOnCreate wires up the toolbar, pager,
 * adapter and tab strip. The adapter builds or reuses two fragments and records them in the
 * activity's fields. The page listener reads those fields to start the second page's data load the
 * first time that page is selected.
 */
package cn.j0.task.ui.activity.read;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.dao.bean.task.Task;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.BaseFragment;
import cn.j0.task.ui.fragment.ReadResultFirstFragment;
import cn.j0.task.ui.fragment.ReadResultSecondFragment;
import cn.j0.task.ui.widgets.common.PagerSlidingTabStrip;

import m.framework.utils.Utils;

/**
 * 朗读统计
 *
 */
@ContentView(R.layout.activity_read_result_statistics)
public class ReadResultStatisticsActivity extends BaseActivity {

  @ViewInject(R.id.toolbar)
  private Toolbar toolbar;

  @ViewInject(R.id.resultStatisticsTab)
  private PagerSlidingTabStrip resultStatisticsTab;

  @ViewInject(R.id.viewPager)
  private ViewPager viewPager;

  private Task task;

  private ReadResultFirstFragment firstFragment;

  private ReadResultSecondFragment secondFragment;

  protected void preOnCreate() {
    // Read before postOnCreate builds the adapter, because getItem copies this task into each
    // fragment's arguments; a missing extra leaves it null.
    task = (Task) getIntent().getSerializableExtra("task");
  }

  protected void postOnCreate(Bundle savedInstanceState) {
    setAppSupportActionBar(toolbar, R.string.result_statistics);
    setOverflowShowingAlways();
    viewPager.setAdapter(new ReadResultPagerAdapter(getSupportFragmentManager()));
    resultStatisticsTab.setViewPager(viewPager);
    // Gap between adjacent pages: 10 dp converted to pixels for this screen's density.
    viewPager.setPageMargin(Utils.dipToPx(this, 10));
    setTabsValue(resultStatisticsTab);

    resultStatisticsTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        // Only onPageSelected acts, and position 1 is the second page, the wrong statistics page.
        if (position == 1) {
          // The second page loads its data lazily, only the first time it is selected while isLoad
          // is false. This relies on instantiateItem(1) having already stored secondFragment.
          if (!secondFragment.isLoad) {
            secondFragment.asyncGetReadResultWrong();
          }
        }
      }

      @Override
      public void onPageScrolled(int arg0, float arg1, int arg2) {

      }

      @Override
      public void onPageScrollStateChanged(int arg0) {

      }
    });

  }

  public class ReadResultPagerAdapter extends FragmentPagerAdapter {
    /**
     * The order here fixes the page order, index 0 for the result sort page and 1 for the wrong
     * statistics page, and the array's length is the page count.
     */
    private final String[] titles = {getString(R.string.result_sort), getString(R.string.wrong_statistics)};

    public ReadResultPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // Restored fragments skip getItem, so keep the references from the instance actually used.
      Object item = super.instantiateItem(container, position);
      if (position == 0) {
        firstFragment = (ReadResultFirstFragment) item;
      } else if (position == 1) {
        secondFragment = (ReadResultSecondFragment) item;
      }
      return item;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return titles[position];
    }

    @Override
    public int getCount() {
      return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
      // Stays null for any position other than 0 or 1, which getCount keeps the pager from asking
      // for.
      BaseFragment fragment = null;
      Bundle bundle = new Bundle();
      bundle.putSerializable("task", task);

      switch (position) {
        case 0:
          // Reuses a fragment already stored by getItem or instantiateItem, so arguments are set
          // only when a fragment is first created here.
          if (firstFragment == null) {
            firstFragment = new ReadResultFirstFragment();
            firstFragment.setArguments(bundle);
          }
          fragment = firstFragment;
          break;

        case 1:
          if (secondFragment == null) {
            secondFragment = new ReadResultSecondFragment();
            secondFragment.setArguments(bundle);
          }
          fragment = secondFragment;
          break;
      }

      return fragment;
    }
  }
}
