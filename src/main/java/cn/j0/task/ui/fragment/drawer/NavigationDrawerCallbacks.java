/*
 * Callback a navigation drawer calls with the index of the selected menu position.
 */
package cn.j0.task.ui.fragment.drawer;

public interface NavigationDrawerCallbacks {

    /**
     * 当菜单被挑动时回调该方法
     *
     * @param position
     */
    void onNavigationDrawerItemSelected(int position);

}
