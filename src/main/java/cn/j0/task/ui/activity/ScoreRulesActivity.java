/*
 * Shows a web page whose address arrives in the "url" intent extra, such as the score rules opened
 * from PointHistoryActivity. The WebView runs JavaScript, keeps no cache or form data, and hides
 * zoom controls. A private WebViewClient drives the ProgressView: it starts on each page start and
 * stops on finish or error. On destroy the WebView is torn down.
 */
package cn.j0.task.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.j0.task.R;
import cn.j0.task.annotation.ContentView;
import cn.j0.task.annotation.ViewInject;
import cn.j0.task.ui.BaseActivity;

import com.rey.material.widget.ProgressView;

/**
 * Description: 积分规则WebView。包括加载进度的ProgressView。
 */
@ContentView(R.layout.activity_score_rules)
public class ScoreRulesActivity extends BaseActivity {

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(R.id.progress_pv_circular)
    private ProgressView progressView;
    @ViewInject(R.id.webView)
    private WebView webView;

    @Override
    protected void preOnCreate() {

    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        setAppSupportActionBar(toolbar, getString(R.string.score_rule_text));
        WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled because the loaded page may depend on it.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(false);
        // Together with the app cache being off, every open fetches the page fresh from the
        // network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 设置webview不缓存
        webSettings.setAppCacheEnabled(false); // 不使用缓存
        webSettings.setBuiltInZoomControls(false); // 关闭缩放
        webSettings.setDisplayZoomControls(false); //关闭控制缩放，一些手机不需要
        // Makes the WebView honour the page's viewport meta tag instead of laying out at screen
        // width.
        webSettings.setUseWideViewPort(true);  //关键点
        webView.setWebViewClient(new WebViewDelegate());
        String url = getIntent().getStringExtra("url");
        // The address comes only from the intent; PointHistoryActivity puts it under "url".
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        // The base class is notified first, then the WebView's child views are removed and the
        // WebView is destroyed.
        super.onDestroy();
        try {
            webView.removeAllViews();
            webView.destroy();
        } catch (Throwable e) {
            throw e;
        }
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
            // The WebView is set visible only once a page has finished, so the spinner runs
            // without showing the page while it is still loading.
            webView.setVisibility(View.VISIBLE);
            progressView.stop();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // A load error shows a toast and stops the spinner but does not make the WebView
            // visible.
            showToastText(R.string.load_failed);
            progressView.stop();
        }
    }
}
