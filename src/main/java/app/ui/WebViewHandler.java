/*
 * Drives the system WebView's loading UI held by WebViewSetup. A navigation resets the progress
 * bar and animates it toward 95, the finished page hides the bar and shows the view, and both page
 * start and page finish copy the URL into the screen's address field. Certificate errors cancel
 * the load.
 */
package app.ui;

import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.startup.BrowserActivity;
import app.webview.WebViewSetup;

/**
 * The system view's twin of BrowserWebClient's mode 1, for WebViewSetup.
 */
public final class WebViewHandler extends WebViewClient {
    public final int mode;
    public final WebViewSetup target;

    public WebViewHandler(int mode, WebViewSetup target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onPageStarted(WebView webView, String url, android.graphics.Bitmap favicon) {
        // activity may be null, in which case the address field is left alone.
        if (target.activity != null) {
            target.activity.setAddressAndLoad(url);
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        target.progressBar.setVisibility(View.GONE);
        target.webView.setVisibility(View.VISIBLE);
        BrowserActivity activity = target.activity;
        if (activity != null) {
            activity.setAddressAndLoad(url);
        }
        super.onPageFinished(webView, url);
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
        // cancel stops the load instead of going on past the certificate error.
        handler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        // Newer platforms call this request variant; it delegates to the string one, so both paths
        // do the same reset.
        return shouldOverrideUrlLoading(webView, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        target.progress = 0;
        target.progressBar.setProgress(0);
        target.progressBar.setVisibility(View.VISIBLE);
        // Stops short of 100, and onPageFinished hides the bar when the page is done.
        target.animateProgress(0, 95, 400);
        // false lets the view load the URL itself.
        return false;
    }
}
