/*
 * Looks up the task-name text view and the shared recycler view in the given source by id, stores
 * them into the fragment's fields, and fails in findRequiredView when either id is missing; unbind
 * clears both fields.
 */
package cn.j0.task.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.j0.task.R;

public class TaskDetailExampaperExamFragment$$ViewBinder<T extends TaskDetailExampaperExamFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txt_task_name, "field 'mTxtTaskname'");
    target.mTxtTaskname = finder.castView(view, R.id.txt_task_name, "field 'mTxtTaskname'");
    view = finder.findRequiredView(source, R.id.comm_recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.comm_recycler_view, "field 'mRecyclerView'");
  }

  @Override
  public void unbind(T target) {
    target.mTxtTaskname = null;
    target.mRecyclerView = null;
  }
}
