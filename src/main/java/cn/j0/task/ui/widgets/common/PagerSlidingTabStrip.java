package cn.j0.task.ui.widgets.common;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * com.astuetz.PagerSlidingTabStrip (1.0.1) with a text colour for the selected tab.
 * <p>
 * The served class paints every tab with the same text colour and repaints all tabs whenever a
 * text style changes, so the selected tab's colour is applied again after each of those calls
 * and whenever the pager selects another page.
 */
public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {

    private boolean hasSelectedTextColor;
    private int selectedTextColor;
    private int selectedPosition;

    public PagerSlidingTabStrip(Context context) {
        super(context);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 选中的 tab 的文字颜色
     */
    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
        this.hasSelectedTextColor = true;
        updateSelectedTextColor();
    }

    @Override
    public void setViewPager(ViewPager pager) {
        super.setViewPager(pager);
        selectedPosition = pager.getCurrentItem();
        // Added beside the listener the served class sets, so a listener the caller sets through
        // setOnPageChangeListener still gets every event.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectedPosition = position;
                updateSelectedTextColor();
            }
        });
        updateSelectedTextColor();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        updateSelectedTextColor();
    }

    @Override
    public void setTextColor(int textColor) {
        super.setTextColor(textColor);
        updateSelectedTextColor();
    }

    @Override
    public void setTextColorResource(int resId) {
        super.setTextColorResource(resId);
        updateSelectedTextColor();
    }

    @Override
    public void setTextSize(int textSizePx) {
        super.setTextSize(textSizePx);
        updateSelectedTextColor();
    }

    @Override
    public void setTypeface(Typeface typeface, int style) {
        super.setTypeface(typeface, style);
        updateSelectedTextColor();
    }

    @Override
    public void setTabPaddingLeftRight(int paddingPx) {
        super.setTabPaddingLeftRight(paddingPx);
        updateSelectedTextColor();
    }

    /**
     * The selected text tab gets the selected colour, the other text tabs the normal one. Icon
     * tabs are left alone.
     */
    private void updateSelectedTextColor() {
        if (!hasSelectedTextColor || getChildCount() == 0) {
            return;
        }
        // The served class keeps its tabs in a LinearLayout, the only child of this scroll view.
        ViewGroup tabsContainer = (ViewGroup) getChildAt(0);
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            if (tab instanceof TextView) {
                ((TextView) tab).setTextColor(i == selectedPosition ? selectedTextColor : getTextColor());
            }
        }
    }
}
