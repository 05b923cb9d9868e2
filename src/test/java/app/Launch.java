/*
 * Launches one activity under Robolectric with native graphics, prints what its screen shows, and
 * saves a PNG of its window. System properties control the run: "screen" picks the activity, with
 * any value other than the two named ones giving BrowserActivity; "url" replaces AppConfig.homeUrl
 * before the activity is built; "shot" sets the image path. Nothing is asserted, so the run fails
 * only on an exception.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.config.AppConfig;
import app.startup.BrowserActivity;
import app.startup.FileChooserActivity;
import app.startup.WebViewActivity;

/**
 * The start command: launches a screen in Robolectric, prints what it shows and writes a
 * screenshot. -Dscreen=WebViewActivity or FileChooserActivity starts those; -Durl sets the home URL.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        String screen = System.getProperty("screen", "BrowserActivity");
        // The URL is set before buildActivity so that it is already in place when setup() runs the
        // activity's lifecycle.
        if (System.getProperty("url") != null) {
            AppConfig.homeUrl = System.getProperty("url");
        }
        // Matching is exact and case-sensitive, so "-Dscreen=webviewactivity" falls through to
        // BrowserActivity.
        Class<? extends Activity> type = screen.equals("WebViewActivity") ? WebViewActivity.class
                : screen.equals("FileChooserActivity") ? FileChooserActivity.class : BrowserActivity.class;
        // setup() drives the activity through create, start, postCreate, resume and visible, so
        // views exist and the start URL has been requested before anything is printed.
        Activity activity = Robolectric.buildActivity(type).setup().get();
        System.out.println("screen: " + activity.getClass().getName());
        if (activity instanceof BrowserActivity) {
            BrowserActivity browser = (BrowserActivity) activity;
            System.out.println("shown view: " + (browser.currentWebView == browser.x5WebView ? "X5 view" : "system WebView"));
            // The X5 view is not itself an android WebView, so its inner view from getView() is
            // passed; loadedUrl gives null for any other view type.
            System.out.println("url: " + loadedUrl(browser.currentWebView == browser.x5WebView ? browser.x5WebView.getView() : browser.webView));
            System.out.println("address field: \"" + browser.addressInput.getText() + "\" (hint: " + browser.addressInput.getHint() + ")");
            System.out.println("loading frame: " + (browser.loadingFrame.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        } else {
            // The two X5 screens are read through the R.id.icee view, which the cast requires to
            // be the X5 WebView type.
            View view = activity.findViewById(R.id.icee);
            System.out.println("shown view: X5 view, url: " + loadedUrl(((com.tencent.smtt.sdk.WebView) view).getView()));
        }
        View decor = activity.getWindow().getDecorView();
        // Math.max keeps both sides at least 1, because createBitmap throws on a zero width or
        // height, as it would if the decor view had not been laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The default path is relative to the working directory, and FileOutputStream throws if
        // its folder does not exist.
        File file = new File(System.getProperty("shot", "target/screenshot.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }

    private static String loadedUrl(View view) {
        // Robolectric loads no page: getLastLoadedUrl is only the shadow's record of the last
        // loadUrl call.
        return view instanceof WebView ? shadowOf((WebView) view).getLastLoadedUrl() : null;
    }
}
