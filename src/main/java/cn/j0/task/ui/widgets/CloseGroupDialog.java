/*
 * Builds a bottom-anchored, full-width dialog with three buttons and shows it straight away. None
 * of the buttons respond until setOnItemClickListener is called. After that, the two group buttons
 * dismiss the dialog and pass the clicked button to the listener, while cancel only dismisses.
 */
package cn.j0.task.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.j0.task.R;
import cn.j0.task.utils.CommonUtil;

import com.rey.material.widget.Button;

/**
 * 解散/关闭群组的Dialog
 *
 */
public class CloseGroupDialog {
    private Dialog dialog;
    private Button btnDismissGroup, btnCloseGroup, btnCancel;

    public CloseGroupDialog(Context context) {
        dialog = new Dialog(context, R.style.Dialog);
        dialog.setContentView(R.layout.dialog_close_group);

        btnDismissGroup = (Button) dialog.findViewById(R.id.btnDismissGroup);
        btnCloseGroup = (Button) dialog.findViewById(R.id.btnCloseGroup);
        btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

        dialog.setCanceledOnTouchOutside(true); // 设置点击Dialog外部任意区域关闭Dialog

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值

        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.DialogAnim);

        // Shown in the constructor, so the dialog is visible before any click handlers are
        // attached.
        dialog.show();

        // must after show()
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = CommonUtil.getScreenWidth(context);
        dialog.getWindow().setAttributes(lp);
    }

    public CloseGroupDialog setOnItemClickListener(final OnItemClickListener listener) {
        btnDismissGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    // Passes the button itself, so the listener tells the two actions apart by
                    // comparing the view it receives.
                    listener.onItemClick(btnDismissGroup);
                }
            }
        });

        btnCloseGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onItemClick(btnCloseGroup);
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel never reaches the listener; it only dismisses, and only while the dialog
                // is still showing.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        return this;
    }

    /**
     * Called with btnDismissGroup or btnCloseGroup, never with btnCancel.
     */
    public interface OnItemClickListener {
        void onItemClick(View v);
    }
}
