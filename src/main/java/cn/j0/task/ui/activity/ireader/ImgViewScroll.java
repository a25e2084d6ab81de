/*
 * Turns a caller-supplied list of page views into an auto-advancing ViewPager with a row of dot
 * views whose backgrounds mark the current page. start() stores the views and drawables, builds
 * one dot per page, installs the adapter and page listener, then posts scrollRunnable on the
 * handler. The runnable advances one page and re-posts itself, while touches, window attach and
 * detach remove or re-post it. Every page change, swiped or automatic, goes through
 * onPageSelected, which moves the focused dot and updates curIndex.
 */
package cn.j0.task.ui.activity.ireader;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动轮播的 ViewPager：每隔 intervalMs 毫秒翻到下一页，最后一页之后回到第一页；
 * 下面的一排圆点标出当前页。手指按住时暂停轮播，松开后继续。
 */
public class ImgViewScroll extends ViewPager {

    private List<View> views;
    private List<View> dots;
    private int intervalMs;
    private int focusedDrawable;
    private int normalDrawable;
    private int curIndex;
    private boolean started;

    private final Handler handler = new Handler();

    /**
     * Re-posts itself after each turn, so a single post keeps the cycle going; with 3 views on
     * page 2, (2 + 1) % 3 = 0 wraps back to the first page. With 0 or 1 views it neither turns nor
     * re-posts.
     */
    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (views != null && views.size() > 1) {
                setCurrentItem((getCurrentItem() + 1) % views.size());
                handler.postDelayed(this, intervalMs);
            }
        }
    };

    /**
     * Fires for swipes as well as automatic turns, so the dots and curIndex follow both.
     */
    private final OnPageChangeListener pageChangeListener = new SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            dotsChange(position);
        }
    };

    public ImgViewScroll(Context context) {
        super(context);
    }

    public ImgViewScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 开始轮播。
     *
     * @param activity        用来生成圆点
     * @param views           每一页的视图
     * @param intervalMs      翻页间隔（毫秒）
     * @param dots            放圆点的布局，原有内容先清空
     * @param dotLayout       一个圆点的布局
     * @param dotId           圆点布局里要换背景的视图 id
     * @param focusedDrawable 当前页圆点的背景
     * @param normalDrawable  其他页圆点的背景
     */
    public void start(Activity activity, List<View> views, int intervalMs, LinearLayout dots, int dotLayout, int dotId,
                      int focusedDrawable, int normalDrawable) {
        // Drops a turn still pending from an earlier start before the fields it reads are
        // replaced.
        stopScroll();
        this.views = views;
        this.intervalMs = intervalMs;
        this.focusedDrawable = focusedDrawable;
        this.normalDrawable = normalDrawable;
        // Reset together with dot 0 being focused below, so the first dotsChange clears the right
        // dot.
        this.curIndex = 0;

        // Dot i marks page i; only the inner dotId view is kept, for background changes, while the
        // whole inflated item goes into the layout.
        this.dots = new ArrayList<>();
        dots.removeAllViews();
        for (int i = 0; i < views.size(); i++) {
            View dotItem = View.inflate(activity, dotLayout, null);
            View dot = dotItem.findViewById(dotId);
            dot.setBackgroundResource(i == 0 ? focusedDrawable : normalDrawable);
            this.dots.add(dot);
            dots.addView(dotItem);
        }

        // The adapter reads the views field, so that field must already be set here.
        setAdapter(new ImgPagerAdapter());
        // 再次 start 时不重复添加监听
        removeOnPageChangeListener(pageChangeListener);
        addOnPageChangeListener(pageChangeListener);
        // started gates startScroll, so attaching to the window before start posts nothing.
        started = true;
        startScroll();
    }

    /**
     * 当前显示的是第几页（从 0 开始）
     */
    public int getCurIndex() {
        return curIndex;
    }

    /**
     * curIndex still holds the previously focused dot; going from page 1 to page 2 resets dot 1
     * and focuses dot 2.
     */
    private void dotsChange(int position) {
        if (dots != null && position < dots.size()) {
            dots.get(curIndex).setBackgroundResource(normalDrawable);
            dots.get(position).setBackgroundResource(focusedDrawable);
        }
        curIndex = position;
    }

    private void startScroll() {
        // Removing first keeps at most one turn pending, even when ACTION_UP and
        // onAttachedToWindow both call this.
        handler.removeCallbacks(scrollRunnable);
        if (started && views != null && views.size() > 1) {
            handler.postDelayed(scrollRunnable, intervalMs);
        }
    }

    private void stopScroll() {
        handler.removeCallbacks(scrollRunnable);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A press holds the pager still; on lift the runnable is posted anew, so the full interval
        // counts from the release.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stopScroll();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startScroll();
                break;
        }
        // The event still goes to the pager, so swiping keeps working while turning is paused.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes turning after a re-attach, since onDetachedFromWindow removed the pending
        // runnable.
        startScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        // 离开窗口后不再翻页，也不让 Handler 留住这个视图
        stopScroll();
        super.onDetachedFromWindow();
    }

    /**
     * Uses the caller's View objects themselves as the page keys, adding each one on instantiate
     * and removing it on destroy so it can be added again later.
     */
    private class ImgPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return views == null ? 0 : views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
