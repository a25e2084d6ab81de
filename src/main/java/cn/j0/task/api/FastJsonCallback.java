/*
 * Default callback that keeps an Activity and shows a short toast with the error message; success
 * and complete do nothing unless overridden.
 */
package cn.j0.task.api;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;

/**请求FastJson格式响应字符串时使用**/
public class FastJsonCallback implements BaseApi.Callback<JSONObject> {

    private Activity context;

    public FastJsonCallback(Activity context) {
        this.context = context;
    }

    @Override
    public Activity getActivity() {
        return context;
    }

    @Override
    public void success(JSONObject jsonObject) {

    }

    @Override
    public void error(Throwable t) {
        // If either the throwable or the activity is null, no toast is shown.
        if (t != null && context != null) {
            Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void complete() {

    }
}
