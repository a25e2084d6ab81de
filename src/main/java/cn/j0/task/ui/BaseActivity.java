/*
 * Serves as the shared base for the app's screens. onCreate measures the screen and runs the
 * subclass hooks around layout, view and event injection, which is driven by annotations read
 * through reflection. It then registers the activity in the application's activity list until
 * onDestroy. The application's appActive flag links onResume and onStop: the first resume after
 * the app has gone to the background fires the foreground event, clears the notification and, for
 * teacher users, reloads reminder schedules from the server. The class also wraps navigation with
 * paired slide animations, result delivery, toasts and a reused loading dialog, and forwards
 * lifecycle and touch events to the analytics SDKs outside debug builds.
 */
package cn.j0.task.ui;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;
import android.widget.Toast;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.DynamicHandler;
import cn.j0.task.annotation.EventBase;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.User;
import cn.j0.task.dao.bean.m.Schedule;
import cn.j0.task.session.Session;
import cn.j0.task.ui.widgets.common.PagerSlidingTabStrip;
import cn.j0.task.ui.widgets.dialog.LoadingDialog.SpotsDialog;
import cn.j0.task.utils.AlarmUtil;
import cn.j0.task.utils.AppLog;
import cn.j0.task.utils.CommonUtil;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.bugtags.library.Bugtags;
import com.tendcloud.tenddata.TCAgent;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

/**
 * Activity 基类
 * 1. 注入布局、控件、事件
 * 2. 显示 Toast
 * 3. 统计集成
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Runs before super.onCreate and before any layout is set, so it can only rely on screenWidth
     * and screenHeight.
     */
    protected abstract void preOnCreate();

    protected abstract void postOnCreate(Bundle savedInstanceState);

    /**
     * 屏幕的宽度和高度，单位 px
     */
    protected int screenWidth, screenHeight;
    /**
     * 提醒是否设置成功
     */
    private boolean isSetAlarmsSuccess;

    /**
     * Created lazily by showLoadingDialog and reused afterwards, so repeated calls never stack a
     * second dialog.
     */
    private SpotsDialog spotsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Measured before preOnCreate so the subclass hook can already read the sizes.
        screenWidth = cn.j0.task.utils.CommonUtil.getScreenWidth(this);
        screenHeight = cn.j0.task.utils.CommonUtil.getScreenHeight(this);
        preOnCreate();
        super.onCreate(savedInstanceState);
        AppLog.d("onCreate, activity = %s", this);

        // The order matters: views can only be found once the layout is set, and event listeners
        // are bound to those views. Moving postOnCreate earlier would leave injected fields null.
        injectContentView();
        injectViews();
        injectEvents();
        postOnCreate(savedInstanceState);

        // Removed again in onDestroy, so the list holds only activities that have not been
        // destroyed.
        BaseApplication.getInstance().getActivities().add(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.d("onResume, activity = %s", this);
        // Analytics and bug tracking run only when isDebug is false; the same check guards onPause
        // and dispatchTouchEvent.
        if (!BaseApplication.getInstance().isDebug()) {
            Bugtags.onResume(this);
            TCAgent.onResume(this);
        }

        BaseApplication.getInstance().setCurrentActivity(this);
        // appActive is cleared in onStop once the app leaves the foreground, so this block runs on
        // the first resume after returning, not on each screen change.
        if (!BaseApplication.getInstance().isAppActive()) {
            BaseApplication.getInstance().getKvo().fire("DidEnterForeground");
            removeNotification();
            setAlarms();
            BaseApplication.getInstance().setAppActive(true);
        }
    }

    /**
     * 设置通知
     */
    protected void setAlarms() {
        // Reset on every call and set only when the server answers with status 200.
        isSetAlarmsSuccess = false;
        User user = Session.getInstance().getCurrentUser();
        if (user != null) {
            if (user.isTeacher()) {
                // Only teacher accounts load reminders; with no user or a non-teacher user nothing
                // is requested.
                GroupApi.getInstance().getRemindSchedule(user.getUuid(), new FastJsonCallback(this) {
                    @Override
                    public void success(JSONObject response) {
                        if (response.getInteger("status").intValue() == 200) {
                            isSetAlarmsSuccess = true;
                            List<Schedule> list = Schedule.getSchedules(response.getJSONArray("schedules"));
                            if (list != null && !list.isEmpty()) {
                                // Every schedule is passed to setReminder first with the flag
                                // false; the second loop then passes all of them again with the
                                // flag true.
                                for (Schedule s : list) {
                                    AlarmUtil.getInstance(BaseActivity.this);
                                    AlarmUtil.setReminder(BaseActivity.this, s, false, "cn.j0.task.alarm.action");
                                }
                                for (Schedule s : list) {
                                    AlarmUtil.getInstance(BaseActivity.this);
                                    AlarmUtil.setReminder(BaseActivity.this, s, true, "cn.j0.task.alarm.action");
                                }
                                // The application keeps the list only when it is non-empty, so an
                                // empty response leaves any earlier list in place.
                                BaseApplication.getInstance().setScheduleList(list);
                            }
                            if (!isSetAlarmsSuccess) {
                                setAlarms();
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLog.d("onPause, activity = %s", this);
        if (!BaseApplication.getInstance().isDebug()) {
            Bugtags.onPause(this);
            TCAgent.onPause(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppLog.d("onStop, activity = %s", this);
        // Marks the app inactive so the next onResume runs the foreground path again.
        if (!BaseApplication.getInstance().isAppOnForeground()) {
            BaseApplication.getInstance().setAppActive(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.d("onDestroy, activity = %s", this);
        BaseApplication.getInstance().getActivities().remove(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!BaseApplication.getInstance().isDebug()) {
            Bugtags.onDispatchTouchEvent(this, event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void finish() {
        super.finish();
        AppLog.d("finish, activity = %s", this);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow finishes this screen with the backward slide animation
            // instead of the default navigation.
            case android.R.id.home:
                backtoActivity();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void back() {
        backtoActivity();
    }

    protected void setAppSupportActionBar(Toolbar toolbar, @StringRes int titleResId) {
        setAppSupportActionBar(toolbar, getString(titleResId));
    }

    protected void setAppSupportActionBar(Toolbar toolbar, String title) {
        // getSupportActionBar is non-null only after setSupportActionBar, so these two calls must
        // keep this order.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title);
    }

    protected void setOverflowShowingAlways() {
        // Forces the private ViewConfiguration flag to false so the framework treats the device as
        // having no hardware menu key and shows the overflow button. Any reflection failure is
        // printed and ignored.
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            menuKeyField.setAccessible(true);
            menuKeyField.setBoolean(config, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置 tabs 的属性
     */
    public void setTabsValue(PagerSlidingTabStrip tabStrip) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        tabStrip.setAllCaps(false);
        tabStrip.setShouldExpand(false);
        tabStrip.setDividerColor(Color.TRANSPARENT);
        // Sizes are converted from dp/sp to pixels and truncated by the cast; at density 2.0 the
        // underline is 2 px, the indicator 4 px and 14 sp text about 28 px.
        tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
        tabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, dm));
        tabStrip.setTextColor(Color.parseColor("#FFDFDFDF"));
        tabStrip.setIndicatorColor(Color.WHITE);
        tabStrip.setSelectedTextColor(Color.WHITE);
        tabStrip.setTabBackground(0);
    }

    public void gotoActivity(Class<? extends Activity> activityClass) {
        Intent intent = new Intent(this, activityClass);
        startActivity(intent);
        // overridePendingTransition must follow startActivity to apply; forward navigation slides
        // in from the right and out to the left.
        overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_to_left);
    }

    public void gotoActivity(Class<? extends Activity> activityClass, int startAnim, int endAnim, Bundle bundle) {
        Intent intent = new Intent(this, activityClass);
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(startAnim, endAnim);
    }

    public void gotoActivity(Class<? extends Activity> activityClass, int startAnim, int endAnim) {
        Intent intent = new Intent(this, activityClass);
        startActivity(intent);
        overridePendingTransition(startAnim, endAnim);
    }

    public void gotoActivity(Class<? extends Activity> activityClass, Bundle bundle) {
        Intent intent = new Intent(this, activityClass);
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_to_left);
    }

    public void gotoActivityForResult(Class<? extends Activity> activityClass, int requestCode, Bundle bundle) {
        Intent intent = new Intent(this, activityClass);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_to_left);
    }

    public void gotoActivityForResult(Class<? extends Activity> activityClass, int startAnim, int endAnim, int requestCode, Bundle bundle) {
        Intent intent = new Intent(this, activityClass);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(startAnim, endAnim);
    }

    public void gotoActivityForResult(Class<? extends Activity> activityClass, int startAnim, int endAnim, int requestCode) {
        Intent intent = new Intent(this, activityClass);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(startAnim, endAnim);
    }

    public void gotoActivityForResult(Class<? extends Activity> activityClass, int requestCode) {
        Intent intent = new Intent(this, activityClass);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_to_left);
    }

    public void backtoActivity(Class<? extends Activity> activityClass, int resultCode, Bundle bundle) {
        // The target class only addresses the result Intent; the screen is still finished and
        // control returns to whichever activity started it.
        Intent intent = new Intent(this, activityClass);
        intent.putExtras(bundle);
        setResult(resultCode, intent);
        finish();
        // Backward moves use the mirror of the forward animation: the enter comes from the left
        // and the exit goes to the right.
        overridePendingTransition(R.anim.activity_enter_from_left, R.anim.activity_exit_to_right);
    }

    public void backtoActivity(Class<? extends Activity> activityClass, int resultCode, int startAnim, int endAnim, Bundle bundle) {
        Intent intent = new Intent(this, activityClass);
        intent.putExtras(bundle);
        setResult(resultCode, intent);
        finish();
        overridePendingTransition(startAnim, endAnim);
    }

    public void backtoActivity(int resultCode, int startAnim, int endAnim, Bundle bundle) {
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(resultCode, intent);
        finish();
        overridePendingTransition(startAnim, endAnim);
    }

    public void backtoActivity(int resultCode, Bundle bundle) {
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(resultCode, intent);
        finish();
        overridePendingTransition(R.anim.activity_enter_from_left, R.anim.activity_exit_to_right);
    }

    public void backtoActivity(int resultCode) {
        setResult(resultCode);
        finish();
        overridePendingTransition(R.anim.activity_enter_from_left, R.anim.activity_exit_to_right);
    }

    public void backtoActivity() {
        finish();
        overridePendingTransition(R.anim.activity_enter_from_left, R.anim.activity_exit_to_right);
    }

    public void backtoActivity(int startAnim, int endAnim) {
        finish();
        overridePendingTransition(startAnim, endAnim);
    }

    public void backtoActivity(int resultCode, int startAnim, int endAnim) {
        setResult(resultCode);
        finish();
        overridePendingTransition(startAnim, endAnim);
    }

    /**
     * 关闭通知
     */
    public void removeNotification() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notification posted under the id R.string.app_name.
        nm.cancel(R.string.app_name);
    }

    public void showNotificationInApp() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
        // The notification carries only the app icon and DEFAULT_ALL sound, vibration and lights,
        // and it is posted under id 0, so a later call replaces it.
        Notification mNotification = builder.setSmallIcon(getApplicationInfo().icon).build();

        mNotification.defaults = Notification.DEFAULT_ALL;
        nm.notify(0, mNotification);
    }

    /**
     * Only writes the event to the debug log; nothing is sent to the analytics SDKs.
     */
    public void logEvent(String eventCode, String eventName) {

        AppLog.d("eventCode:%s, eventName:%s", eventCode, eventName);
    }

    // IOC 注入
    public void injectContentView() {
        try {
            Class<?> clazz = this.getClass();
            // Reads @ContentView on the concrete subclass; without it no layout is set here and
            // the subclass must call setContentView itself.
            ContentView inject = clazz.getAnnotation(ContentView.class);
            if (inject != null) {
                int contentViewLayoutId = inject.value();
                setContentView(contentViewLayoutId);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public void injectViews() {
        try {
            Class<?> clazz = this.getClass();
            // getDeclaredFields covers only fields declared in the concrete subclass, not those of
            // its superclasses.
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                try {
                    if (field.isAnnotationPresent(ViewInject.class)) {
                        ViewInject inject = field.getAnnotation(ViewInject.class);
                        int id = inject.value();
                        field.setAccessible(true);
                        // A field that already holds a view is left untouched.
                        if (field.get(this) == null) {
                            // An id of 0 means the id is looked up by the field's name, so a field
                            // txtTitle binds to R.id.txtTitle. If no such id exists, findViewById
                            // gets 0 and the field stays null.
                            if (id == 0)
                                id = getResources().getIdentifier(field.getName(), "id", getPackageName());
                            field.set(this, findViewById(id));
                        }
                    }
                } catch (Exception e) {
                    // A failure is logged per field, so the remaining fields are still injected.
                    AppLog.e("injectViews failed. field = %s", e, field);
                }
            }
        } catch (IllegalArgumentException e) {
            AppLog.e("injectViews failed.", e);
        }
    }

    private void injectEvents() {

        Class<?> clazz = this.getClass();
        // getMethods returns only public methods, inherited ones included, so handlers must be
        // public to be bound.
        Method[] methods = clazz.getMethods();
        for (Method method : methods) {
            Annotation[] annotations = method.getAnnotations();
            for (Annotation annotation : annotations) {
                Class<? extends Annotation> annotationType = annotation.annotationType();
                // Only annotations that are themselves marked with @EventBase count. That
                // meta-annotation names the setter, the listener interface and the callback, for
                // example setOnClickListener, View.OnClickListener and onClick.
                EventBase eventBaseAnnotation = annotationType.getAnnotation(EventBase.class);
                if (eventBaseAnnotation != null) {
                    String listenerSetter = eventBaseAnnotation.listenerSetter();
                    Class<?> listenerType = eventBaseAnnotation.listenerType();
                    String methodName = eventBaseAnnotation.methodName();

                    try {
                        Method aMethod = annotationType.getDeclaredMethod("value");
                        // Each event annotation must declare an int[] value() holding the view
                        // ids.
                        int[] viewIds = (int[]) (int[]) aMethod.invoke(annotation);
                        DynamicHandler handler = new DynamicHandler(this);
                        handler.addMethod(methodName, method);

                        // A single proxy per annotation forwards the named callback to the
                        // annotated method through DynamicHandler, and it is shared by all the
                        // listed views.
                        Object listener = Proxy.newProxyInstance(listenerType.getClassLoader(), new Class<?>[]{listenerType}, handler);
                        for (int viewId : viewIds) {
                            try {
                                View view = findViewById(viewId);
                                // The setter is looked up on the view's runtime class by name and
                                // listener type; a missing view throws here.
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


    public void showMessage(String title, String message, String btnTitle) {
        new MaterialDialog.Builder(this).title(title).content(message).positiveText(btnTitle).show();
    }

    public void showMessage(String message, String btnTitle) {
        showMessage("系统提示", message, btnTitle);
    }

    public void showToastText(String message, int length) {
        // Uses the application context, so the toast does not keep this activity alive.
        Toast.makeText(this.getApplicationContext(), message, length).show();
    }

    public void showToastText(String message) {
        showToastText(message, Toast.LENGTH_SHORT);
    }

    /**
     * A call with a String and an int picks the (message, length) overload, not this varargs one.
     */
    public void showToastText(String format, Object... args) {
        showToastText(String.format(format, args), Toast.LENGTH_SHORT);
    }

    public void showToastText(@StringRes int resId) {
        showToastText(getString(resId), Toast.LENGTH_SHORT);
    }

    public void showToastText(@StringRes int resId, Object... args) {
        showToastText(String.format(getString(resId), args), Toast.LENGTH_SHORT);
    }

    public void showTopHintTost(String msg) {
        View toastRoot = LayoutInflater.from(this).inflate(R.layout.toast_top, null);
        Toast toast = new Toast(this);
        toast.setView(toastRoot);
        // The custom toast sits 10 dp below the top edge, converted to pixels for this screen.
        int marginTop = CommonUtil.dip2px(this, 10);
        toast.setGravity(Gravity.TOP, 0, marginTop);
        TextView tv = (TextView) toastRoot.findViewById(R.id.txtMessage);
        tv.setText(msg);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public void showTopHintTost(int resId) {
        View toastRoot = LayoutInflater.from(this).inflate(R.layout.toast_top, null);
        Toast toast = new Toast(this);
        toast.setView(toastRoot);
        int marginTop = CommonUtil.dip2px(this, 10);
        toast.setGravity(Gravity.TOP, 0, marginTop);
        TextView tv = (TextView) toastRoot.findViewById(R.id.txtMessage);
        tv.setText(resId);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public void showHintTost(String msg) {
        View toastRoot = LayoutInflater.from(this).inflate(R.layout.toast_top, null);
        Toast toast = new Toast(this);
        toast.setView(toastRoot);
        // This variant sits lower, 70 dp from the top, using the same toast_top layout.
        int marginTop = CommonUtil.dip2px(this, 70);
        toast.setGravity(Gravity.TOP, 0, marginTop);
        TextView tv = (TextView) toastRoot.findViewById(R.id.txtMessage);
        tv.setText(msg);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public void showHintTost(int resId) {
        View toastRoot = LayoutInflater.from(this).inflate(R.layout.toast_top, null);
        Toast toast = new Toast(this);
        toast.setView(toastRoot);
        int marginTop = CommonUtil.dip2px(this, 70);
        toast.setGravity(Gravity.TOP, 0, marginTop);
        TextView tv = (TextView) toastRoot.findViewById(R.id.txtMessage);
        tv.setText(resId);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public void showErrorHintTost(String msg) {
        View toastRoot = LayoutInflater.from(this).inflate(R.layout.toast_error, null);
        Toast toast = new Toast(this);
        toast.setView(toastRoot);
        // Error toasts use their own layout and are centred on the screen.
        toast.setGravity(Gravity.CENTER, 0, 0);
        TextView tv = (TextView) toastRoot.findViewById(R.id.txtMessage);
        tv.setText(msg);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public void showErrorHintTost(int resId) {
        View toastRoot = LayoutInflater.from(this).inflate(R.layout.toast_error, null);
        Toast toast = new Toast(this);
        toast.setView(toastRoot);
        toast.setGravity(Gravity.CENTER, 0, 0);
        TextView tv = (TextView) toastRoot.findViewById(R.id.txtMessage);
        tv.setText(resId);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public void sleep(long time) {
        try {
            // Blocks the calling thread; on the UI thread it freezes the screen for the whole
            // time. An interrupt is printed and swallowed.
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void showLoadingDialog() {
        if (spotsDialog == null) {
            spotsDialog = new SpotsDialog(this);
        }
        if (!spotsDialog.isShowing()) {
            spotsDialog.show();
        }
    }

    public void closeLoadingDialog() {
        // Does nothing if the dialog was never created or is already hidden.
        if (spotsDialog != null && spotsDialog.isShowing()) {
            spotsDialog.dismiss();
        }
    }

}
