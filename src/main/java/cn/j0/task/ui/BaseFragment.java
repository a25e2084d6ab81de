/*
 * Base for fragments whose layout, view fields and listeners are set up by reflection from
 * annotations on the subclass, with helpers for toasts, one loading dialog and animated activity
 * starts. onCreateView inflates and injects only while no root view is kept. On later creations it
 * returns the kept root after detaching it, so injected fields and bound listeners stay tied to
 * that one view. The helpers call getActivity(), so the fragment must be attached.
 */
package cn.j0.task.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Toast;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.DynamicHandler;
import cn.j0.task.annotation.EventBase;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.ui.widgets.dialog.LoadingDialog.SpotsDialog;
import cn.j0.task.utils.AppLog;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Fragment 基类
 * 1. 注入布局、控件、事件（与 BaseActivity 相同）
 * 2. 显示 Toast、加载对话框
 * 3. 页面跳转
 */
public abstract class BaseFragment extends Fragment {

    /**
     * 布局只创建一次；视图被销毁后再次创建时复用同一个根视图，注入的控件和已设置的适配器保持有效
     */
    private View rootView;

    /**
     * Created by the first showLoadingDialog with the activity of that moment, then kept for later
     * calls.
     */
    private SpotsDialog spotsDialog;

    /**
     * 第一次创建视图时调用，注入已完成
     */
    protected abstract void initViewOnce(View view);

    /**
     * 每次创建视图时调用（包括第一次，在 initViewOnce 之后）
     */
    protected abstract void initViewAlways(View view);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.d("onCreateView, fragment = %s", this);
        // This branch is taken on the first creation, and on every creation of a fragment without
        // @ContentView, because rootView then stays null.
        if (rootView == null) {
            // Order matters, as in BaseActivity: layout first, then views, then listeners.
            rootView = injectContentView(inflater, container);
            if (rootView != null) {
                injectViews(rootView);
                injectEvents(rootView);
            }
            // Runs even when rootView is null, so a subclass without @ContentView receives null
            // here.
            initViewOnce(rootView);
        } else {
            // The reused view may still hang on the container of the previous creation.
            ViewParent parent = rootView.getParent();
            // Adding a view that still has a parent throws IllegalStateException, so it is
            // detached before the framework adds it to the new container.
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }
        initViewAlways(rootView);
        return rootView;
    }

    // IOC 注入
    private View injectContentView(LayoutInflater inflater, ViewGroup container) {
        // Without @ContentView the fragment has no view, like a Fragment that does not override
        // onCreateView.
        ContentView inject = this.getClass().getAnnotation(ContentView.class);
        if (inject != null) {
            // attachToRoot is false because the container only supplies layout parameters; the
            // fragment framework adds the view itself.
            return inflater.inflate(inject.value(), container, false);
        }
        return null;
    }

    private void injectViews(View root) {
        // Only fields declared on the concrete class are scanned, as in BaseActivity.
        Field[] fields = this.getClass().getDeclaredFields();
        for (Field field : fields) {
            try {
                if (field.isAnnotationPresent(ViewInject.class)) {
                    ViewInject inject = field.getAnnotation(ViewInject.class);
                    int id = inject.value();
                    field.setAccessible(true);
                    if (field.get(this) == null) {
                        // An id of 0 means the id is looked up by the field's name in the app
                        // package: a field named titleView uses the id resource titleView, and
                        // getIdentifier gives 0 when no such id exists.
                        if (id == 0)
                            id = getResources().getIdentifier(field.getName(), "id", getActivity().getPackageName());
                        // findViewById gives null for an id that is not in this layout, which
                        // leaves the field null. A view of the wrong type makes set throw, which
                        // is logged below.
                        field.set(this, root.findViewById(id));
                    }
                }
            } catch (Exception e) {
                // A failing field is logged and the remaining fields are still injected.
                AppLog.e("injectViews failed. field = %s", e, field);
            }
        }
    }

    private void injectEvents(View root) {
        // Public methods only, inherited ones included; handlers must be public to be bound.
        Method[] methods = this.getClass().getMethods();
        for (Method method : methods) {
            Annotation[] annotations = method.getAnnotations();
            for (Annotation annotation : annotations) {
                Class<? extends Annotation> annotationType = annotation.annotationType();
                // Only annotations whose own type carries @EventBase are event bindings; EventBase
                // names the setter, the listener interface and the callback method.
                EventBase eventBaseAnnotation = annotationType.getAnnotation(EventBase.class);
                if (eventBaseAnnotation != null) {
                    String listenerSetter = eventBaseAnnotation.listenerSetter();
                    Class<?> listenerType = eventBaseAnnotation.listenerType();
                    String methodName = eventBaseAnnotation.methodName();

                    try {
                        // Each binding annotation must declare an int[] value() of view ids;
                        // otherwise the exception is printed and this annotation is skipped.
                        Method aMethod = annotationType.getDeclaredMethod("value");
                        int[] viewIds = (int[]) aMethod.invoke(annotation);
                        DynamicHandler handler = new DynamicHandler(this);
                        // The proxy sends its calls to this handler, which has been given the
                        // callback name and the annotated method of this fragment.
                        handler.addMethod(methodName, method);

                        // One proxy is shared by all views listed on this method.
                        Object listener = Proxy.newProxyInstance(listenerType.getClassLoader(), new Class<?>[]{listenerType}, handler);
                        for (int viewId : viewIds) {
                            try {
                                View view = root.findViewById(viewId);
                                // The setter is looked up by name among the view's public methods,
                                // with the listener interface as its exact parameter type. A view
                                // that is not found gives a NullPointerException, which is logged
                                // like any other failure.
                                Method setEventListenerMethod = view.getClass().getMethod(listenerSetter, listenerType);
                                setEventListenerMethod.invoke(view, listener);
                            } catch (Exception e) {
                                // A failing view is logged and the remaining views still get the listener.
                                AppLog.e("injectEvents failed. viewId = %s", e, viewId);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void showToastText(final String message) {
        // Uses the application context, so the toast does not hold a reference to the activity.
        final Context context = getActivity().getApplicationContext();
        // Looper.myLooper() is null on a thread without a looper, so such threads also take the
        // posting branch.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            // A download's worker thread: the toast is shown on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public void showToastText(@StringRes int resId) {
        showToastText(getString(resId));
    }

    public void showLoadingDialog() {
        // Created once and reused; repeated calls do not stack dialogs.
        if (spotsDialog == null) {
            spotsDialog = new SpotsDialog(getActivity());
        }
        if (!spotsDialog.isShowing()) {
            spotsDialog.show();
        }
    }

    public void closeLoadingDialog() {
        // Does nothing when the dialog was never created or is already hidden.
        if (spotsDialog != null && spotsDialog.isShowing()) {
            spotsDialog.dismiss();
        }
    }

    public void gotoActivity(Class<? extends Activity> activityClass) {
        Intent intent = new Intent(getActivity(), activityClass);
        startActivity(intent);
        // overridePendingTransition must follow startActivity to apply to this launch: the new
        // activity enters from the right and the current one leaves to the left.
        getActivity().overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_to_left);
    }

    public void gotoActivity(Class<? extends Activity> activityClass, Bundle bundle) {
        Intent intent = new Intent(getActivity(), activityClass);
        intent.putExtras(bundle);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_to_left);
    }

    public void gotoActivity(Class<? extends Activity> activityClass, int startAnim, int endAnim) {
        Intent intent = new Intent(getActivity(), activityClass);
        startActivity(intent);
        // startAnim is the new activity's enter animation and endAnim the current activity's exit
        // animation, both given as resource ids.
        getActivity().overridePendingTransition(startAnim, endAnim);
    }

    public void gotoActivity(Class<? extends Activity> activityClass, int startAnim, int endAnim, Bundle bundle) {
        Intent intent = new Intent(getActivity(), activityClass);
        intent.putExtras(bundle);
        startActivity(intent);
        getActivity().overridePendingTransition(startAnim, endAnim);
    }

    /**
     * Started from the fragment, so the result reaches this fragment's onActivityResult.
     */
    public void gotoActivityForResult(Class<? extends Activity> activityClass, int requestCode) {
        Intent intent = new Intent(getActivity(), activityClass);
        startActivityForResult(intent, requestCode);
        getActivity().overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_to_left);
    }

    public void gotoActivityForResult(Class<? extends Activity> activityClass, int requestCode, Bundle bundle) {
        Intent intent = new Intent(getActivity(), activityClass);
        intent.putExtras(bundle);
        // As in the method above, the request goes through the fragment, so the result comes back
        // to this fragment with requestCode.
        startActivityForResult(intent, requestCode);
        getActivity().overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_to_left);
    }
}
