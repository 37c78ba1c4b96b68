/*
 * Shows one web page inside an in-app WebView, with a toolbar, a loading and error overlay, and a
 * refresh action. Callers start it through launch(), which URL-encodes the address into the
 * intent. onCreate inflates the layout, wires the views and a WebViewClient, then decodes the
 * extra and loads the page. The WebViewClient callbacks drive the overlay: a page start shows the
 * spinner, an error hides the WebView and shows a message, and a finish without error shows the
 * content and takes the page title. When the video flag is set, the screen is forced to landscape
 * and the finished page goes full screen without the action bar.
 */
package com.pelvorix.android.pop.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvorix.android.pop.esclasses.ESWebView;
import com.file.es.explorer.cleaner.manager.R;

import app.common.ActionMenuItem;
import app.common.BaseActivity;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

public class BaseWebViewActivity extends BaseActivity {

    
    /**
     * Assigned in initViews(), which onCreate runs before anything else uses it.
     */
    private ESWebView webView;
    
    private ProgressBar progressBar;
    
    private TextView progressText;
    
    /**
     * Overlay that holds the progress bar and text. It covers the page while loading or after an
     * error, and is hidden once a page finishes without error.
     */
    private View progressView;

    
    /**
     * Intent extra keys shared by launch() and initData(). Both values are stored as Strings.
     */
    public static String EXTRA_URL = "url";
    
    public static String EXTRA_IS_SHOW_VIDEO = "is_show_video";
    
    /**
     * Decoded launch address, kept so the refresh action reloads this page rather than wherever
     * in-page navigation has since led.
     */
    private String url;

    private boolean showVideo = false;

    @Override
    protected ActionBar setupActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getThemeManager().getColor(R.color.main_titlebar_text));
        return getSupportActionBar();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cleared on every start so the toolbar shows no shadow under it.
        getSupportActionBar().setElevation(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_web_view);
        initViews();
        initData();
        // Leaves the title blank until onPageFinished sets it from the loaded page.
        setTitle("");
    }

    private void initViews() {
        webView = (ESWebView) findViewById(R.id.base_web_view_WebView);
        webView.setFocusableInTouchMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Remove the JavaScript interfaces that the system WebView exposes by default
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.setWebViewClient(new WebViewClient() {
            // Lets onPageFinished tell a failed load from a good one, so an error reported during
            // a load keeps the error message on screen instead of showing the page.
            private boolean hasError = false;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps every link inside this same WebView rather than handing it to another app.
                // Returning true tells WebView the request has been handled.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Reset on each new load so an earlier failure does not hide the content of the
                // next page.
                hasError = false;
                showLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!hasError) {
                    setTitle(view.getTitle());
                    showContent();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                hasError = true;
                showError();
            }
        });

        progressView = findViewById(R.id.base_web_view_progress_view);
        progressBar = (ProgressBar) findViewById(R.id.base_web_view_progress_bar);
        progressText = (TextView) findViewById(R.id.base_web_view_progress_tv);
    }

    private void initData() {
        url = getIntent().getStringExtra(EXTRA_URL);
        // The extra is URL-encoded, as launch() stores it, so decoding gives the address back.
        url = URLDecoder.decode(url);

        // Compared as text because launch() stores the flag with String.valueOf. A missing extra
        // gives null, which leaves showVideo false.
        if ("true".equals(getIntent().getStringExtra(EXTRA_IS_SHOW_VIDEO))) {
            showVideo = true;
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        loadUrl(url);
    }

    private void showLoading() {
        progressView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        progressText.setText(getString(R.string.progress_loading));
    }

    /**
     * Hides the WebView itself. Only showContent makes it visible again, after a later load that
     * has no error.
     */
    private void showError() {
        progressView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.VISIBLE);
        progressText.setText(R.string.upgrade_net_error);
        webView.setVisibility(View.GONE);
    }

    private void showContent() {
        if (showVideo) {
            // Full screen for video pages
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
        }
        webView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Clears back history and cache before each load, so a refresh fetches fresh content and Back
     * from the reloaded page leaves the activity. It always returns true, and both callers ignore
     * the result.
     */
    private boolean loadUrl(String url) {
        showLoading();
        webView.clearHistory();
        webView.clearCache(true);
        webView.loadUrl(url);

        return true;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first and finishes only when no earlier page remains. Any
        // other key returns false without calling super, so it is reported as unhandled.
        if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)){
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return false;
    }

    @Override
    protected void addMenuItems(List<ActionMenuItem> actionMenuItems) {
        actionMenuItems.add(new ActionMenuItem(R.drawable.toolbar_refresh, R.string.action_refresh)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Reloads the launch address, not the page currently shown.
                loadUrl(url);
                return false;
            }
        }).setShowAsAction(true));
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    /**
     * Convenience overload that opens a normal page with the video flag off.
     */
    public static void launch(Context context, String url) {
        launch(context, url, false);
    }

    public static void launch(Context context, String url, boolean isShowVideo) {
        Intent intent = new Intent(context, BaseWebViewActivity.class);
        // Encoded here and decoded in initData(). For example, a space becomes '+' here and turns
        // back into a space there.
        intent.putExtra(EXTRA_URL, URLEncoder.encode(url));
        // Read back with getStringExtra, so the flag is passed as text
        intent.putExtra(EXTRA_IS_SHOW_VIDEO, String.valueOf(isShowVideo));
        context.startActivity(intent);
    }
}
