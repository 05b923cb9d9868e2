/*
 * Tests the long-press image menu and the JavaScript download bridge of BrowserActivity. A
 * long-press is simulated by giving the shadow a hit-test result and calling the view's long-click
 * listener directly, and menu options are clicked through ShadowAlertDialog. Each saved file is
 * found from the toast text, kept in written and deleted after the test. The config rule resets
 * static settings such as longPressMenuEnabled between tests, and the bridges come from
 * RecordingWebView's record of added interfaces.
 */
package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import app.config.AppConfig;
import app.startup.BrowserActivity;
import app.startup.DecodeUtils;
import app.startup.MainApplication;
import app.webview.AltJsBridge;
import app.webview.DownloadTask;
import app.webview.JsBridge;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.RecordingWebView.class)
public class LongPressTest {
    /**
     * PAYLOAD serves both as the body of the data URL and, after Base64.decode, as the bytes a
     * saved file must contain.
     */
    private static final String PAYLOAD = "iVBORw0KGgo=";
    private static final String PNG = "data:image/png;base64," + PAYLOAD;
    private final List<File> written = new ArrayList<>();

    @Rule
    public final ExternalResource config = TestSupport.config();

    @After
    public void tearDown() {
        for (File file : written) {
            file.delete();
        }
    }

    private static BrowserActivity start(boolean granted) {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        if (granted) {
            // The permission is granted after setup, so only checks made at press time see it, as
            // the second test relies on.
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return activity;
    }

    private static WebView inner(BrowserActivity activity) {
        return (WebView) activity.x5WebView.getView();
    }

    // Long-presses the view on a hit of the given type and URL. WebView.performLongClick goes to
    // the web engine, absent here, so the long-click listener that the view holds is called.
    private static boolean press(WebView view, int type, String url) {
        // The hit-test result is set first, so the listener sees this type and URL as the thing
        // pressed.
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(type, url));
        return shadowOf(view).getOnLongClickListener().onLongClick(view);
    }

    // Presses the image in the X5 view and clicks the menu option.
    private static void choose(BrowserActivity activity, int option) {
        assertTrue(press(inner(activity), WebView.HitTestResult.IMAGE_TYPE, PNG));
        // The option indexes are 0 save, 1 copy, 2 open in a browser and 3 load in this view, as
        // the first test asserts.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
    }

    // The file named by the latest "File saved to" toast, kept for deletion.
    private File savedFile(BrowserActivity activity) {
        String format = activity.getString(R.string.file_saved_format);
        String toast = ShadowToast.getTextOfLatestToast();
        // The path is taken as everything after the text before "%s"; for example, with a format
        // of "Saved to %s", head is "Saved to ".
        String head = format.substring(0, format.indexOf("%s"));
        assertTrue(toast, toast.startsWith(head));
        File file = new File(toast.substring(head.length()));
        // The file is recorded before any assertion on its contents, so tearDown deletes it even
        // if such an assertion fails.
        written.add(file);
        return file;
    }

    private static String hidden(String literal) {
        // The literal becomes the expected toast text by applying DownloadTask.decodeField and
        // then DecodeUtils.decodeText.
        return DecodeUtils.decodeText(DownloadTask.decodeField(literal));
    }

    @Test
    public void x5ImageMenuOptionsDoWhatTheySay() throws Exception {
        BrowserActivity activity = start(true);
        assertTrue(press(inner(activity), WebView.HitTestResult.IMAGE_TYPE, PNG));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(4, shadowOf(dialog).getItems().length);

        shadowOf(dialog).clickOnItem(0);
        // Clicking an option also dismisses the dialog.
        assertFalse(dialog.isShowing());
        File file = savedFile(activity);
        assertArrayEquals(Base64.decode(PAYLOAD, 0), Files.readAllBytes(file.toPath()));
        // After saving, the activity starts a view intent for the saved file's URI.
        assertEquals(Uri.fromFile(file), shadowOf(activity).getNextStartedActivity().getData());

        choose(activity, 1);
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        // Copy places the data URL text itself on the clipboard, not the image.
        assertEquals(PNG, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        choose(activity, 2);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(PNG, browser.getDataString());
        assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));

        choose(activity, 3);
        assertEquals(PNG, shadowOf(inner(activity)).getLastLoadedUrl());
    }

    @Test
    public void x5PressOpensNothingWithoutPermissionOrImageOrWhenMenuIsOff() {
        BrowserActivity activity = start(false);
        // Without the permission the listener returns false, so the press is not consumed and no
        // menu appears.
        assertFalse(press(inner(activity), WebView.HitTestResult.IMAGE_TYPE, PNG));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A plain link hit is not an image, so it also returns false even with the permission
        // granted.
        assertFalse(press(inner(activity), WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://a.example/"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        AppConfig.longPressMenuEnabled = false;
        // With the menu turned off the press is still consumed (true), but no dialog is shown.
        assertTrue(press(inner(activity), WebView.HitTestResult.IMAGE_TYPE, PNG));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void systemViewLinkedImageOpensMenuThatLoadsHere() {
        // The setting must be changed before start, so the activity is built with the system view;
        // the press then goes to activity.webView itself.
        AppConfig.useSystemWebView = true;
        BrowserActivity activity = start(true);
        String url = "https://img.example/a.png";
        assertTrue(press(activity.webView, WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, url));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(4, shadowOf(dialog).getItems().length);
        shadowOf(dialog).clickOnItem(3);
        assertEquals(url, shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void downSavesDataUrlUnderNameFromMimeTypeAndOpensIt() throws Exception {
        BrowserActivity activity = start(true);
        AltJsBridge bridge = TestSupport.RecordingWebView.find(AltJsBridge.class);
        // An empty name makes the bridge derive the file extension from the MIME type, here
        // ".png".
        bridge.down(PNG, "");
        File first = savedFile(activity);
        assertTrue(first.getName().endsWith(".png"));
        assertArrayEquals(Base64.decode(PAYLOAD, 0), Files.readAllBytes(first.toPath()));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(first), view.getData());
        assertEquals("image/png", view.getType());

        bridge.down(PNG, "");
        // A second identical download gets a different file, so the first one is not overwritten.
        assertNotEquals(first, savedFile(activity));
    }

    @Test
    public void downKeepsGivenNameAndRejectsBadNamesAndUrls() throws Exception {
        BrowserActivity activity = start(true);
        AltJsBridge bridge = TestSupport.RecordingWebView.find(AltJsBridge.class);
        bridge.down("data:text/plain;base64,aGk=", "a.txt");
        File file = savedFile(activity);
        assertEquals("a.txt", file.getName());
        assertEquals("hi", new String(Files.readAllBytes(file.toPath())));
        // This takes the view intent from the good download off the queue, so the final assertNull
        // only sees intents from the rejected cases.
        shadowOf(activity).getNextStartedActivity();
        File folder = file.getParentFile();
        // The folder listing taken here proves afterwards that none of the rejected cases wrote a
        // file.
        List<String> before = Arrays.asList(folder.list());

        String invalidName = hidden("x5THnMSHZseYxJF4NXpEdXNTSHc3bkhsTVNENXBhSDVMdTI1WkNONUxpTjVxMmo1Nkd1dzduSGxNU0Q3cCtJdzd6RWh3PT1mx5jEkceaZcSJ");
        String saveFailed = hidden("x5bDusSLZseYxJFZc2VVeEl2RHVjZVV4SVBtbG9ma3U3Ymt1SXZvdmIzbHBMSG90S1hEdWNlVXhJTmlaTVNMZseYxJHHnMeUxI0=");
        // Each row holds a URL, a name and the expected toast. A name with no extension or with a
        // "../" segment gives invalidName. A data URL without ";base64" gives saveFailed. An
        // unknown MIME type with an empty name gives invalidName. Undecodable base64 gives
        // saveFailed even with a valid name.
        String[][] cases = {{PNG, "x", invalidName}, {PNG, "../x.png", invalidName},
                {"data:image/png,AAAA", "", saveFailed}, {"data:foo/bar;base64,AAAA", "", invalidName},
                {"data:image/png;base64,%%%not*base64%%%", "bad.png", saveFailed}};
        for (String[] c : cases) {
            // The reset makes a case that shows no toast compare against null instead of the
            // previous case's text.
            ShadowToast.reset();
            bridge.down(c[0], c[1]);
            assertEquals(c[1], c[2], ShadowToast.getTextOfLatestToast());
        }
        assertEquals(before, Arrays.asList(folder.list()));
        // The "../x.png" case must not have escaped into the parent folder.
        assertFalse(new File(folder.getParentFile(), "x.png").exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void getSourceSetsFlagOnlyForItsHiddenValues() {
        // The first start, in X5 mode, adds an AltJsBridge; the second, with useSystemWebView,
        // adds a JsBridge. The interface record is not cleared in between, so both can be found.
        start(false);
        AltJsBridge alt = TestSupport.RecordingWebView.find(AltJsBridge.class);
        AppConfig.useSystemWebView = true;
        start(false);
        JsBridge js = TestSupport.RecordingWebView.find(JsBridge.class);
        // Each bridge's own decodeText produces the value that switches the flag on and the value
        // that switches it off.
        check(alt::getSource, AltJsBridge.decodeText("ZMWrxI/DumbEj3RydWXDumbEj8O5ZcSR"),
                AltJsBridge.decodeText("ZO6fiMSRw7pmxI9mYWxzZcO6ZsSPx5plxJM="));
        check(js::getSource, JsBridge.decodeText("x5wljZBUf3hNsHZ2cgLoirtTkXQPv5KHkJSX"),
                JsBridge.decodeText("Y2ETnpPnh7WLiENjqJShiceQwQIVg6gCjwLZ"));
    }

    /**
     * The order matters: starting from false after the reset, on sets MainApplication.enabled, any
     * other value leaves it as it is, and off clears it.
     */
    private static void check(Consumer<String> getSource, String on, String off) {
        getSource.accept(on);
        assertTrue(MainApplication.enabled);
        getSource.accept("other");
        assertTrue(MainApplication.enabled);
        getSource.accept(off);
        assertFalse(MainApplication.enabled);
        getSource.accept("other");
        assertFalse(MainApplication.enabled);
    }
}
