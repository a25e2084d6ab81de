/*
 * Looks up the required list_view view in the source, casts it to ListView and stores it in the
 * fragment's mListView; unbind clears that field again.
 */
package cn.j0.task.ui.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import cn.j0.task.R;

public class TaskExamReplyFragment$$ViewBinder<T extends cn.j0.task.ui.fragment.TaskExamReplyFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mListView = (ListView) finder.castView(view, R.id.list_view, "field 'mListView'");
  }

  @Override public void unbind(T target) {
    target.mListView = null;
  }
}
