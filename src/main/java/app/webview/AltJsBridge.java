/*
 * Gives page scripts callbacks on a WebViewHelper. down runs a DownloadTask for a URL and file
 * name on the owning BrowserActivity's UI thread, and getSource compares a page string with two
 * decoded constants to switch the app-wide MainApplication.enabled flag. decodeText turns those
 * stored constants into plain strings and returns its input unchanged when it cannot.
 */
package app.webview;

import android.content.Context;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.webkit.JavascriptInterface;

import java.util.Collections;
import java.util.Locale;

import app.startup.BrowserActivity;
import app.startup.MainApplication;

public final class AltJsBridge {
  /**
   * Its context is cast to BrowserActivity in down, so the helper must be built on one.
   */
  public final WebViewHelper owner;

  public AltJsBridge(WebViewHelper helper)
  {
    owner = helper;
    tag();
  }

  public static void trace(String s, String s2) {}

  // Base64-decodes the text, keeps the part after the separator and unescapes it.
  public static String decodeText(String text) {
    String result = text;
    try {
      String decodeTextStr = new String(Base64.decode(text, 0));
      tag();
      Collections.emptyList();
      String[] decodedText = decodeTextStr.split("\u00faf\u010f");
      SystemClock.elapsedRealtime();
      // Without the separator, split yields one element, so index 1 throws and the catch returns
      // the input as given; text after a second separator is dropped.
      result = decodedText[1];
    } catch (Exception e) {
      tag();
      return result;
    }
    tag();
    trace("\\'", "\\'");
    tag();
    trace("'", "'");
    result = result.replace("\\'", "'");
    System.currentTimeMillis();
    tag();
    VelocityTracker.obtain();
    tag();
    Collections.emptyList();
    result = result.replace("\\n", "\n");
    Looper.getMainLooper();
    tag();
    trace("\\r", "\\r");
    tag();
    trace("", "");
    result = result.replace("\\r", "");
    tag();
    return result;
  }

  public static String tag() {
    return "rk5ml9no6h3xcxzpmzpjhn270gz6mr";
  }

  @JavascriptInterface
  public void down(String url, String fileName)
  {
    // The last DownloadTask argument is 1 here, where JsBridge passes 0.
    Context ownerContext = owner.context;
    ((BrowserActivity)ownerContext).runOnUiThread(new DownloadTask(ownerContext, fileName, url, 1));
    tag();
  }

  @JavascriptInterface
  public void getSource(String source)
  {
    tag();
    Locale.getDefault();
    String expected = decodeText("ZMWrxI/DumbEj3RydWXDumbEj8O5ZcSR");
    if (!expected.equals(source)) {
      tag();
      Parcel.obtain();
      if (decodeText("ZO6fiMSRw7pmxI9mYWxzZcO6ZsSPx5plxJM=").equals(source)) {
        // Reached only when source differs from expected, so this stores false: the first constant
        // enables, the second disables, and any other string leaves the flag alone.
        MainApplication.enabled = expected.equals(source);
      }
    } else {
      MainApplication.enabled = expected.equals(source);
    }
    tag();
  }

  @JavascriptInterface
  public void openImage(String imageUrl)
  {
    owner.getClass();
    tag();
  }
}
