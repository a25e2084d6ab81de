/*
 * Shows and dismisses modal loading and login dialogs for an Activity, each using the Dialog style
 * with a layout that holds loading text, an animated loading bar, or both. Every show method
 * stores its new dialog in the static _dialog. closeDialog(), updateLoadDialogText and
 * getCurrentDialoh therefore act on the dialog shown most recently. animationDrawable holds the
 * animation of the last variant that started one. A caller holding the returned Dialog can close
 * it with closeDialog(Dialog), which finds that dialog's own loading bar instead of using the
 * shared fields.
 */
package cn.j0.task.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.j0.task.R;

public class DialogUtil {
	
	/**
	 * Only the latest dialog is tracked here. Showing another one replaces this reference, and the
	 * earlier dialog then stays reachable only through the reference its caller got back.
	 */
	private static Dialog _dialog;
	/**
	 * Set only by the variants whose layout has a loading bar; the others leave the previous value
	 * in place.
	 */
	private static AnimationDrawable animationDrawable;

	/**
	 * isCancel decides whether the back key can cancel; touching outside never dismisses. The
	 * cancel listener is empty, so cancelling just closes the dialog. Unlike the two-argument
	 * variant, no animation is started here.
	 */
	public static Dialog showLoadDialog(final Activity activity, String text,
			boolean isCancel) {
		_dialog = new Dialog(activity, R.style.Dialog);
		_dialog.setContentView(R.layout.dialog_loading);
		_dialog.setCancelable(isCancel);
		_dialog.setCanceledOnTouchOutside(false);
		if (isCancel) {
			_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(final DialogInterface dialog) {

				}
			});
		}

		TextView textView = (TextView) _dialog.findViewById(R.id.txtLoading);
		textView.setText(text);

		_dialog.show();

		return _dialog;
	}

	/**
	 * Cancellable by the Dialog default, and starts the loadBar animation. The loadBar background
	 * must be an AnimationDrawable or the cast fails.
	 */
	public static Dialog showLoadDialog(final Activity activity, String text) {
		_dialog = new Dialog(activity, R.style.Dialog);
		_dialog.setContentView(R.layout.dialog_loading);
		_dialog.setCanceledOnTouchOutside(false);
		_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(final DialogInterface dialog) {

			}
		});

		TextView textView = (TextView) _dialog.findViewById(R.id.txtLoading);
		textView.setText(text);

		ImageView _imgViewLoad = (ImageView) _dialog.findViewById(R.id.loadBar);
		animationDrawable = (AnimationDrawable) _imgViewLoad.getBackground();
		animationDrawable.start();
		_dialog.show();

		return _dialog;
	}

	public static Dialog getCurrentDialoh() {
		return _dialog;
	}

	/**
	 * When cancelled, this text-less variant finishes the host activity with the enter-from-left
	 * and exit-to-right transition.
	 */
	public static Dialog showLoadDialog(final Activity activity) {
		_dialog = new Dialog(activity, R.style.Dialog);
		_dialog.setContentView(R.layout.dialog_notxt_loading);
		_dialog.setCanceledOnTouchOutside(false);
		_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(final DialogInterface dialog) {
				activity.finish();
				activity.overridePendingTransition(
						R.anim.activity_enter_from_left,
						R.anim.activity_exit_to_right);
			}
		});

		ImageView _imgViewLoad = (ImageView) _dialog.findViewById(R.id.loadBar);
		animationDrawable = (AnimationDrawable) _imgViewLoad.getBackground();
		animationDrawable.start();
		_dialog.show();

		return _dialog;
	}

	public static Dialog showLoginDialog(final Activity activity, String text) {
		_dialog = new Dialog(activity, R.style.Dialog);
		_dialog.setContentView(R.layout.dialog_login);
		_dialog.setCanceledOnTouchOutside(false);
		_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(final DialogInterface dialog) {
			}
		});
		// Anchors the window to the top of the screen. lp is written back unchanged; only the
		// gravity changes.
		Window dialogWindow = _dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.TOP);
		dialogWindow.setAttributes(lp);
		TextView textView = (TextView) _dialog.findViewById(R.id.txtLoading);
		textView.setText(text);

		ImageView _imgViewLoad = (ImageView) _dialog.findViewById(R.id.loadBar);
		animationDrawable = (AnimationDrawable) _imgViewLoad.getBackground();
		animationDrawable.start();
		_dialog.show();

		return _dialog;
	}

	/**
	 * The caller's listener decides what cancelling does; no animation is started.
	 */
	public static Dialog showLoadDialog(final Activity activity, String text,
			DialogInterface.OnCancelListener linstener) {
		_dialog = new Dialog(activity, R.style.Dialog);
		_dialog.setContentView(R.layout.dialog_loading);
		_dialog.setCanceledOnTouchOutside(false);
		_dialog.setOnCancelListener(linstener);

		TextView textView = (TextView) _dialog.findViewById(R.id.txtLoading);
		textView.setText(text);

		_dialog.show();

		return _dialog;
	}

	/**
	 * Acts only on _dialog and does nothing when it is null or already hidden. The reference
	 * itself is kept after dismissal.
	 */
	public static void closeDialog() {
		if (_dialog != null && _dialog.isShowing() == true) {
			_dialog.dismiss();
			// dialogs without a loading bar never set the animation
			if (animationDrawable != null) {
				animationDrawable.stop();
			}
		}
	}

	/**
	 * Use this for a dialog the caller kept, for instance after a later show call has replaced
	 * _dialog.
	 */
	public static void closeDialog(Dialog dialog) {
		if (dialog != null && dialog.isShowing() == true) {
			dialog.dismiss();
			// Stops only the animation of the loading bar in the dialog passed in, if it has one.
			ImageView imgViewLoad = (ImageView) dialog.findViewById(R.id.loadBar);
			if (imgViewLoad != null && imgViewLoad.getBackground() instanceof AnimationDrawable) {
				((AnimationDrawable) imgViewLoad.getBackground()).stop();
			}
		}
	}
	
	/**
	 * Changes the text of whichever dialog was shown last, even a dismissed one, since closing
	 * does not clear _dialog.
	 */
	public static void updateLoadDialogText(String text){
		if(_dialog != null){
			TextView textView = (TextView) _dialog.findViewById(R.id.txtLoading);
			textView.setText(text);
		}
	}
}
