/*
 * Builds a bottom-anchored dialog offering seven attachment rows and shows it straight away. The
 * constructor inflates the layout, adds ripple feedback to rows visible at that moment, and shows
 * the dialog. Callers then adjust it through chained setters that each return the same instance.
 * setOnItemClickListener wires every row to dismiss the dialog and report a fixed position from 0
 * to 6.
 */
package cn.j0.task.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.j0.task.R;
import cn.j0.task.utils.CommonUtil;

/**
 * 选择图片、文件的Dialog
 */
public class AttchmentDialog {
    private Dialog dialog;
    /**
     * llytReadParent is only toggled for visibility and gets no ripple or click handler; the other
     * seven are the clickable rows.
     */
    private LinearLayout llytPic, llytCamera, llytFolder, llytVideo, llytRecord,
            llytWord, llytRead, llytReadParent;

    public AttchmentDialog(Context context) {
        dialog = new Dialog(context, R.style.Dialog);
        dialog.setContentView(R.layout.dialog_select_attachment);

        llytPic = (LinearLayout) dialog.findViewById(R.id.llytPic);
        llytCamera = (LinearLayout) dialog.findViewById(R.id.llytCamera);
        llytFolder = (LinearLayout) dialog.findViewById(R.id.llytFolder);
        llytVideo = (LinearLayout) dialog.findViewById(R.id.llytVideo);
        llytRecord = (LinearLayout) dialog.findViewById(R.id.llytRecord);
        llytWord = (LinearLayout) dialog.findViewById(R.id.llytWord);
        llytRead = (LinearLayout) dialog.findViewById(R.id.llytRead);
        llytReadParent = (LinearLayout) dialog.findViewById(R.id.llytReadParent);

        // Ripple is applied here, before any visibility setter can run, so it follows each row's
        // visibility as set in the layout; a row that starts hidden and is shown later by
        // setWordLayoutVisibility gets no ripple.
        setItemBackground(llytPic, llytCamera, llytFolder, llytVideo, llytRecord,
                llytWord, llytRead);

        dialog.setCanceledOnTouchOutside(true); // 设置点击Dialog外部任意区域关闭Dialog

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值

        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.DialogAnim);

        // Because the dialog is shown inside the constructor, it is already on screen when the
        // caller chains the setters.
        dialog.show();

        // must after show()
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Sizes the bottom-anchored dialog to the full screen width.
        params.width = CommonUtil.getScreenWidth(context);
        dialog.getWindow().setAttributes(lp);

    }

    /**
     * 设置可见的Item的背景
     *
     * @param views
     */
    private void setItemBackground(ViewGroup... views) {
        for (ViewGroup view : views) {
            if (view.getVisibility() == View.VISIBLE) {
                // Wraps a visible row in a ripple layout that draws a grey ripple at 20% alpha
                // over the content and also reacts to hover; invisible or gone rows are skipped.
                MaterialRippleLayout.on(view)
                        .rippleOverlay(true)
                        .rippleAlpha(0.2f)
                        .rippleColor(0xFF585858)
                        .rippleHover(true)
                        .create();
            }
        }
    }

    /**
     * 设置Read部分可见性
     *
     * @param visibility
     * @return
     */
    public AttchmentDialog setReadLayoutVisibility(boolean visibility) {
        // GONE takes the read section out of layout, so the remaining rows close the gap.
        if (visibility) {
            llytReadParent.setVisibility(View.VISIBLE);
        } else {
            llytReadParent.setVisibility(View.GONE);
        }

        return this;
    }

    /**
     * 设置Word部分可见性(隐藏时仍占位)
     *
     * @param visibility
     * @return
     */
    public AttchmentDialog setWordLayoutVisibility(boolean visibility) {
        if (visibility) {
            llytWord.setVisibility(View.VISIBLE);
        } else {
            llytWord.setVisibility(View.INVISIBLE);
        }

        return this;
    }

    /**
     * Rows do nothing on click until this is called. Positions are fixed per row: 0 llytPic, 1
     * llytCamera, 2 llytFolder, 3 llytVideo, 4 llytRecord, 5 llytWord, 6 llytRead, so reordering
     * them here changes what callers receive.
     */
    public AttchmentDialog setOnItemClickListener(final OnItemClickListener listener) {
        llytPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before notifying, and still dismisses when the listener is null, so
                // any row click closes the dialog.
                dialog.dismiss();
                if (listener != null) {
                    listener.onItemClick(0);
                }
            }
        });

        llytCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onItemClick(1);
                }
            }
        });

        llytFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onItemClick(2);
                }
            }
        });

        llytVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onItemClick(3);
                }
            }
        });

        llytRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onItemClick(4);
                }
            }
        });

        llytWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onItemClick(5);
                }
            }
        });

        llytRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onItemClick(6);
                }
            }
        });
        return this;
    }

    /**
     * Receives the fixed position of the clicked row, from 0 to 6.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
