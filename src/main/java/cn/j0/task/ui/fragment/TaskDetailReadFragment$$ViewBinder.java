/*
 * Finds the read fragment's task-name, commit, commit-count and reading-text views by id and
 * stores them in its fields. The commit view calls commitClick through a debouncing click
 * listener, and unbind clears all four fields.
 */
package cn.j0.task.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.j0.task.R;

public class TaskDetailReadFragment$$ViewBinder<T extends TaskDetailReadFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txt_task_name, "field 'mTxtTaskname'");
    target.mTxtTaskname = finder.castView(view, R.id.txt_task_name, "field 'mTxtTaskname'");
    view = finder.findRequiredView(source, R.id.txt_commit, "field 'mTxtCommit' and method 'commitClick'");
    target.mTxtCommit = finder.castView(view, R.id.txt_commit, "field 'mTxtCommit'");
    // DebouncingOnClickListener ignores a click that comes right after one it has just handled, so
    // a quick double tap runs commitClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.commitClick();
      }
    });
    view = finder.findRequiredView(source, R.id.txt_commit_count, "field 'mTxtCommitCount'");
    target.mTxtCommitCount = finder.castView(view, R.id.txt_commit_count, "field 'mTxtCommitCount'");
    view = finder.findRequiredView(source, R.id.txt_read_content, "field 'mTxtReadContent'");
    target.mTxtReadContent = finder.castView(view, R.id.txt_read_content, "field 'mTxtReadContent'");
  }

  @Override
  public void unbind(T target) {
    target.mTxtTaskname = null;
    target.mTxtCommit = null;
    target.mTxtCommitCount = null;
    target.mTxtReadContent = null;
  }
}
