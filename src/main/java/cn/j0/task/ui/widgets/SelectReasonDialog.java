/*
 * Lets the user pick any number of error reasons from a grid in a bottom dialog and returns the
 * picked set on OK. The constructor only builds and sizes the dialog. The caller then runs
 * initReasonUI to fill the grid with all reasons and preselect some, setOkClickListener to receive
 * the result, and show to display it. The selection lives in mSysReasonList, a working list that
 * grid taps toggle by reason id and that each cell redraw reads to pick its colours.
 */
package cn.j0.task.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import cn.j0.task.R;
import cn.j0.task.dao.bean.wrong.SysReason;
import cn.j0.task.ui.BaseAdapter;
import cn.j0.task.ui.ViewHolder;
import cn.j0.task.ui.widgets.common.NoScrollGridView;
import cn.j0.task.utils.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 错误原因Dialog
 */
public class SelectReasonDialog {
    private Context mContext;

    private Dialog dialog;
    private TextView txtCancel, txtOK;
    private NoScrollGridView mGVReason;
    /**
     * Null until initReasonUI gets a non-empty reason list; membership is decided by reason id,
     * not by object identity.
     */
    private List<SysReason> mSysReasonList; // 最终选中的错误原因

    public SelectReasonDialog(Context context) {
        mContext = context;
        dialog = new Dialog(context, R.style.Dialog);
        dialog.setContentView(R.layout.dialog_select_reason);

        txtCancel = (TextView) dialog.findViewById(R.id.txtCancel);
        txtOK = (TextView) dialog.findViewById(R.id.txtOK);
        mGVReason = (NoScrollGridView) dialog.findViewById(R.id.gvReason);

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
                // Cancel only dismisses; the listener is not told, and selections made so far stay
                // in mSysReasonList.
                dialog.dismiss();
            }
        });

    }

    /**
     * 初始化错误原因UI
     *
     * @param totalCategories       全部错误原因
     * @param hasSelectedCategories 已经选中的错误原因
     */
    public SelectReasonDialog initReasonUI(final List<SysReason> totalCategories,
                                           final List<SysReason> hasSelectedCategories) {
        // With no reasons the grid stays empty and mSysReasonList is not created, so a later OK
        // hands the listener whatever list existed before, which is null on a first call.
        if (totalCategories == null || totalCategories.isEmpty()) {
            Toast.makeText(mContext, "没有获取到错误原因!", Toast.LENGTH_SHORT).show();
            return this;
        }

        // Because the preselected reasons are copied, toggling never changes the caller's list.
        mSysReasonList = new ArrayList<>();
        if (hasSelectedCategories != null) {
            mSysReasonList.addAll(hasSelectedCategories);
        }

        final BaseAdapter adapter = new BaseAdapter<SysReason>(mContext, totalCategories,
                R.layout.dialog_select_wrong_item) {
            @Override
            public void convert(ViewHolder helper, SysReason item) {
                TextView textView = (TextView) helper.getView(R.id.txtName);
                textView.setText(item.getSysReasonName());
                boolean exist = false; // 默认为没有选中
                // Linear search by id on every cell redraw; a cell is drawn as checked if any
                // selected reason shares its id.
                for (SysReason sysReason : mSysReasonList) {
                    if (sysReason.getSysReasonId().equals(item.getSysReasonId())) {
                        exist = true;
                        break;
                    }
                }
                if (exist) { // 已经选中
                    textView.setBackgroundResource(R.drawable.checked_bg);
                    textView.setTextColor(Color.WHITE);
                } else { // 没有选中
                    textView.setBackgroundResource(R.drawable.normal_bg);
                    textView.setTextColor(Color.BLACK);
                }
            }
        };
        mGVReason.setAdapter(adapter);
        mGVReason.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 获取到当前点击的SysReason
                SysReason sysReason = totalCategories.get(position);
                boolean exist = false; // 默认为没有选中
                // Toggle: removes the first selected entry with the same id, or adds the tapped
                // reason if none matched, then redraws so the cell's colours follow.
                Iterator<SysReason> it = mSysReasonList.iterator();
                while (it.hasNext()) {
                    SysReason sysReason1 = it.next();
                    if (sysReason1.getSysReasonId().equals(sysReason.getSysReasonId())) {
                        it.remove();
                        exist = true;
                        break;
                    }
                }
                if (!exist) {
                    mSysReasonList.add(sysReason);
                }
                // 通知UI刷新
                adapter.notifyDataSetChanged();
            }
        });
        return this;
    }

    public SelectReasonDialog setOkClickListener(final OnOKClickListener listener) {
        txtOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    // Hands over the dialog's own list instance after dismissing; with no listener
                    // the dialog still closes.
                    listener.getOptions(mSysReasonList);
                }
            }
        });
        return this;
    }

    public SelectReasonDialog show() {
        dialog.show();
        return this;
    }

    public interface OnOKClickListener {
        void getOptions(List<SysReason> sysReasonList);
    }
}
