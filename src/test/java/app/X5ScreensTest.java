/*
 * Tests WebViewActivity and FileChooserActivity, each of which hosts an X5 view wrapping an
 * android WebView reached through getView(). The first test checks that the start URL is loaded,
 * and that X5ButtonBridge shows nothing until the host's view offers an X5 extension; that
 * extension is supplied by a Proxy that records invokeMiscMethod calls. The second test drives
 * both file-chooser entry points, onShowFileChooser on the inner view's chrome client and
 * openFileChooser on the X5 client, through ShadowActivity's result delivery.
 */
package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import app.startup.FileChooserActivity;
import app.startup.WebViewActivity;
import app.startup.web.BrowserWebView;
import app.ui.X5ButtonBridge;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.RecordingWebView.class)
public class X5ScreensTest {
    @Rule
    public final ExternalResource config = TestSupport.config();

    @Test
    public void webViewActivityLoadsStartUrlAndBridgeActsOnlyWithCore() {
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class).setup();
        WebViewActivity activity = controller.get();
        String url = shadowOf((WebView) activity.webView.getView()).getLastLoadedUrl();
        assertNotNull(url);
        assertFalse(url.isEmpty());
        X5ButtonBridge bridge = TestSupport.RecordingWebView.find(X5ButtonBridge.class);
        // The bridge holds the activity itself as host, so later changes to activity.webView are
        // visible to it.
        assertSame(activity, bridge.host);
        controller.configurationChange(new Configuration());

        bridge.onX5ButtonClicked();
        bridge.onPageVideoClicked();
        // Without an extension, neither call shows a toast.
        assertEquals(0, ShadowToast.shownToastCount());

        List<Object[]> calls = new ArrayList<>();
        // Every proxied method returns null, which only works while the bridge calls no extension
        // method with a primitive return type. Only invokeMiscMethod arguments are recorded.
        IX5WebViewExtension extension = (IX5WebViewExtension) Proxy.newProxyInstance(
                IX5WebViewExtension.class.getClassLoader(), new Class<?>[]{IX5WebViewExtension.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("invokeMiscMethod")) {
                        calls.add(args);
                    }
                    return null;
                });
        // Only the field is replaced, not the view in the layout; the bridge reaches this new view
        // through host.
        activity.webView = new BrowserWebView(activity) {
            @Override
            public IX5WebViewExtension getX5WebViewExtension() {
                return extension;
            }
        };
        bridge.onX5ButtonClicked();
        bridge.onLiteWndButtonClicked();
        bridge.onCustomButtonClicked();
        bridge.onPageVideoClicked();
        // Each of the four buttons must give exactly one toast and one invokeMiscMethod call.
        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals(4, calls.size());
        for (Object[] call : calls) {
            // call[1] is the Bundle argument, which must hold at least one entry.
            assertFalse(((Bundle) call[1]).isEmpty());
        }
    }

    @Test
    public void fileChooserDeliversPickedFileOrNullToBothEntryPoints() {
        ActivityController<FileChooserActivity> controller = Robolectric.buildActivity(FileChooserActivity.class).setup();
        FileChooserActivity activity = controller.get();
        WebView inner = (WebView) activity.webView.getView();
        ShadowActivity shadow = shadowOf(activity);
        Uri picked = Uri.parse("content://files/picked.txt");

        List<Object> received = new ArrayList<>();
        // received::add serves as the ValueCallback and the FileChooserParams are null; true means
        // the activity has taken over the callback.
        assertTrue(shadowOf(inner).getWebChromeClient().onShowFileChooser(inner, received::add, null));
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, request.intent.getAction());
        assertEquals(0, request.requestCode);
        // receiveResult sends the result to onActivityResult with the request code of the started
        // intent, here 0.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, (Uri[]) received.get(0));
        // The callback is cleared after delivery, so a later result cannot reach it a second time.
        assertNull(activity.filePathCallbackLollipop);

        activity.webView.getWebChromeClient().openFileChooser(received::add, "", "");
        request = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The older entry point receives a single Uri rather than an array.
        assertEquals(picked, received.get(1));

        activity.webView.getWebChromeClient().openFileChooser(received::add, "", "");
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(shadowOf(inner).getWebChromeClient().onShowFileChooser(inner, received::add, null));
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(4, received.size());
        // A cancelled pick with null data gives null through both entry points, at indexes 2 and
        // 3.
        assertNull(received.get(2));
        assertNull(received.get(3));

        controller.destroy();
        // Destroying the activity also destroys the inner WebView.
        assertTrue(shadowOf(inner).wasDestroyCalled());
    }
}
