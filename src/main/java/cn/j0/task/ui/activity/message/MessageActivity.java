/*
 * Shows two message pages in a tabbed ViewPager with a single menu action that marks all received
 * messages as read. onPrepareOptionsMenu shows that action only on page 0, and the tab listener
 * calls invalidateOptionsMenu so the menu is re-prepared after every page change. The adapter
 * stores the page-0 fragment when it is instantiated, so the menu action can reach it, including
 * after the screen is re-created.
 */
package cn.j0.task.ui.activity.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.fragment.MessageGetFragment;
import cn.j0.task.ui.fragment.MessageSendFragment;
import cn.j0.task.ui.widgets.common.PagerSlidingTabStrip;

import m.framework.utils.Utils;

/**
 * 消息：第 0 页收到的消息，第 1 页发出的消息。收到的消息那一页的菜单可以把全部消息标为已读。
 */
@ContentView(R.layout.activity_message)
public class MessageActivity extends BaseActivity {

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;

    @ViewInject(R.id.messageTab)
    private PagerSlidingTabStrip messageTab;

    @ViewInject(R.id.viewPager)
    private ViewPager viewPager;

    private MessageGetFragment messageGetFragment;

    @Override
    protected void preOnCreate() {
    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        setAppSupportActionBar(toolbar, R.string.message_title);
        viewPager.setAdapter(new MessagePagerAdapter(getSupportFragmentManager()));
        // Puts a 10 dp gap between pages.
        viewPager.setPageMargin(Utils.dipToPx(this, 10));
        messageTab.setViewPager(viewPager);
        setTabsValue(messageTab);
        messageTab.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // 只有收到的消息那一页显示“全部标为已读”
                invalidateOptionsMenu();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_one_text, menu);
        menu.getItem(0).setTitle(R.string.mark_all_as_read);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_menu).setVisible(viewPager.getCurrentItem() == 0);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_menu) {
            // Stays null until the adapter has instantiated page 0; a tap before that does
            // nothing.
            if (messageGetFragment != null) {
                messageGetFragment.markAllAsRead();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class MessagePagerAdapter extends FragmentPagerAdapter {

        /**
         * The order matches getItem, page 0 being received and page 1 sent, and the length is the
         * page count. The inner class can call the activity's getString.
         */
        private final String[] titles = {getString(R.string.message_get), getString(R.string.message_send)};

        public MessagePagerAdapter(FragmentManager fm) {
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

        @Override
        public Fragment getItem(int position) {
            // Called only when the FragmentManager holds no fragment for this position yet.
            return position == 0 ? new MessageGetFragment() : new MessageSendFragment();
        }

        /**
         * 界面重建时页面由 FragmentManager 找回、不再调用 getItem，所以在这里记下收到的消息那一页。
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns the fragment already in the FragmentManager, or a new one from
            // getItem.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == 0) {
                messageGetFragment = (MessageGetFragment) fragment;
            }
            return fragment;
        }
    }
}
