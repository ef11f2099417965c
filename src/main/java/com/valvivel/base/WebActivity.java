/*
 * Sets up the toolbar with a back arrow and no title of its own, then runs initView, initEvent and
 * initData in that order. The WebView is found and configured, its clients keep navigation inside
 * it and copy page titles into the toolbar text, and the URL extra is loaded or the screen closes.
 * The arrow and the back key follow one rule: step back in the WebView's history while it has any.
 */
package com.valvivel.base;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valvivel.R;
import com.valvivel.util.StringUtil;

/**
 * Shows the "url" extra in a WebView. Back goes to the previous page, then closes the screen;
 * the title comes from the page.
 */
public class WebActivity extends BaseActivity {

    private WebView webView;
    private TextView titleTxv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The page title goes into id_web_title instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        // The order matters: initEvent and initData use the webView that initView finds.
        initView();
        initEvent();
        initData();
    }

    @Override
    public void initView() {
        super.initView();
        titleTxv = (TextView) findViewById(R.id.id_web_title);
        webView = (WebView) findViewById(R.id.id_web_view);
        // Scripts and DOM storage are enabled for pages that use them.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
    }

    @Override
    public void initEvent() {
        super.initEvent();
        // Links open inside this screen rather than in a browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                // Returning true tells the WebView that the app has handled the URL, here by
                // loading it in the same view.
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleTxv.setText(title);
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        String url = getIntent().getStringExtra("url");
        // A link the server config lacks arrives as null, empty or "null..."
        if (StringUtil.isEmpty(url) || url.startsWith("null")) {
            showShortToast(R.string.no_url);
            // finish runs before any load, so the screen closes with only the toast shown.
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    public void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is consumed only while there is history; otherwise the default handling closes
        // the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The view is destroyed before the base teardown, which then closes the loading dialog.
        webView.destroy();
        super.onDestroy();
    }
}
