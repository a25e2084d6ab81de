/*
 * Wires an AboutUsFragment to its inflated views. bind stores the version text view in mAppVersion
 * and gives the two buttons debounced listeners that call wechatClick and shareClick. unbind
 * clears only that field and leaves the listeners attached.
 */
package cn.j0.task.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.j0.task.R;

public class AboutUsFragment$$ViewBinder<T extends AboutUsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted description names the member in the error raised when the required view is
    // missing.
    view = finder.findRequiredView(source, R.id.txt_app_version, "field 'mAppVersion'");
    target.mAppVersion = finder.castView(view, R.id.txt_app_version, "field 'mAppVersion'");
    view = finder.findRequiredView(source, R.id.btn_wechat, "method 'wechatClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.wechatClick();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_share, "method 'shareClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.shareClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mAppVersion = null;
  }
}
