/*
 * Fills a row holder's two image fields from its row view: each id is found with findRequiredView
 * and cast to ImageView with castView, and unbind sets both fields back to null.
 */
package cn.j0.task.ui.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import cn.j0.task.R;

public class TaskExamReplyFragment$ExamAdapter$ViewHolder$$ViewBinder<T extends cn.j0.task.ui.fragment.TaskExamReplyFragment.ExamAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.imgViewCover, "field 'imgViewCover'");
    target.imgViewCover = (ImageView) finder.castView(view, R.id.imgViewCover, "field 'imgViewCover'");
    view = (View) finder.findRequiredView(source, R.id.imgViewRight, "field 'imgViewRight'");
    target.imgViewRight = (ImageView) finder.castView(view, R.id.imgViewRight, "field 'imgViewRight'");
  }

  /**
   * Clearing both fields stops the holder from keeping the row's views.
   */
  @Override public void unbind(T target) {
    target.imgViewCover = null;
    target.imgViewRight = null;
  }
}
