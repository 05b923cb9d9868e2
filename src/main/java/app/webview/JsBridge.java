/*
 * Exposes JavaScript-callable methods for a WebViewSetup host. down queues a DownloadTask on the
 * host's BrowserActivity UI thread with last argument 0, and getSource compares a page string with
 * two decoded constants to set or clear MainApplication.enabled. decodeText splits on its own
 * separator and returns its input unchanged on any failure.
 */
package app.webview;

import android.content.Context;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.webkit.JavascriptInterface;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.startup.BrowserActivity;
import app.startup.MainApplication;

public final class JsBridge {
  /**
   * WebViewSetup takes its context as a BrowserActivity, so the cast in down holds for any host
   * built through that constructor.
   */
  public final WebViewSetup host;

  public JsBridge(WebViewSetup webViewSetup) {
    host = webViewSetup;
    tag();
  }

  public static void trace(String s, String s2) {}

  // Base64-decodes the text, keeps the part after the separator and unescapes it.
  public static String decodeText(String text) {
    String part;
    try {
      TimeUnit.values();
      byte[] bytes = Base64.decode(text, 0);
      VelocityTracker.obtain();
      String decoded = new String(bytes);
      tag();
      SystemClock.uptimeMillis();
      String[] parts = decoded.split("\u016b\u01d4\u0111");
      SystemClock.uptimeMillis();
      // If the separator is absent, parts has one element and index 1 throws, so the catch returns
      // the input; anything after a second separator is discarded.
      part = parts[1];
    } catch (Exception e) {
      tag();
      return text;
    }
    tag();
    trace("\\'", "\\'");
    tag();
    Thread.yield();
    String s = part.replace("\\'", "'");
    Collections.emptyList();
    tag();
    System.nanoTime();
    tag();
    // The order is fixed: escaped quotes first, then literal backslash-n becomes a newline, then
    // literal backslash-r is removed; "a\\nb" comes out as a, newline, b.
    s = s.replace("\\n", "\n");
    Parcel.obtain();
    tag();
    trace("\\r", "\\r");
    tag();
    Locale.getDefault();
    String result = s.replace("\\r", "");
    SystemClock.elapsedRealtime();
    tag();
    return result;
  }

  public static String tag() {
    return "sju5dthocgpnpm";
  }

  @JavascriptInterface
  public void down(String url, String fileName) {
    Context hostContext = host.context;
    ((BrowserActivity)hostContext).runOnUiThread(new DownloadTask(hostContext, fileName, url, 0));
    tag();
  }

  @JavascriptInterface
  public void getSource(String source) {
    tag();
    trace("x5xcdTYWe1gYvJR0szOuywqAqFDRv4EWwIJL", "x5xcdTYWe1gYvJR0szOuywqAqFDRv4EWwIJL");
    String expected = decodeText("x5xcdTYWe1gYvJR0szOuywqAqFDRv4EWwIJL");
    if (!expected.equals(source)) {
      tag();
      trace("Y2QYzqVaa5MUmDVacQZzziyDwNZTm2dYavEP", "Y2QYzqVaa5MUmDVacQZzziyDwNZTm2dYavEP");
      if (decodeText("Y2QYzqVaa5MUmDVacQZzziyDwNZTm2dYavEP").equals(source)) {
        // Only reached when source is not expected, so this always stores false; the first
        // constant enables, the second disables, and other strings leave the flag unchanged.
        MainApplication.enabled = expected.equals(source);
      }
    } else {
      MainApplication.enabled = expected.equals(source);
    }
    tag();
  }

  @JavascriptInterface
  public void openImage(String imageUrl) {
    host.getClass();
    tag();
  }
}
