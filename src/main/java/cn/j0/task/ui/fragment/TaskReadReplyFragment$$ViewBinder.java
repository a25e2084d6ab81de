/*
 * Binds the required word_list_view from the source view to the fragment's listView field, and
 * unbind clears that field again.
 */
package cn.j0.task.ui.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import cn.j0.task.R;

public class TaskReadReplyFragment$$ViewBinder<T extends TaskReadReplyFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.word_list_view, "field 'listView'");
    target.listView = finder.castView(view, R.id.word_list_view, "field 'listView'");
  }

  @Override public void unbind(T target) {
    // Clearing the field drops the fragment's reference to the old view hierarchy.
    target.listView = null;
  }
}
