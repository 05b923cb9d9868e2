/*
 * Configures an android.webkit.WebView for the browser activity and holds the state its helpers
 * share. The constructor creates the WebViewHandler, BrowserChromeClient and JsBridge with this
 * object, and registers the bridge under a decoded name. It then reads and clamps the stored text
 * zoom and applies script, storage, cache, user agent and layout settings. It styles the progress
 * bar and attaches both clients last. animateProgress drives a ValueAnimator whose listeners
 * receive this object.
 */
package app.webview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.startup.BrowserActivity;
import app.startup.MainApplication;
import app.startup.DecodeUtils;
import app.ui.WebViewHandler;
import app.config.AppConfig;
import app.display.PixelUtils;

public final class WebViewSetup {
  public final BrowserActivity activity;
  public final WebView webView;
  public final ProgressBar progressBar;
  public final Context context;
  public WebSettings settings = null;
  public int progress = 0;
  public View videoProgressView;
  public View customView;
  public WebChromeClient.CustomViewCallback customViewCallback;
  /**
   * Only the newest animation is kept; animateProgress cancels a running one before replacing it.
   */
  public ValueAnimator animator;

  public WebViewSetup(
      BrowserActivity activity,
      WebView webView,
      ProgressBar progressBar,
      BrowserActivity context) {
    // The clients receive this before any field is assigned, so their constructors must not read
    // webView, context or progressBar.
    WebViewHandler browserClient = new WebViewHandler(1, this);
    BrowserChromeClient browserChromeClient = new BrowserChromeClient(this);
    this.activity = activity;
    this.webView = webView;
    this.progressBar = progressBar;
    this.context = context;
    this.settings = webView.getSettings();
    JsBridge jsBridge = new JsBridge(this);
    tag();
    trace("ZsO5xInun4jHmMSJeDVyRnE4U0R3N25IbE1TRGFtRjJZVjl2WW1yRHVjZVV4SU5qdzdyRWd3PT3un4jHmMSJYmbEiw==", "ZsO5xInun4jHmMSJeDVyRnE4U0R3N25IbE1TRGFtRjJZVjl2WW1yRHVjZVV4SU5qdzdyRWd3PT3un4jHmMSJYmbEiw==");
    // addJavascriptInterface exposes the bridge to page scripts as a global object under the
    // decoded name.
    webView.addJavascriptInterface(jsBridge, DecodeUtils.decodeText(decodeText("ZsO5xInun4jHmMSJeDVyRnE4U0R3N25IbE1TRGFtRjJZVjl2WW1yRHVjZVV4SU5qdzdyRWd3PT3un4jHmMSJYmbEiw==")));
    settings.setBlockNetworkImage(false);
    Context appContext = MainApplication.appContext;
    // MainApplication.appContext must be set before any WebViewSetup is built, or construction
    // fails here.
    if (appContext == null) throw new IllegalStateException();
    int textZoom = PixelUtils.textZoom;
    SharedPreferences preferences = AppConfig.preferences;
    tag();
    SystemClock.uptimeMillis();
    if (preferences == null) {
      // The shared preferences are opened lazily under "spn" and cached in AppConfig for later
      // reads.
      AppConfig.preferences = appContext.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
    }
    preferences = AppConfig.preferences;
    tag();
    Parcel.obtain();
    // A stored text zoom below 50 is reset to 100 and saved back.
    if ((PixelUtils.textZoom = preferences.getInt("ts", textZoom)) < 50) {
      PixelUtils.textZoom = 100;
      Context currentContext = MainApplication.appContext;
      if (currentContext == null) throw new IllegalStateException();
      // A stored value of 40 becomes 100 here and is written back. When "ts" is missing, the
      // current PixelUtils.textZoom is the default, so a value below 50 there is reset the same
      // way.
      int zoom = PixelUtils.textZoom;
      if (AppConfig.preferences == null) {
        AppConfig.preferences = currentContext.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
      }
      // commit writes synchronously, so the corrected zoom is on disk before settings are applied.
      AppConfig.preferences.edit().putInt("ts", zoom).commit();
    }
    this.settings.setTextZoom(PixelUtils.textZoom);
    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    webSettings.setAllowFileAccess(true);
    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    webSettings.setSupportZoom(false);
    webSettings.setBuiltInZoomControls(false);
    webSettings.setDisplayZoomControls(false);
    webSettings.setUseWideViewPort(true);
    webSettings.setSupportMultipleWindows(false);
    webSettings.setLoadWithOverviewMode(true);
    String ua = AppConfig.userAgent;
    tag();
    TimeUnit.values();
    // An empty configured user agent leaves the engine's default string in place.
    if (!"".equals(ua)) {
      webSettings.setUserAgentString(AppConfig.userAgent);
    }
    int cacheMode;
    // With caching off, LOAD_NO_CACHE makes every load go to the network.
    if (AppConfig.cacheEnabled) {
      cacheMode = WebSettings.LOAD_DEFAULT;
    } else {
      cacheMode = WebSettings.LOAD_NO_CACHE;
    }
    webSettings.setCacheMode(cacheMode);
    webSettings.setDatabaseEnabled(true);
    webSettings.setDomStorageEnabled(true);
    webSettings.setGeolocationEnabled(true);
    webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
    Context applicationContext = webView.getContext().getApplicationContext();
    tag();
    Executors.defaultThreadFactory();
    applicationContext.getDir(DecodeUtils.decodeText(decodeText("w7llxIvun4jHmMSJdzdwa3hJWER1Y2VVeElOallXTm9aY081eDVURWc4ZWF4NVRFaFE9Pe6fiMeYxIlmZMSN")), Context.MODE_MULTI_PROCESS).getPath();
    Context viewContext = webView.getContext();
    tag();
    trace("7p+Iw7zEje6fiMeYxIlZY2VjeElmRHVjZVV4SU5rWVhSaFltRnpaY081eDVURWcyUEhtTVNI7p+Ix5jEiWHHnMSP", "7p+Iw7zEje6fiMeYxIlZY2VjeElmRHVjZVV4SU5rWVhSaFltRnpaY081eDVURWcyUEhtTVNI7p+Ix5jEiWHHnMSP");
    // getDir creates the named directory if missing, so the database path always points at an
    // existing folder.
    webSettings.setDatabasePath(viewContext.getDir(DecodeUtils.decodeText(decodeText("7p+Iw7zEje6fiMeYxIlZY2VjeElmRHVjZVV4SU5rWVhSaFltRnpaY081eDVURWcyUEhtTVNI7p+Ix5jEiWHHnMSP")), Context.MODE_MULTI_PROCESS).getPath());
    // Pages loaded over HTTPS cannot pull HTTP subresources under MIXED_CONTENT_NEVER_ALLOW.
    webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    webSettings.setLoadsImagesAutomatically(true);
    webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
    webView.setEnabled(true);
    webView.requestFocus();
    webView.requestFocus(View.FOCUS_DOWN);
    webView.requestFocusFromTouch();
    progressBar.setProgress(0);
    progressBar.setMax(100);
    progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
    progressBar.setPadding(-5, 0, -5, 0);
    progressBar.setSecondaryProgress(0);
    // Clients are attached only after every setting is applied, so the first callbacks see the
    // final configuration.
    this.webView.setWebViewClient(browserClient);
    this.webView.setWebChromeClient(browserChromeClient);
    tag();
  }

  public static String tag() {
    return "mal1okymc9ribrxx5";
  }

  public static void trace(String s, String s2) {}

  // Base64-decodes the text, keeps the part after the separator and unescapes it.
  public static String decodeText(String text) {
    try {
      byte[] bytes = Base64.decode(text, 0);
      String decoded = new String(bytes);
      tag();
      trace("\ue7c8\u01d8\u0109", "\ue7c8\u01d8\u0109");
      String simbol = "\ue7c8\u01d8\u0109";
      String[] seperated = decoded.split(simbol);
      Collections.emptySet();
      // Only the segment after the first separator survives; a missing separator throws on index 1
      // and the original text is returned.
      text = seperated[1];
    } catch (Exception e) {
      tag();
      return text;
    }
    Collections.emptyList();
    tag();
    VelocityTracker.obtain();
    tag();
    trace("'", "'");
    String escapedQuote = text.replace("\\'", "'");
    tag();
    trace("\\n", "\\n");
    String nl = "\\n";
    tag();
    trace("\n", "\n");
    // Runs after the quote replacement, so a literal backslash-n becomes a real newline and a
    // later literal backslash-r is stripped.
    escapedQuote = escapedQuote.replace(nl, "\n");
    Collections.emptyList();
    tag();
    Looper.getMainLooper();
    tag();
    trace("", "");
    escapedQuote = escapedQuote.replace("\\r", "");
    System.nanoTime();
    tag();
    return escapedQuote;
  }

  public void animateProgress(int animprogress, int animlast, int duration) {
    if (animator != null && animator.isRunning()) {
      // Update listeners are removed before cancel so the old animation pushes no further values;
      // the end listener stays attached, so cancel still reaches it.
      animator.removeAllUpdateListeners();
      animator.cancel();
    }
    // For example, animateProgress(96, 100, 100) animates integers from 96 to 100 over 100 ms,
    // slowing toward the end because of the DecelerateInterpolator.
    animator = ValueAnimator.ofInt(animprogress, animlast);
    animator.addUpdateListener(new ProgressUpdateListener(0, this));
    animator.addListener(new AnimatorEndListener(0, this));
    animator.setDuration(duration);
    animator.setInterpolator(new DecelerateInterpolator());
    animator.start();
    tag();
  }
}
