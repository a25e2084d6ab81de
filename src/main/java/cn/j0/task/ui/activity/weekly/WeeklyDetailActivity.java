/*
 * Shows one weekly report as three swipeable tabs: analysis, topics and exercises. preOnCreate
 * reads the Weekly from the intent, and postOnCreate titles the toolbar and requests the weekly
 * stats with its id and the user's uuid. On status 200 the response is parsed into statData and
 * topics. The pager is built only when statData is present. The pager adapter creates each tab's
 * fragment once, caches it in an activity field, and hands it statData, topics or the weekly id as
 * arguments. For this reason both values must be set before updateView runs.
 */
package cn.j0.task.ui.activity.weekly;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.weekly.StatData;
import cn.j0.task.dao.bean.weekly.Topic;
import cn.j0.task.dao.bean.weekly.Weekly;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.BaseFragment;
import cn.j0.task.ui.fragment.WeeklyAnalyseFragment;
import cn.j0.task.ui.fragment.WeeklyExerciseFragment;
import cn.j0.task.ui.fragment.WeeklyTopicFragment;
import cn.j0.task.ui.widgets.common.PagerSlidingTabStrip;
import cn.j0.task.utils.AppUtil;

import com.alibaba.fastjson.JSONObject;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;

import m.framework.utils.Utils;

@ContentView(R.layout.activity_weekly_detail)
public class WeeklyDetailActivity extends BaseActivity {

    private Weekly weekly;

    private WeeklyAnalyseFragment analyseFragment;
    private WeeklyTopicFragment topicFragment;
    private WeeklyExerciseFragment exerciseFragment;

    private StatData statData;
    private ArrayList<Topic> topics;

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(R.id.weeklyDetailTab)
    private PagerSlidingTabStrip weeklyDetailTab;
    @ViewInject(R.id.progress_pv_circular)
    private ProgressView progressView;
    @ViewInject(R.id.viewPager)
    private ViewPager viewPager;

    @Override
    protected void preOnCreate() {
        this.weekly = getIntent().getParcelableExtra("weekly");
    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        setAppSupportActionBar(toolbar, weekly.getWeeklyTitle());
        asyncGetWeeklyStat();

        }

    private void asyncGetWeeklyStat() {
        progressView.start();
        GroupApi.getInstance().getWeeklyStat(weekly.getWeeklyId(), Session.getInstance().getCurrentUser().getUuid(), new FastJsonCallback(this) {
            @Override
            public void success(final JSONObject response) {
                progressView.stop();
                final int status = response.getInteger("status");
                if (status == 200) {
                    statData = StatData.getStatDataFromJsonObject(response);
                    // The cast is needed because the topic tab passes this list through
                    // putParcelableArrayList, which takes an ArrayList. It holds only if the
                    // parser returns one.
                    topics= (ArrayList<Topic>) Topic.topicsFormJSONObject(response);
                    // A null statData leaves the pager without an adapter and shows no message.
                    if(statData!=null){
                        updateView();
                    }
                } else {
                    showToastText(AppUtil.getFormatMessage(status, response.getString("message")));
                }
            }

            @Override
            public void error(Throwable error) {
                progressView.stop();
                showToastText(AppUtil.getResponseErrorMessage(error));
            }
        });
    }

    private void updateView(){
        setOverflowShowingAlways();
        viewPager.setAdapter(new WeeklyDetailPagerAdapter(getSupportFragmentManager()));
        // This runs after setAdapter, so the pager the strip receives already has its three titled
        // pages.
        weeklyDetailTab.setViewPager( viewPager);
        viewPager.setBackgroundResource(R.color.viewpager_bg);
        // The gap between pages is 10 dp, converted to pixels for the current screen.
        viewPager.setPageMargin(Utils.dipToPx(this, 10));
        setTabsValue(weeklyDetailTab);
    }

    private class WeeklyDetailPagerAdapter extends FragmentPagerAdapter {

        /**
         * The array order fixes tab positions 0, 1 and 2, which must match the cases in getItem.
         * Its length of 3 is the page count.
         */
        private final String[] titles = {
                WeeklyDetailActivity.this.getString(R.string.weekly_detail_analyse_text),
                WeeklyDetailActivity.this.getString(R.string.weekly_detail_topic_text),
                WeeklyDetailActivity.this.getString(R.string.weekly_detail_exercise_text)
        };

        public WeeklyDetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        /**
         * Fragments are cached in activity fields, so the same instance comes back for a position.
         * Their arguments are fixed when first built, so later changes to statData or topics do
         * not reach an existing fragment. No position beyond 0 to 2 is requested, because getCount
         * returns 3.
         */
        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;
            Bundle bundle;
            switch(position) {
                case 0:
                    if (analyseFragment == null) {
                        bundle=new Bundle();
                        bundle.putParcelable("statData",statData);
                        bundle.putInt("weeklyId", weekly.getWeeklyId());
                        analyseFragment = new WeeklyAnalyseFragment();
                        analyseFragment.setArguments(bundle);
                    }
                    fragment = analyseFragment;
                    break;
                case 1:
                    if (topicFragment == null) {
                        bundle=new Bundle();
                        bundle.putParcelableArrayList("topics", topics);
                        topicFragment = new WeeklyTopicFragment();
                        topicFragment.setArguments(bundle);
                    }
                    fragment = topicFragment;
                    break;
                case 2:
                    if (exerciseFragment== null) {
                        bundle=new Bundle();
                        bundle.putInt("weeklyId", weekly.getWeeklyId());
                        exerciseFragment = new WeeklyExerciseFragment();
                        exerciseFragment.setArguments(bundle);
                    }
                    fragment = exerciseFragment;
                    break;
            }
            return fragment;
        }
    }
}
