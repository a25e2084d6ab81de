/*
 * Shows the HTML string passed as the "data" extra in a web view under a titled toolbar; the extra
 * is read in preOnCreate and loaded in postOnCreate.
 */
package cn.j0.task.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.ui.BaseActivity;

/**
 * 显示一段 HTML（extra "data"），如 HTML 题干
 */
@ContentView(R.layout.activity_common_webview)
public class CommonWebViewActivity extends BaseActivity {

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(R.id.webView)
    private WebView webView;

    private String data;

    @Override
    protected void preOnCreate() {
        // Read before the views are set up; it stays null when the extra is absent.
        data = getIntent().getStringExtra("data");
    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        setAppSupportActionBar(toolbar, R.string.common_webview_title);
        // Loads the stem HTML as given. A missing extra shows an empty page.
        webView.loadDataWithBaseURL(null, data == null ? "" : data, "text/html", "UTF-8", null);
    }
}
