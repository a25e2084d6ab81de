/*
 * Wraps a Dialog built from the download layout behind a chained setup API. builder() must run
 * first, since it creates the dialog and finds the title and progress bar; every method except
 * isShowing uses those fields. The caller drives progress through getNumberProgressBar, and a
 * cancel by back key or outside touch is forwarded to CancelListener.
 */
package cn.j0.task.ui.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.j0.task.R;
import cn.j0.task.ui.widgets.common.NumberProgressBar;
import cn.j0.task.utils.CommonUtil;

/**
 * 下载升级包时显示进度的对话框
 * 用法：new DownloadDialog(context).builder().setTitle(...).setCanceledOnTouchOutside(false)，
 * 再用 getNumberProgressBar() 更新进度
 */
public class DownloadDialog {

    /**
     * 对话框被取消（返回键或点击外部）时回调，用来停止下载
     */
    public interface CancelListener {
        void onCancel();
    }

    private Context context;
    private Dialog dialog;
    private TextView txtTitle;
    private NumberProgressBar numberProgressBar;
    private CancelListener cancelListener;

    public DownloadDialog(Context context) {
        this.context = context;
    }

    /**
     * 创建对话框的视图，其余方法都要在它之后调用
     */
    public DownloadDialog builder() {
        // Inflated without a parent, so the root's XML layout params are not applied; the window
        // width set below decides the width instead.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_download, null);
        txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        numberProgressBar = (NumberProgressBar) view.findViewById(R.id.numberProgressBar);
        // The bar runs from 0 to 100, so callers pass a percentage.
        numberProgressBar.setMax(100);
        numberProgressBar.setProgress(0);

        dialog = new Dialog(context, R.style.Dialog);
        dialog.setContentView(view);
        // 宽度为屏幕的 85%
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // For example, a screen 1080 pixels wide gives a dialog 918 pixels wide.
        lp.width = (int) (CommonUtil.getScreenWidth(context) * 0.85);
        dialog.getWindow().setAttributes(lp);

        // 监听器可能在 show() 之后才设置，所以取消时再读取
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
        return this;
    }

    public DownloadDialog setTitle(String title) {
        txtTitle.setText(title);
        return this;
    }

    public DownloadDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public DownloadDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public NumberProgressBar getNumberProgressBar() {
        return numberProgressBar;
    }

    public void setOnCancelListener(CancelListener listener) {
        this.cancelListener = listener;
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        // The null check lets this be called before builder(), in which case it returns false.
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        // Dialog calls its OnCancelListener only on cancel, so dismissing here does not reach
        // CancelListener.
        dialog.dismiss();
    }
}
