/*
 * Binds the word fragment's four required views from the source, casting each into its field, and
 * puts a debouncing click listener on the commit view that calls the fragment's commitClick.
 * Unbind nulls the same four fields.
 */
package cn.j0.task.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.j0.task.R;

public class TaskDetailWordFragment$$ViewBinder<T extends TaskDetailWordFragment>
  implements ButterKnife.ViewBinder<T>
{
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source)
  {
    View view = (View) finder.findRequiredView(source, R.id.comm_recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) finder.castView(view, R.id.comm_recycler_view, "field 'mRecyclerView'");
    view = (View) finder.findRequiredView(source, R.id.txt_task_name, "field 'mTxtTaskName'");
    target.mTxtTaskName = (TextView) finder.castView(view, R.id.txt_task_name, "field 'mTxtTaskName'");
    view = (View) finder.findRequiredView(source, R.id.txt_commit, "field 'mTxtCommit' and method 'commitClick'");
    target.mTxtCommit = (TextView) finder.castView(view, R.id.txt_commit, "field 'mTxtCommit'");
    // The listener goes on the same view found for mTxtCommit. The target is final so that the
    // anonymous listener can call it later.
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.commitClick();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.txt_commit_count, "field 'mTxtCommitCount'");
    target.mTxtCommitCount = (TextView) finder.castView(view, R.id.txt_commit_count, "field 'mTxtCommitCount'");
  }
  
  @Override
  public void unbind(T target)
  {
    // After this, the fragment's view fields stay null until bind runs again.
    target.mRecyclerView = null;
    target.mTxtTaskName = null;
    target.mTxtCommit = null;
    target.mTxtCommitCount = null;
  }
}
