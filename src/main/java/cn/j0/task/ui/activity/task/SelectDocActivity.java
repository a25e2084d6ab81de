/*
 * Shows a web page listing documents for the signed-in user in a WebView and hands the chosen
 * items back to the rest of the app. postOnCreate turns on JavaScript, exposes this activity to
 * the page as "android" and loads the page with the user's uuid in the URL. The toolbar's done
 * item asks the page for its selection, which comes back as a JSON array string in onData. A
 * non-empty array closes the screen and fires "SelectOnlineDocSuccess" with it, while the back key
 * closes with a zoom-out animation and fires "SelectOnlineDocGoBack".
 */
package cn.j0.task.ui.activity.task;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import cn.j0.task.BaseApplication;
import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.dao.bean.User;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.utils.AppLog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.rey.material.widget.ProgressView;

@ContentView(R.layout.activity_select_doc)
public class SelectDocActivity extends BaseActivity {
    @ViewInject(R.id.rootLayout)
    private RelativeLayout rootLayout;
    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(R.id.webView)
    private WebView webView;
    @ViewInject(R.id.progress_pv_circular)
    private ProgressView progressView;

    /**
     * Session user taken in preOnCreate; postOnCreate puts its uuid into the page URL, so a
     * session without a user makes getUuid() throw there.
     */
    private User user;

    @Override
    protected void preOnCreate() {
        user = Session.getInstance().getCurrentUser();
    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        setAppSupportActionBar(toolbar, R.string.select_attchment);

        WebSettings settings = webView.getSettings();
        // JavaScript is needed both by the page and by doOk, whose javascript: URL calls the
        // page's getSelectedItem().
        settings.setJavaScriptEnabled(true);
        settings.setSaveFormData(false);
        // The network is always used for this page instead of a stored copy, so each opening shows
        // the current list.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAppCacheEnabled(false);
        settings.setAppCacheEnabled(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);

        // Page script reaches this activity as window.android, and only methods marked
        // @JavascriptInterface, here onData, can be called that way.
        webView.addJavascriptInterface(this, "android");
        webView.setWebViewClient(new WebViewDelegate());
        // rand defeats any caching of the page
        String url = "http://taskhost.example/app/task/attachdoc/index.html?uuid=" + user.getUuid() + "&rand="
                + System.currentTimeMillis();
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The WebView is taken out of rootLayout and emptied before destroy(), so the destroyed
        // view is no longer part of the window.
        rootLayout.removeView(webView);
        webView.removeAllViews();
        webView.destroy();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_one_icon, menu);
        // getItem(0) needs menu_one_icon to hold at least one item; that item becomes the done
        // button handled as action_menu.
        menu.getItem(0).setIcon(R.drawable.ic_done);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_menu:
                doOk();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back is always consumed, so the page's own history is never walked back; goBack closes
        // the screen and reports the cancel instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    private class WebViewDelegate extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressView.start();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            webView.setVisibility(View.VISIBLE);
            progressView.stop();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            showToastText(R.string.load_failed);
            progressView.stop();
        }
    }

    @JavascriptInterface
    public void onData(String data) {
        AppLog.d("onData: %s", data);
        // Page script calls this on a WebView background thread. A null parse result gives a
        // parse-error toast, and "[]" gives the selection hint and leaves the screen open.
        final JSONArray jsonArray = JSON.parseArray(data);
        if (jsonArray == null) {
            showToastText(R.string.parse_date_error);
            return;
        }

        if (jsonArray.isEmpty()) {
            showToastText(R.string.select_attchment_error_hiht);
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The screen closes first, and then the parsed array goes out under
                // "SelectOnlineDocSuccess" through getKvo().fire.
                backtoActivity();
                BaseApplication.getInstance().getKvo().fire("SelectOnlineDocSuccess", jsonArray);
            }
        });
    }

    private void doOk() {
        String cmd = "javascript:android.onData(getSelectedItem());";
        // Loading this URL only runs the page function; the selection arrives later in onData, not
        // as a result of this call.
        webView.loadUrl(cmd);
    }

    private void goBack() {
        backtoActivity(R.anim.zoomout_center, R.anim.zoomout_bottom);
        BaseApplication.getInstance().getKvo().fire("SelectOnlineDocGoBack");
    }
}
