/*
 * Generated ButterKnife binder: bind looks up the required list_view view in the given source and
 * stores it in the fragment's mListView field, and unbind sets that field back to null.
 */
package cn.j0.task.ui.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import cn.j0.task.R;

public class TaskWordReplyFragment$$ViewBinder<T extends cn.j0.task.ui.fragment.TaskWordReplyFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.list_view, "field 'mListView'");
  }

  @Override public void unbind(T target) {
    target.mListView = null;
  }
}
