/*
 * Shared by the Robolectric tests: a JUnit rule that puts static app settings back to fixed values
 * around each test, and a WebView shadow that records scripts and JavaScript interfaces. The
 * records are static, so they gather entries from every WebView in a test until resetConfig clears
 * them; tests use find to reach the bridge objects that were registered.
 */
package app;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.junit.rules.ExternalResource;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.config.AppConfig;
import app.display.PixelUtils;
import app.startup.MainApplication;
import app.webmenu.WebMenuUtils;

/**
 * Test support: puts the app's static settings back to their defaults, and a WebView shadow that
 * keeps every script run and every JavaScript interface added.
 */
public final class TestSupport {
    // A rule that resets the settings before and after each test.
    public static ExternalResource config() {
        // Resetting both before and after each test means a test sees neither values left by an
        // earlier test nor values set by code that runs without the rule, such as Launch setting
        // homeUrl.
        return new ExternalResource() {
            @Override
            protected void before() {
                resetConfig();
            }

            @Override
            protected void after() {
                resetConfig();
            }
        };
    }

    public static void resetConfig() {
        AppConfig.homeUrl = "https://example.com/";
        AppConfig.useSystemWebView = false;
        AppConfig.useHelperClient = false;
        AppConfig.themeColor = "";
        AppConfig.customScript = "";
        AppConfig.skipDefaultScript = false;
        AppConfig.extraScriptEnabled = false;
        AppConfig.internalDomains = "";
        AppConfig.locked = false;
        AppConfig.longPressMenuEnabled = true;
        AppConfig.preferences = null;
        AppConfig.userAgent = "";
        AppConfig.cacheEnabled = true;
        AppConfig.customViewDisabled = false;
        AppConfig.showPopupOnFullscreen = false;
        AppConfig.screenOrientation = "";
        AppConfig.fullScreen = false;
        PixelUtils.textZoom = 100;
        MainApplication.enabled = false;
        MainApplication.ready = false;
        WebMenuUtils.values = null;
        // The shadow records are cleared here because they are static and shared by every shadowed
        // WebView.
        RecordingWebView.scripts.clear();
        RecordingWebView.interfaces.clear();
    }

    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        public static final List<String> scripts = new ArrayList<>();
        /**
         * A LinkedHashMap keeps the order in which interfaces were added, so find returns the
         * earliest match. Adding the same object twice keeps one entry, with the later name.
         */
        public static final Map<Object, String> interfaces = new LinkedHashMap<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            // The call still goes to super, so ShadowWebView's own bookkeeping of scripts and
            // interfaces keeps working.
            super.evaluateJavascript(script, callback);
        }

        @Implementation
        @Override
        protected void addJavascriptInterface(Object object, String name) {
            interfaces.put(object, name);
            super.addJavascriptInterface(object, name);
        }

        // The interface of the given type that the app added.
        public static <T> T find(Class<T> type) {
            // This returns the first instance in the order added, or null if nothing of that type
            // was registered.
            for (Object object : interfaces.keySet()) {
                if (type.isInstance(object)) {
                    return type.cast(object);
                }
            }
            return null;
        }
    }
}
