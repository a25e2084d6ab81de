/*
 * Binds the ClearEditText with id edt_modify_nickname to the fragment's mModifyNickname field,
 * failing through ButterKnife if that view is absent, and clears the field again on unbind.
 */
package cn.j0.task.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cn.j0.task.R;
import cn.j0.task.ui.widgets.common.ClearEditText;

public class ModifyNicknameFragment$$ViewBinder<T extends ModifyNicknameFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edt_modify_nickname, "field 'mModifyNickname'");
    target.mModifyNickname = finder.castView(view, R.id.edt_modify_nickname, "field 'mModifyNickname'");
  }

  @Override public void unbind(T target) {
    target.mModifyNickname = null;
  }
}
