/*
 * Subclasses the X5 WebView only to supply the plain constructor and the attribute-set constructor
 * that layout inflation uses for R.id.x5_web_view.
 */
package app.startup.web;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/**
 * The X5 web view of the screens' layouts.
 */
public class BrowserWebView extends WebView {
    public BrowserWebView(Context context) {
        super(context);
    }

    public BrowserWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
