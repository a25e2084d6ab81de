/*
 * Binds UserInfoFragment's views and click handlers to an inflated layout using ButterKnife.
 * bind() looks up each required view by id, stores four of them in the fragment's fields and
 * attaches a debounced click listener that calls the matching fragment method. unbind() clears
 * only those four fields, so the fragment stops holding views once its layout is gone.
 */
package cn.j0.task.ui.fragment;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.j0.task.R;
import cn.j0.task.ui.widgets.common.CircleImageView;

public class UserInfoFragment$$ViewBinder<T extends UserInfoFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView fails at once if its id is absent from source, so a layout without one
   * of these nine ids cannot bind. The description string only names the field or method in that
   * failure message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_avatar, "field 'mImgAvatar'");
    target.mImgAvatar = finder.castView(view, R.id.img_avatar, "field 'mImgAvatar'");
    view = finder.findRequiredView(source, R.id.txt_nick_name, "field 'mNickname'");
    target.mNickname = finder.castView(view, R.id.txt_nick_name, "field 'mNickname'");
    // layout_score is both stored in a field and given a click handler, so one lookup serves both
    // and the message names both.
    view = finder.findRequiredView(source, R.id.layout_score, "field 'mLayoutScore' and method 'scoreClick'");
    target.mLayoutScore = finder.castView(view, R.id.layout_score, "field 'mLayoutScore'");
    // DebouncingOnClickListener ignores further clicks that arrive right after one is handled, so
    // a fast double tap calls the fragment method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.scoreClick();
      }
    });
    view = finder.findRequiredView(source, R.id.txt_my_score, "field 'mScore'");
    target.mScore = finder.castView(view, R.id.txt_my_score, "field 'mScore'");
    view = finder.findRequiredView(source, R.id.layout_avatar, "method 'avatarClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.avatarClick();
      }
    });
    view = finder.findRequiredView(source, R.id.layout_nickname, "method 'nicknameClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.nicknameClick();
      }
    });
    view = finder.findRequiredView(source, R.id.txt_close_classes, "method 'closeClassesClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.closeClassesClick();
      }
    });
    view = finder.findRequiredView(source, R.id.txt_clear_cache, "method 'clearCacheClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clearCacheClick();
      }
    });
    view = finder.findRequiredView(source, R.id.txt_update_log, "method 'updateLogClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.updateLogClick();
      }
    });
    view = finder.findRequiredView(source, R.id.txt_about_us, "method 'aboutUsClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.aboutUsClick();
      }
    });
    view = finder.findRequiredView(source, R.id.txt_logout, "method 'logoutClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.logoutClick();
      }
    });
  }

  /**
   * Listeners set in bind stay on their views; only the field references are cleared here.
   */
  @Override public void unbind(T target) {
    target.mImgAvatar = null;
    target.mNickname = null;
    target.mLayoutScore = null;
    target.mScore = null;
  }
}
