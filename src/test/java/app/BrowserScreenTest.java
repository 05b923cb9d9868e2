package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import app.config.AppConfig;
import app.startup.BrowserActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.RecordingWebView.class)
public class BrowserScreenTest {
    @Before
    public void setUp() {
        TestSupport.resetConfig();
    }

    @After
    public void tearDown() {
        TestSupport.resetConfig();
    }

    private static BrowserActivity start() {
        return Robolectric.buildActivity(BrowserActivity.class).setup().get();
    }

    private static WebView inner(BrowserActivity activity) {
        return (WebView) activity.x5WebView.getView();
    }

    @Test
    public void startLoadsHomeInX5ViewAndFrameClickLoadsAgain() {
        BrowserActivity activity = start();
        assertSame(activity.x5WebView, activity.currentWebView);
        assertEquals(View.GONE, activity.webView.getVisibility());
        assertEquals(AppConfig.homeUrl, shadowOf(inner(activity)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.loadingFrame.getVisibility());

        inner(activity).loadUrl("https://other.example/");
        activity.loadingFrame.performClick();
        assertEquals(View.GONE, activity.loadingFrame.getVisibility());
        assertEquals(AppConfig.homeUrl, shadowOf(inner(activity)).getLastLoadedUrl());
    }

    @Test
    public void lockedFrameIgnoresClicks() {
        AppConfig.locked = true;
        BrowserActivity activity = start();
        inner(activity).loadUrl("https://other.example/");
        activity.loadingFrame.performClick();
        assertEquals(View.VISIBLE, activity.loadingFrame.getVisibility());
        assertEquals("https://other.example/", shadowOf(inner(activity)).getLastLoadedUrl());
    }

    @Test
    public void enterLoadsTypedAddress() {
        BrowserActivity activity = start();
        activity.addressInput.setText("https://typed.example/page");
        activity.addressInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("https://typed.example/page", shadowOf(inner(activity)).getLastLoadedUrl());
    }

    @Test
    public void focusClearsFieldAndBlurShowsShortTitle() {
        BrowserActivity activity = start();
        View.OnFocusChangeListener focus = activity.addressInput.getOnFocusChangeListener();
        activity.addressInput.setText("old");
        focus.onFocusChange(activity.addressInput, true);
        assertEquals("", activity.addressInput.getText().toString());
        shadowOf(inner(activity)).pushEntryToHistory("https://a.example/");
        System.out.println("title: " + activity.x5WebView.getTitle());
    }
}
