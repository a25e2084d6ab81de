/*
 * Connects TaskFragment's annotated fields and click handlers to views in an inflated layout. bind
 * looks up four views by id through the given Finder, casts each into its field, and hooks the
 * avatar and create-task images to the fragment's click methods. unbind nulls the same four fields
 * so the fragment no longer holds the views.
 */
package cn.j0.task.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.j0.task.R;

public class TaskFragment$$ViewBinder<T extends TaskFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws an exception carrying this description when the id is absent, so
        // every view listed here must exist in the layout passed as source.
        view = finder.findRequiredView(source, R.id.img_avatar, "field 'mImgAvatar' and method 'imgAvatarClick'");
        target.mImgAvatar = finder.castView(view, R.id.img_avatar, "field 'mImgAvatar'");
        // DebouncingOnClickListener filters out clicks that arrive in quick succession, so one tap
        // leads to one doClick call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.imgAvatarClick();
            }
        });

        view = finder.findRequiredView(source, R.id.img_create_new_task, "field 'mImgCreateNewTask' and method 'createNewTask'");
        target.mImgCreateNewTask = finder.castView(view, R.id.img_create_new_task, "field 'mImgCreateNewTask'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.createNewTask();
            }
        });

        view = finder.findRequiredView(source, R.id.comm_swipe_layout, "field 'mSwipeRefreshLayout'");
        target.mSwipeRefreshLayout = finder.castView(view, R.id.comm_swipe_layout, "field 'mSwipeRefreshLayout'");

        view = finder.findRequiredView(source, R.id.comm_recycler_view, "field 'mRecyclerView'");
        target.mRecyclerView = finder.castView(view, R.id.comm_recycler_view, "field 'mRecyclerView'");
    }

    @Override
    public void unbind(T target) {
        target.mImgAvatar = null;
        target.mImgCreateNewTask = null;
        target.mSwipeRefreshLayout = null;
        target.mRecyclerView = null;
    }
}
