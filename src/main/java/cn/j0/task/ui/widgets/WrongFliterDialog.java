/*
 * Shows a bottom filter dialog with three single-choice grids, for type, state and reason, and
 * reports the chosen index in each when OK is pressed. Each init method fills its grid from a list
 * of labels and stores the starting index in its own field. A tap replaces that index and redraws,
 * so at most one cell is highlighted. The constructor only builds and sizes the dialog; the caller
 * runs the init methods and setOkClickListener, then show. An index whose init method never ran
 * stays at 0 and is reported as 0.
 */
package cn.j0.task.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.j0.task.R;
import cn.j0.task.ui.BaseAdapter;
import cn.j0.task.ui.ViewHolder;
import cn.j0.task.ui.widgets.common.NoScrollGridView;
import cn.j0.task.utils.CommonUtil;

import java.util.List;

public class WrongFliterDialog {
    private Context mContext;
    private LayoutInflater mInflater;

    private Dialog dialog;
    private TextView txtCancel, txtOK, txtReason;
    private NoScrollGridView mGVType, mGVState, mGVReason;

    /**
     * Current selection per grid, each 0 until its init method runs; OK reports all three
     * together.
     */
    private int mSelectTypeIndex = 0, mSelectStateIndex = 0, mSelectReasonIndex = 0;

    public WrongFliterDialog(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        dialog = new Dialog(context, R.style.Dialog);
        dialog.setContentView(R.layout.dialog_select_wrong_fliter);

        txtCancel = (TextView) dialog.findViewById(R.id.txtCancel);
        txtOK = (TextView) dialog.findViewById(R.id.txtOK);
        mGVReason = (NoScrollGridView) dialog.findViewById(R.id.gvReason);
        mGVState = (NoScrollGridView) dialog.findViewById(R.id.gvState);
        mGVType = (NoScrollGridView) dialog.findViewById(R.id.gvType);
        txtReason = (TextView) dialog.findViewById(R.id.txtReason);

        dialog.setCanceledOnTouchOutside(true); // 设置点击Dialog外部任意区域关闭Dialog

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.DialogAnim);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = CommonUtil.getScreenWidth(context);
        // 设置Dialog高度
        params.height = CommonUtil.getScreenHeight(context) / 3 * 2;

        dialog.getWindow().setAttributes(lp);

        // 设置事件
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes without telling the listener and leaves the chosen indices in
                // place.
                dialog.dismiss();
            }
        });

    }

    public WrongFliterDialog initTypeUI(List<String> typeList, int selectIndex) {
        // selectIndex is stored without a range check; an index outside the list highlights no
        // cell but is still reported on OK.
        mSelectTypeIndex = selectIndex;
        final BaseAdapter adapter = new BaseAdapter<String>(mContext, typeList,
                R.layout.dialog_select_wrong_item) {
            @Override
            public void convert(ViewHolder helper, String item) {
                TextView textView = (TextView) helper.getView(R.id.txtName);
                textView.setText(item);
                // Compares the position the holder reports with the current index, so each redraw
                // recolours every cell and only the selected one turns white on the checked
                // background.
                if (helper.getPosition() == mSelectTypeIndex) {
                    textView.setBackgroundResource(R.drawable.checked_bg);
                    textView.setTextColor(Color.WHITE);
                } else {
                    textView.setBackgroundResource(R.drawable.normal_bg);
                    textView.setTextColor(Color.BLACK);
                }
            }
        };
        mGVType.setAdapter(adapter);
        mGVType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Replacing the index and redrawing moves the highlight; tapping the selected cell
                // again keeps it selected rather than clearing it.
                mSelectTypeIndex = position;
                adapter.notifyDataSetChanged();
            }
        });
        return this;
    }

    public WrongFliterDialog initStateUI(List<String> stateList, int selectIndex) {
        mSelectStateIndex = selectIndex;
        final BaseAdapter adapter = new BaseAdapter<String>(mContext, stateList,
                R.layout.dialog_select_wrong_item) {
            @Override
            public void convert(ViewHolder helper, String item) {
                TextView textView = (TextView) helper.getView(R.id.txtName);
                textView.setText(item);
                // Same single-selection rule as the type grid, keyed on mSelectStateIndex.
                if (helper.getPosition() == mSelectStateIndex) {
                    textView.setBackgroundResource(R.drawable.checked_bg);
                    textView.setTextColor(Color.WHITE);
                } else {
                    textView.setBackgroundResource(R.drawable.normal_bg);
                    textView.setTextColor(Color.BLACK);
                }
            }
        };
        mGVState.setAdapter(adapter);
        mGVState.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSelectStateIndex = position;
                adapter.notifyDataSetChanged();
            }
        });
        return this;
    }

    public WrongFliterDialog initReasonUI(List<String> reasonList, int selectIndex) {
        // An empty or null reason list hides both the reason title and the grid and leaves
        // mSelectReasonIndex unchanged, so OK reports its earlier value, 0 by default.
        if (reasonList == null || reasonList.isEmpty()) {
            txtReason.setVisibility(View.GONE);
            mGVReason.setVisibility(View.GONE);
            return this;
        }

        mSelectReasonIndex = selectIndex;
        final BaseAdapter adapter = new BaseAdapter<String>(mContext, reasonList,
                R.layout.dialog_select_wrong_item) {
            @Override
            public void convert(ViewHolder helper, String item) {
                TextView textView = (TextView) helper.getView(R.id.txtName);
                textView.setText(item);
                if (helper.getPosition() == mSelectReasonIndex) {
                    textView.setBackgroundResource(R.drawable.checked_bg);
                    textView.setTextColor(Color.WHITE);
                } else {
                    textView.setBackgroundResource(R.drawable.normal_bg);
                    textView.setTextColor(Color.BLACK);
                }
            }
        };
        mGVReason.setAdapter(adapter);
        // Each grid keeps its own index field, so taps here never change the type or state
        // selection.
        mGVReason.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSelectReasonIndex = position;
                adapter.notifyDataSetChanged();
            }
        });
        return this;
    }

    public WrongFliterDialog setOkClickListener(final OnOKClickListener listener) {
        txtOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then reports the three indices, which are positions in the
                // lists given to the matching init methods.
                dialog.dismiss();
                if (listener != null) {
                    listener.getOptions(mSelectTypeIndex, mSelectStateIndex, mSelectReasonIndex);
                }
            }
        });
        return this;
    }

    public WrongFliterDialog show() {
        dialog.show();
        return this;
    }

    public interface OnOKClickListener {
        /**
         * Arguments arrive in type, state, reason order, matching the three selection fields.
         */
        void getOptions(int typeIndex, int stateIndex, int reasonIndex);
    }
}
