/*
 * Binds the workbook-exam fragment's title text and recycler view from the source by id and casts
 * them into its fields; unbind sets both back to null.
 */
package cn.j0.task.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.j0.task.R;

public class TaskDetailWorkbookExamFragment$$ViewBinder<T extends TaskDetailWorkbookExamFragment>
  implements ButterKnife.ViewBinder<T>
{
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source)
  {
    // Both views are required, so the lookup fails rather than leaving a field unset when an id is
    // missing from the layout.
    View view = (View) finder.findRequiredView(source, R.id.txt_task_name, "field 'mTxtTaskname'");
    target.mTxtTaskname = (TextView) finder.castView(view, R.id.txt_task_name, "field 'mTxtTaskname'");
    view = (View) finder.findRequiredView(source, R.id.comm_recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) finder.castView(view, R.id.comm_recycler_view, "field 'mRecyclerView'");
  }
  
  @Override
  public void unbind(T target)
  {
    target.mTxtTaskname = null;
    target.mRecyclerView = null;
  }
}
