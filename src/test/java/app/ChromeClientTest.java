/*
 * Robolectric tests of chrome client behaviour under both engines. Each test starts
 * BrowserActivity with the system web view or the X5 one, takes the chrome client held by the
 * page's android WebView, and calls it as a page would. The calls cover script dialogs,
 * full-screen video, progress, permission and location prompts, file inputs and titles. Results
 * are read from the shown InfoDialog, the decor view, window flags, EventBus events and callbacks
 * that the tests record.
 */
package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.config.AppConfig;
import app.startup.BrowserActivity;
import app.ui.InfoDialog;
import app.webmenu.EventMessage;
import app.webview.PopupDismissThread;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.RecordingWebView.class)
public class ChromeClientTest {
    /**
     * Used as the page URL and as the origin that the permission prompt must name.
     */
    private static final String PAGE = "https://example.com/page";

    @Rule
    public final ExternalResource config = TestSupport.config();

    private static BrowserActivity start(boolean systemView) {
        // The flag has to be set before the activity is built, because it decides which view
        // becomes currentWebView during setup.
        AppConfig.useSystemWebView = systemView;
        return Robolectric.buildActivity(BrowserActivity.class).setup().get();
    }

    // The web view that the page runs in: the system view, or the one inside the X5 view.
    private static WebView page(BrowserActivity activity) {
        return activity.currentWebView == activity.webView ? activity.webView : (WebView) activity.x5WebView.getView();
    }

    // The chrome client as the page's web view calls it (for X5, its adapter to BrowserChromeClient2).
    private static WebChromeClient client(BrowserActivity activity) {
        return shadowOf(page(activity)).getWebChromeClient();
    }

    private static boolean fullScreen(Activity activity) {
        // Full screen is read from the window's FLAG_FULLSCREEN bit, not from any view.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    private static ViewGroup decor(Activity activity) {
        return (ViewGroup) activity.getWindow().getDecorView();
    }

    // Shows a page's alert or confirm, checks its dialog and clicks one button: how the page's
    // JsResult was released (Robolectric's JsResult shadow records a cancel).
    private static String answer(BrowserActivity activity, boolean confirm, int button) {
        // A one-element array lets the lambda store the result; null means the JsResult has not
        // been confirmed.
        Boolean[] given = {null};
        // The reply callback receives the JsResult itself, and getResult() tells whether it was
        // confirmed.
        JsResult result = new JsResult(r -> given[0] = r.getResult());
        WebChromeClient client = client(activity);
        assertTrue(confirm ? client.onJsConfirm(page(activity), PAGE, "Go on?", result)
                : client.onJsAlert(page(activity), PAGE, "Hello", result));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof InfoDialog && dialog.isShowing());
        assertEquals(confirm ? "Go on?" : "Hello", ((TextView) dialog.findViewById(R.id.html_message)).getText().toString());
        assertNotNull(dialog.findViewById(R.id.positive_button));
        assertNotNull(dialog.findViewById(R.id.negative_button));
        assertNull(given[0]);
        assertFalse(shadowOf(result).wasCancelled());
        dialog.findViewById(button).performClick();
        assertFalse(dialog.isShowing());
        // There are three outcomes: a recorded cancel, a true result for confirm, or "open" when
        // the click released nothing.
        return shadowOf(result).wasCancelled() ? "cancel" : given[0] == Boolean.TRUE ? "confirm" : "open";
    }

    @Test
    public void systemAlertAndConfirmAreReleasedByEitherButton() {
        BrowserActivity activity = start(true);
        // On the system view the positive button confirms and the negative one cancels, for alerts
        // and confirms alike.
        assertEquals("confirm", answer(activity, false, R.id.positive_button));
        assertEquals("cancel", answer(activity, false, R.id.negative_button));
        assertEquals("confirm", answer(activity, true, R.id.positive_button));
        assertEquals("cancel", answer(activity, true, R.id.negative_button));
    }

    @Test
    public void x5AlertAndConfirmAreReleased() {
        BrowserActivity activity = start(false);
        // The X5 path is checked with one button each: cancel for the alert and confirm for the
        // confirm.
        assertEquals("cancel", answer(activity, false, R.id.negative_button));
        assertEquals("confirm", answer(activity, true, R.id.positive_button));
    }

    public static class Subscriber {
        /**
         * Holds the code of each EventMessage that the default EventBus delivers while this object
         * is registered.
         */
        final List<Integer> codes = new ArrayList<>();

        @Subscribe
        public void on(EventMessage message) {
            codes.add(message.code);
        }
    }

    /**
     * One callback type serves the custom view calls of both engines; calls counts how often the
     * video view was released.
     */
    static class Hidden implements WebChromeClient.CustomViewCallback, IX5WebChromeClient.CustomViewCallback {
        int calls;

        @Override
        public void onCustomViewHidden() {
            calls++;
        }
    }

    @Test
    public void systemVideoFillsWindowAndLeavingRestoresPage() {
        BrowserActivity activity = start(true);
        Subscriber subscriber = new Subscriber();
        // The subscriber is registered only around onShowCustomView, and default @Subscribe
        // delivery runs on the posting thread, so only events posted during that call are counted.
        EventBus.getDefault().register(subscriber);
        View video = new View(activity);
        Hidden callback = new Hidden();
        try {
            client(activity).onShowCustomView(video, callback);
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }
        // Exactly one event, with code 332341, is posted when the video goes full screen.
        assertEquals(List.of(332341), subscriber.codes);
        // The video is attached to the window's decor view at MATCH_PARENT in both directions,
        // while the page view is hidden and the window goes full screen.
        assertSame(decor(activity), video.getParent());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.getLayoutParams().height);
        assertEquals(View.GONE, activity.webView.getVisibility());
        assertTrue(fullScreen(activity));
        // Showing the video does not release its callback; that happens only when the video is
        // hidden.
        assertEquals(0, callback.calls);

        client(activity).onHideCustomView();
        assertNull(video.getParent());
        assertEquals(1, callback.calls);
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        // Full screen is not configured here, so leaving the video restores portrait and clears
        // FLAG_FULLSCREEN.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(fullScreen(activity));
    }

    @Test
    public void x5VideoLeavingRestoresConfiguredFullScreen() {
        // With fullScreen configured, leaving the video keeps FLAG_FULLSCREEN set instead of
        // clearing it.
        AppConfig.fullScreen = true;
        BrowserActivity activity = start(false);
        // For X5 the client is taken from the X5 view itself, not through the inner view's shadow.
        com.tencent.smtt.sdk.WebChromeClient client = activity.x5WebView.getWebChromeClient();
        View video = new View(activity);
        Hidden callback = new Hidden();
        client.onShowCustomView(video, callback);
        assertSame(decor(activity), video.getParent());
        assertEquals(View.GONE, activity.x5WebView.getVisibility());

        client.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(1, callback.calls);
        assertEquals(View.VISIBLE, activity.x5WebView.getVisibility());
        assertTrue(fullScreen(activity));
        // Orientation is left out: the twin's hidden landscape value is empty, so the default
        // setting restores landscape here (reported, not changed).
    }

    @Test
    public void secondVideoIsRefusedAndDisabledVideoIsReleasedAtOnce() {
        BrowserActivity activity = start(true);
        View first = new View(activity);
        View second = new View(activity);
        Hidden firstCallback = new Hidden();
        Hidden secondCallback = new Hidden();
        client(activity).onShowCustomView(first, firstCallback);
        client(activity).onShowCustomView(second, secondCallback);
        // A second show while a video is up is refused at once: its callback fires and its view is
        // never attached, and the first video is left untouched.
        assertEquals(1, secondCallback.calls);
        assertNull(second.getParent());
        assertSame(decor(activity), first.getParent());
        assertEquals(0, firstCallback.calls);

        // A new activity reads customViewDisabled; it releases every custom view immediately and
        // leaves the page showing.
        AppConfig.customViewDisabled = true;
        BrowserActivity other = start(true);
        View video = new View(other);
        Hidden callback = new Hidden();
        client(other).onShowCustomView(video, callback);
        assertEquals(1, callback.calls);
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, other.webView.getVisibility());
    }

    @Test
    public void fullScreenHintShowsAtAnchorAndGoesAwayOnMainThread() throws InterruptedException {
        AppConfig.showPopupOnFullscreen = true;
        BrowserActivity activity = start(false);
        Thread[] dismissedOn = {null};
        // The dismiss listener records which thread ran it, so the test can check that
        // PopupDismissThread's post reached the main looper.
        activity.popupWindow.setOnDismissListener(() -> dismissedOn[0] = Thread.currentThread());
        activity.x5WebView.getWebChromeClient().onShowCustomView(new View(activity), new Hidden());
        assertTrue(activity.popupWindow.isShowing());
        // PopupWindow keeps its anchor in the private mAnchor weak reference, and reading it shows
        // that the hint was placed at the popup_anchor view.
        WeakReference<View> anchor = ReflectionHelpers.getField(activity.popupWindow, "mAnchor");
        assertSame(activity.findViewById(R.id.popup_anchor), anchor.get());

        // The dismiss thread sleeps in real time, so the loop waits up to DELAY plus five seconds
        // of wall-clock time and idles the main looper every 100 ms so the posted dismiss runs.
        long deadline = System.currentTimeMillis() + PopupDismissThread.DELAY + 5000;
        while (activity.popupWindow.isShowing() && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(activity.popupWindow.isShowing());
        assertSame(Looper.getMainLooper().getThread(), dismissedOn[0]);
    }

    @Test
    public void systemProgressHidesBarShowsViewAndFinishesAt100() {
        BrowserActivity activity = start(true);
        WebView view = activity.webView;
        // A link click starts the bar and runs it to 95.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, PAGE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(95, activity.progressBar.getProgress());
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        // Hiding the view lets the following checks see when the client makes it visible again.
        view.setVisibility(View.GONE);

        // At 40 the client hides the bar but leaves the view hidden; at 60 the view is shown.
        client(activity).onProgressChanged(view, 40);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertEquals(View.GONE, view.getVisibility());
        client(activity).onProgressChanged(view, 60);
        assertEquals(View.VISIBLE, view.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // After 200 ms of looper time the bar's animation has run on to 100.
        assertEquals(100, activity.progressBar.getProgress());
    }

    @Test
    public void x5ProgressHidesBarAndShowsViewAt60() {
        BrowserActivity activity = start(false);
        activity.x5WebView.setVisibility(View.GONE);
        // At 59 the X5 view stays hidden and at 60 it is shown, so the threshold is exactly 60.
        client(activity).onProgressChanged(page(activity), 59);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertEquals(View.GONE, activity.x5WebView.getVisibility());
        client(activity).onProgressChanged(page(activity), 60);
        assertEquals(View.VISIBLE, activity.x5WebView.getVisibility());
    }

    /**
     * A hand-made request that asks for camera and microphone and records whether it was granted
     * or denied.
     */
    static class Request extends PermissionRequest {
        String[] granted;
        boolean denied;

        @Override
        public Uri getOrigin() {
            return Uri.parse(PAGE);
        }

        @Override
        public String[] getResources() {
            return new String[]{RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE};
        }

        @Override
        public void grant(String[] resources) {
            granted = resources;
        }

        @Override
        public void deny() {
            denied = true;
        }
    }

    // A page's request waits on a prompt that names its origin; the button answers it.
    private static Request ask(BrowserActivity activity, int button) {
        Request request = new Request();
        client(activity).onPermissionRequest(request);
        // Idling the looper lets any posted prompt appear before the test looks for the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        // The request stays unanswered until a button is clicked.
        assertNull(request.granted);
        assertFalse(request.denied);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.html_message)).getText().toString().contains(PAGE));
        dialog.findViewById(button).performClick();
        return request;
    }

    @Test
    public void pagePermissionRequestsAskTheUserOnBothViews() {
        // Both engines are checked in one test, with a fresh activity for each.
        for (boolean systemView : new boolean[]{true, false}) {
            BrowserActivity activity = start(systemView);
            Request allowed = ask(activity, R.id.positive_button);
            // Allowing grants exactly the resources the request listed.
            assertArrayEquals(allowed.getResources(), allowed.granted);
            Request refused = ask(activity, R.id.negative_button);
            assertNull(refused.granted);
            assertTrue(refused.denied);
        }
    }

    @Test
    public void x5LocationPromptShowsHostAndAllowAllows() {
        BrowserActivity activity = start(false);
        List<String> answers = new ArrayList<>();
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> answers.add(origin + " " + allow + " " + retain);
        // The origin is a full URL, but the prompt text only has to contain its host, example.com.
        client(activity).onGeolocationPermissionsShowPrompt("https://example.com", callback);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.html_message)).getText().toString().contains("example.com"));
        dialog.findViewById(R.id.positive_button).performClick();
        // The last answer allows the origin without keeping the choice, and the dialog has closed.
        assertEquals("https://example.com true false", answers.get(answers.size() - 1));
        assertFalse(dialog.isShowing());
    }

    // Opens the page's file input through the client and answers the chooser that started.
    private static void choose(BrowserActivity activity, Runnable open, Uri picked) {
        open.run();
        // The file input starts a chooser for a result, and the test answers that same intent.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A null pick is answered as RESULT_CANCELED with no data.
        Intent data = picked == null ? null : new Intent().setData(picked);
        shadowOf(activity).receiveResult(chooser, picked == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
    }

    @Test
    public void fileInputGetsPickedFileOrNullOnCancel() {
        Uri file = Uri.parse("content://files/1");
        for (boolean systemView : new boolean[]{true, false}) {
            BrowserActivity activity = start(systemView);
            List<Uri[]> got = new ArrayList<>();
            ValueCallback<Uri[]> callback = got::add;
            choose(activity, () -> client(activity).onShowFileChooser(page(activity), callback, null), file);
            choose(activity, () -> client(activity).onShowFileChooser(page(activity), callback, null), null);
            // Each chooser answers exactly once: first the picked URI in an array, then null for
            // the cancel.
            assertEquals(2, got.size());
            assertArrayEquals(new Uri[]{file}, got.get(0));
            assertNull(got.get(1));
        }
    }

    @Test
    public void x5SingleFileInputGetsPickedFile() {
        BrowserActivity activity = start(false);
        Uri file = Uri.parse("content://files/2");
        List<Uri> got = new ArrayList<>();
        // The single-file openFileChooser path gives its callback one Uri, not an array.
        choose(activity, () -> client(activity).openFileChooser(got::add, "*/*", ""), file);
        assertEquals(List.of(file), got);
    }

    @Test
    public void receivedTitleReachesAddressField() {
        for (boolean systemView : new boolean[]{true, false}) {
            BrowserActivity activity = start(systemView);
            // On both engines the received title replaces the address field's text.
            client(activity).onReceivedTitle(page(activity), "Page title");
            assertEquals("Page title", activity.addressInput.getText().toString());
        }
    }
}
