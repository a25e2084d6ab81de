package cn.j0.task.ui.widgets.PinnedListview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 列表右侧的字母索引条（index_bar_view 的根视图）
 * 按顺序画出各段的段头文字（如 A、B、C），触摸某一段时通知列表跳到该段并显示预览
 * The bar is not added to the list as a child: PinnedHeaderListView measures, lays out, draws it
 * and hands it the touches that fall on it.
 */
public class IndexBarView extends View {

    private IIndexBarFilter mIndexBarFilter;
    private ArrayList<String> mListItems;
    private ArrayList<Integer> mListSectionPos;
    private final Paint mPaint;

    public IndexBarView(Context context) {
        this(context, null);
    }

    public IndexBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.parseColor("#666666"));
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * The section texts are listItems at the positions in listSectionPos. Both lists are kept by
     * reference, so the bar follows them when the list is rebuilt.
     */
    public void setData(PinnedHeaderListView listView, ArrayList<String> listItems, ArrayList<Integer> listSectionPos) {
        mIndexBarFilter = listView;
        mListItems = listItems;
        mListSectionPos = listSectionPos;
        invalidate();
    }

    private int getSectionCount() {
        return mListSectionPos == null ? 0 : mListSectionPos.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getSectionCount();
        if (count == 0 || getHeight() == 0) {
            return;
        }
        float slot = (float) getHeight() / count;
        // The text never gets taller than its slot.
        float textSize = Math.min(mPaint.getTextSize(), slot * 0.9f);
        Paint paint = new Paint(mPaint);
        paint.setTextSize(textSize);
        float x = getWidth() / 2f;
        for (int i = 0; i < count; i++) {
            String text = mListItems.get(mListSectionPos.get(i));
            float y = slot * i + (slot - paint.ascent() - paint.descent()) / 2f;
            canvas.drawText(text, x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = getSectionCount();
        if (count == 0 || getHeight() == 0 || mIndexBarFilter == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float y = Math.max(0, Math.min(event.getY(), getHeight() - 1));
                int index = (int) (y * count / getHeight());
                index = Math.max(0, Math.min(index, count - 1));
                int position = mListSectionPos.get(index);
                mIndexBarFilter.filterList(y / getHeight(), position, mListItems.get(position));
                return true;
            default:
                return true;
        }
    }
}
