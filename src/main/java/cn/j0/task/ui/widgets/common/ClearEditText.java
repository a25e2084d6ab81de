/*
 * An EditText that is its own focus listener and text watcher, showing the right compound drawable
 * only while it has focus and non-empty text. The icon is chosen once in init; showing and hiding
 * swaps it in and out of the right drawable slot. onTouchEvent treats a finger lifted inside that
 * drawable's column as a request to clear the text.
 */
package cn.j0.task.ui.widgets.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有焦点且有内容时右侧显示清除图标，点击图标清空内容
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {

    /**
     * 清除图标，取布局里的 drawableRight，没有时用系统的关闭图标
     */
    private Drawable mClearDrawable;

    /**
     * Mirrors the last focus callback so onTextChanged knows whether to show the icon; text set
     * while unfocused leaves it hidden.
     */
    private boolean hasFocus;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Index 2 of getCompoundDrawables is the right drawable; setClearIconVisible keeps the
        // other three slots as they are.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = ContextCompat.getDrawable(getContext(), android.R.drawable.ic_menu_close_clear_cancel);
            // 图标与一行文字等高
            int size = getLineHeight();
            // setCompoundDrawables, unlike its WithIntrinsicBounds variant, uses the drawable's
            // bounds as given, so bounds must be set or nothing shows.
            mClearDrawable.setBounds(0, 0, size, size);
        } else if (mClearDrawable.getBounds().isEmpty()) {
            mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        }
        setClearIconVisible(false);
        // View keeps only one focus listener, so a later setOnFocusChangeListener from a caller
        // replaces this one and the icon stops reacting to focus.
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    /**
     * 抬起手指的位置落在清除图标上时清空内容
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Checking the right drawable means a lift over that column clears only while the icon is
        // showing.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The column lies between the total right padding (padding plus drawable plus drawable
            // padding) and the plain right padding; the vertical position is not checked.
            boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
                    && event.getX() < (getWidth() - getPaddingRight());
            if (touchable) {
                setText("");
            }
        }
        // The event still reaches EditText, so focus and cursor placement behave normally.
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFocus = hasFocus;
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    /**
     * 显示或隐藏清除图标（设置为 drawableRight）
     */
    private void setClearIconVisible(boolean visible) {
        Drawable right = visible ? mClearDrawable : null;
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int count, int after) {
        if (hasFocus) {
            // setText("") in onTouchEvent comes through here with an empty string, which hides the
            // icon again.
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
