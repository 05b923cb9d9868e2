/*
 * Robolectric tests that start BrowserActivity under the recording web view shadow. Each test sets
 * AppConfig fields before start() to choose a variant, then drives the address field, loading
 * frame, navigation buttons and web view clients. It checks what the views show and which URL was
 * loaded last. By default the page runs in the android WebView inside the X5 view; flags switch to
 * the helper client or to the system web view.
 */
package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import app.config.AppConfig;
import app.startup.BrowserActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.RecordingWebView.class)
public class BrowserScreenTest {
    /**
     * AppConfig fields are static and are assigned before start(), so the activity reads them
     * while it is created. The rule from TestSupport wraps every test around those settings.
     */
    @Rule
    public final ExternalResource config = TestSupport.config();

    private static BrowserActivity start() {
        // setup() takes the activity through create, start, resume and visible, so the first load
        // and all view wiring are done before a test acts.
        return Robolectric.buildActivity(BrowserActivity.class).setup().get();
    }

    private static WebView inner(BrowserActivity activity) {
        // The X5 view wraps a plain android WebView, and the Robolectric shadow records loads and
        // clients on that inner view.
        return (WebView) activity.x5WebView.getView();
    }

    @Test
    public void startLoadsHomeInX5ViewAndFrameClickLoadsAgain() {
        BrowserActivity activity = start();
        assertSame(activity.x5WebView, activity.currentWebView);
        assertEquals(View.GONE, activity.webView.getVisibility());
        assertEquals(AppConfig.homeUrl, shadowOf(inner(activity)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.loadingFrame.getVisibility());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, inner(activity).getSettings().getMixedContentMode());

        inner(activity).loadUrl("https://other.example/");
        // Another page was loaded first, so the home address showing afterwards proves that the
        // frame click reloads home rather than repeating the last load.
        activity.loadingFrame.performClick();
        assertEquals(View.GONE, activity.loadingFrame.getVisibility());
        assertEquals(AppConfig.homeUrl, shadowOf(inner(activity)).getLastLoadedUrl());
    }

    @Test
    public void lockedFrameIgnoresClicks() {
        AppConfig.locked = true;
        BrowserActivity activity = start();
        inner(activity).loadUrl("https://other.example/");
        // With locked set, the click neither hides the frame nor reloads home, so the last URL is
        // still the other page.
        activity.loadingFrame.performClick();
        assertEquals(View.VISIBLE, activity.loadingFrame.getVisibility());
        assertEquals("https://other.example/", shadowOf(inner(activity)).getLastLoadedUrl());
    }

    @Test
    public void enterLoadsTypedAddress() {
        BrowserActivity activity = start();
        activity.addressInput.setText("https://typed.example/page");
        // Only a key-down Enter is sent, and the text is loaded exactly as typed.
        activity.addressInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("https://typed.example/page", shadowOf(inner(activity)).getLastLoadedUrl());
    }

    @Test
    public void focusClearsFieldAndBlurShowsShortTitle() {
        BrowserActivity activity = start();
        View.OnFocusChangeListener focus = activity.addressInput.getOnFocusChangeListener();
        activity.addressInput.setText("old");
        // The listener is called directly with true and then false, so no real focus change is
        // needed.
        focus.onFocusChange(activity.addressInput, true);
        assertEquals("", activity.addressInput.getText().toString());

        shadowOf(inner(activity)).pushEntryToHistory("https://ab.example/x");
        focus.onFocusChange(activity.addressInput, false);
        assertEquals("https://ab.exa...", activity.addressInput.getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void modeZeroFinishRunsScriptFollowsHistoryAndHidesFrameLater() {
        AppConfig.customScript = "document.title='x'";
        BrowserActivity activity = start();
        WebView inner = inner(activity);
        shadowOf(inner).setCanGoBack(true);
        activity.x5WebView.setBackgroundColor(Color.BLUE);
        // Finishing the home page runs the custom script, copies the view's blue background into
        // the status bar, and sets back and forward from the history state set just before.
        shadowOf(inner).getWebViewClient().onPageFinished(inner, AppConfig.homeUrl);
        assertEquals(Color.BLUE, activity.getWindow().getStatusBarColor());

        assertTrue(TestSupport.RecordingWebView.scripts.contains("document.title='x'"));
        assertTrue(activity.backButton.isEnabled());
        assertFalse(activity.forwardButton.isEnabled());
        activity.backButton.performClick();
        assertEquals(1, shadowOf(inner).getGoBackInvocations());

        // The frame is still shown after 4900 ms and gone after 5100 ms, so it is hidden with a
        // delay in that window after the page finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(View.VISIBLE, activity.loadingFrame.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, activity.loadingFrame.getVisibility());

        // A configured theme colour takes priority: the status bar gets #FF6F00 with full alpha at
        // start and keeps it after the page finishes, rather than taking the view's background.
        AppConfig.themeColor = "#FF6F00";
        BrowserActivity themed = start();
        assertEquals(0xFFFF6F00, themed.getWindow().getStatusBarColor());
        shadowOf(inner(themed)).getWebViewClient().onPageFinished(inner(themed), AppConfig.homeUrl);
        assertEquals(0xFFFF6F00, themed.getWindow().getStatusBarColor());
    }

    @Test
    public void modeZeroRoutesLinksByDomainAndScheme() {
        AppConfig.internalDomains = "example.com, example.net";
        BrowserActivity activity = start();
        WebView inner = inner(activity);
        android.webkit.WebViewClient client = shadowOf(inner).getWebViewClient();

        // True means the client handled the link itself by starting an ACTION_VIEW intent for it.
        assertTrue(client.shouldOverrideUrlLoading(inner, "https://other.org/page"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://other.org/page", browser.getDataString());

        assertFalse(client.shouldOverrideUrlLoading(inner, "https://example.com/a"));
        assertFalse(client.shouldOverrideUrlLoading(inner, "https://www.example.net/b"));
        assertTrue(client.shouldOverrideUrlLoading(inner, "https://notexample.com/"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        // The queue is empty here, which shows that the two internal links started no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Non-web schemes such as tel: also leave the view, with the link as the intent's data.
        assertTrue(client.shouldOverrideUrlLoading(inner, "tel:123"));
        assertEquals("tel:123", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void helperClientShowsProgressThenPageAndAddress() {
        AppConfig.useHelperClient = true;
        BrowserActivity activity = start();
        WebView inner = inner(activity);
        android.webkit.WebViewClient client = shadowOf(inner).getWebViewClient();
        // Hiding the bar first lets the next check prove that following the link showed it again.
        activity.progressBar.setVisibility(View.GONE);

        assertFalse(client.shouldOverrideUrlLoading(inner, "https://a.example/next"));
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());

        // Robolectric's view reports this as the page's title.
        shadowOf(inner).pushEntryToHistory("Next page");
        client.onPageFinished(inner, "https://a.example/next");
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertEquals(View.VISIBLE, activity.x5WebView.getVisibility());
        assertEquals(View.GONE, activity.loadingFrame.getVisibility());
        // The address field gets the finished URL, not the pushed title "Next page".
        assertEquals("https://a.example/next", activity.addressInput.getText().toString());
    }

    @Test
    public void systemWebViewResetsSmallZoomAndShowsPages() {
        AppConfig.useSystemWebView = true;
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("spn", 0);
        // A stored "ts" of 30 in preferences "spn" is replaced at start, so both the preference
        // and the view's text zoom read 100 afterwards.
        preferences.edit().putInt("ts", 30).commit();
        BrowserActivity activity = start();
        assertSame(activity.webView, activity.currentWebView);
        assertEquals(100, preferences.getInt("ts", 0));
        assertEquals(100, activity.webView.getSettings().getTextZoom());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, activity.webView.getSettings().getMixedContentMode());
        assertEquals(AppConfig.homeUrl, shadowOf(activity.webView).getLastLoadedUrl());

        android.webkit.WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        activity.progressBar.setVisibility(View.GONE);
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, "https://b.example/"));
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        shadowOf(activity.webView).pushEntryToHistory("Page b");
        client.onPageFinished(activity.webView, "https://b.example/");
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertEquals(View.GONE, activity.loadingFrame.getVisibility());
        // Like the helper client, the system client puts the URL, not the title, into the address
        // field when the page finishes.
        assertEquals("https://b.example/", activity.addressInput.getText().toString());
    }
}
