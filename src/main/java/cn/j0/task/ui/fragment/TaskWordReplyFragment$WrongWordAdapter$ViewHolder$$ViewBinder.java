/*
 * Generated ButterKnife binder for the adapter's row holder: bind finds the required txt_word_name
 * and txt_title views in the row and stores them in txtName and txtTitle, failing if either view
 * is absent, while unbind clears both fields to null.
 */
package cn.j0.task.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.j0.task.R;

public class TaskWordReplyFragment$WrongWordAdapter$ViewHolder$$ViewBinder<T extends cn.j0.task.ui.fragment.TaskWordReplyFragment.WrongWordAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txt_word_name, "field 'txtName'");
    target.txtName = finder.castView(view, R.id.txt_word_name, "field 'txtName'");
    view = finder.findRequiredView(source, R.id.txt_title, "field 'txtTitle'");
    target.txtTitle = finder.castView(view, R.id.txt_title, "field 'txtTitle'");
  }

  @Override public void unbind(T target) {
    target.txtName = null;
    target.txtTitle = null;
  }
}
