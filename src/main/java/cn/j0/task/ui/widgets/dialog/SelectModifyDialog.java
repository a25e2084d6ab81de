/*
 * Builds a bottom-anchored choice dialog from a layout with camera, photo and cancel rows, set up
 * through chained calls that return this. builder() inflates the view, wires the clicks and
 * creates the Dialog; the setters then act on that Dialog and show() displays it. The camera and
 * photo rows share one handler that closes the dialog and then hands the clicked view to the
 * listener, while cancel only closes it.
 */
package cn.j0.task.ui.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.j0.task.R;
import cn.j0.task.utils.CommonUtil;

/**
 * 修改头像时从底部弹出的选择框：拍照（R.id.llytCamera）或从相册选取（R.id.llytPhoto）
 * 用法：new SelectModifyDialog(context).builder().setOnItemClickListener(...).show()
 */
public class SelectModifyDialog {

    /**
     * 点击拍照或相册后回调，v 是被点击的视图，按 v.getId() 区分
     */
    public interface OnItemClickListener {
        void onItemClick(View v);
    }

    private Context context;
    /**
     * Stays null until builder() runs; every setter except setOnItemClickListener, and show(), go
     * through it.
     */
    private Dialog dialog;
    private OnItemClickListener onItemClickListener;

    public SelectModifyDialog(Context context) {
        this.context = context;
    }

    /**
     * 创建对话框的视图，其余方法都要在它之后调用
     */
    public SelectModifyDialog builder() {
        // With a null parent, the layout root's own layout attributes are not applied; the window
        // settings below decide the size instead.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_select_modify, null);

        // 选中一项后先关闭对话框，再交给监听器
        View.OnClickListener itemClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The listener field is read at click time, so setOnItemClickListener works
                // whether it is called before or after builder(); with no listener a click only
                // closes the dialog.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v);
                }
            }
        };
        view.findViewById(R.id.llytCamera).setOnClickListener(itemClick);
        view.findViewById(R.id.llytPhoto).setOnClickListener(itemClick);
        view.findViewById(R.id.txtCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // This is created after the click handlers, which is fine because they only read the
        // dialog field when a row is clicked.
        dialog = new Dialog(context, R.style.Dialog);
        dialog.setContentView(view);
        // 底部弹出，宽度与屏幕相同
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.DialogAnim);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The width becomes the full screen width in pixels; the height keeps whatever the window
        // attributes already hold.
        lp.width = CommonUtil.getScreenWidth(context);
        dialogWindow.setAttributes(lp);
        return this;
    }

    public SelectModifyDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public SelectModifyDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public SelectModifyDialog setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
        return this;
    }

    public void show() {
        dialog.show();
    }
}
