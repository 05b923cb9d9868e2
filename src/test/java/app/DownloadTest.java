/*
 * Robolectric tests of the download flow against a real loopback HTTP server. Each test serves a
 * body under a path, gives the URL to a web view's download listener, and then waits for the
 * dialog, toast or permission request that follows. Server threads and the transfer run off the
 * main thread, so await() sleeps in real time and idles the main looper between checks. Files
 * named by the saved dialog are deleted after each test.
 */
package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import app.config.AppConfig;
import app.startup.BrowserActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.RecordingWebView.class)
public class DownloadTest {
    /**
     * The served body, compared byte for byte with the saved file.
     */
    private static final byte[] REPORT = "%PDF-1.4 served report bytes".getBytes();
    private HttpServer server;
    private ExecutorService pool;
    /**
     * Filled by saved() and deleted in tearDown, so downloaded files do not outlast the test.
     */
    private final List<File> written = new ArrayList<>();

    @Rule
    public final ExternalResource config = TestSupport.config();

    @Before
    public void setUp() throws IOException {
        pool = Executors.newCachedThreadPool();
        // Port 0 lets the system pick a free loopback port, and a backlog of 0 takes the default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A cached pool lets requests such as a HEAD followed by a GET be served at the same time.
        server.setExecutor(pool);
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
        // shutdownNow interrupts handlers that are still writing, such as the slow transfer.
        pool.shutdownNow();
        for (File file : written) {
            file.delete();
        }
    }

    private String link(String path) {
        InetSocketAddress address = server.getAddress();
        // The URL is built from the bound address, so it uses the port the server actually got.
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + path;
    }

    // Serves body under path, named by Content-Disposition when name is given.
    private String serve(String path, int status, String name, byte[] body) {
        server.createContext(path, exchange -> answer(exchange, status, name, body.length, out -> out.write(body)));
        return link(path);
    }

    private interface Body {
        void write(OutputStream out) throws IOException;
    }

    private static void answer(HttpExchange exchange, int status, String name, long length, Body body) throws IOException {
        if (name != null) {
            exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + name + "\"");
        }
        boolean head = exchange.getRequestMethod().equals("HEAD");
        // sendResponseHeaders takes -1 for no body and a positive count for a fixed length; a
        // length of 0, as for the 404, means chunked with nothing written.
        exchange.sendResponseHeaders(status, head ? -1 : length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) body.write(out);
        }
    }

    private static BrowserActivity start() {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // Storage permission is granted after setup, so downloads can write without a prompt.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return activity;
    }

    private static DownloadListener systemListener() {
        // Gives tests that do not need the activity a listener from the system web view.
        AppConfig.useSystemWebView = true;
        return shadowOf(start().webView).getDownloadListener();
    }

    /**
     * Checks every 20 ms for up to ten seconds of real time and idles the main looper each round
     * so posted UI work runs; it fails with "timed out" otherwise.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // Starts a download through listener and returns the download dialog that follows.
    private static Dialog offer(DownloadListener listener, String url) throws InterruptedException {
        listener.onDownloadStart(url, "agent", null, "application/octet-stream", -1);
        await(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.html_message)).getText().toString();
    }

    // Waits for the saved dialog and returns the file it names, to be deleted after the test.
    private File saved() throws InterruptedException {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Formatting the message with an empty argument gives its fixed prefix, so the rest of the
        // shown text is the saved file's path.
        String prefix = string(R.string.save_dialog_message, "");
        String text = shadowOf(dialog).getMessage().toString();
        assertTrue(text, text.startsWith(prefix));
        File file = new File(text.substring(prefix.length()));
        written.add(file);
        return file;
    }

    private void downloadsReport(BrowserActivity activity, DownloadListener listener) throws Exception {
        String url = serve("/get", 200, "report.pdf", REPORT);
        Dialog dialog = offer(listener, url);
        assertTrue(message(dialog), message(dialog).contains("report.pdf"));
        dialog.findViewById(R.id.positive_button).performClick();
        // While the transfer runs, the bottom bar is shown with the first button disabled and the
        // second enabled; the two swap once it ends.
        assertEquals(View.VISIBLE, activity.bottomView.getVisibility());
        assertFalse(activity.buttonFirst.isEnabled());
        assertTrue(activity.buttonSecond.isEnabled());
        File file = saved();
        assertEquals("report.pdf", file.getName());
        assertArrayEquals(REPORT, Files.readAllBytes(file.toPath()));
        // A finished download leaves the progress at 100.
        assertEquals(100, activity.downloadProgress.getProgress());
        assertTrue(activity.buttonFirst.isEnabled());
        assertFalse(activity.buttonSecond.isEnabled());
    }

    @Test
    public void systemViewDownloadSavesServedFile() throws Exception {
        AppConfig.useSystemWebView = true;
        BrowserActivity activity = start();
        downloadsReport(activity, shadowOf(activity.webView).getDownloadListener());
    }

    @Test
    public void x5ViewDownloadSavesServedFile() throws Exception {
        BrowserActivity activity = start();
        downloadsReport(activity, shadowOf((WebView) activity.x5WebView.getView()).getDownloadListener());
    }

    @Test
    public void closedPortOrErrorStatusShowsMessageAndNoDialog() throws Exception {
        DownloadListener listener = systemListener();
        int port;
        // Binding port 0 and then closing the socket gives a port that nothing listens on, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        String closed = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port + "/file.bin";
        String missing = serve("/missing", 404, null, new byte[0]);
        // A refused connection and a 404 status end the same way: the unreachable-link toast and
        // no download dialog.
        for (String url : Arrays.asList(closed, missing)) {
            ShadowToast.reset();
            listener.onDownloadStart(url, "agent", null, "application/octet-stream", -1);
            await(() -> ShadowToast.getLatestToast() != null);
            assertEquals(string(R.string.link_unreachable), ShadowToast.getTextOfLatestToast());
            assertNull(ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void withoutStoragePermissionAsksForItAndShowsNoDialog() throws Exception {
        AppConfig.useSystemWebView = true;
        // Built without start(), so WRITE_EXTERNAL_STORAGE is not granted.
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        String url = serve("/get", 200, "report.pdf", REPORT);
        shadowOf(activity.webView).getDownloadListener().onDownloadStart(url, "agent", null, "application/pdf", -1);
        await(() -> shadowOf(activity).getLastRequestedPermission() != null);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void failedTransferShowsMessageAndEnablesStartAgain() throws Exception {
        AppConfig.useSystemWebView = true;
        BrowserActivity activity = start();
        server.createContext("/broken", exchange ->
                answer(exchange, exchange.getRequestMethod().equals("HEAD") ? 200 : 500, "broken.bin", -1, out -> { }));
        Dialog dialog = offer(shadowOf(activity.webView).getDownloadListener(), link("/broken"));
        dialog.findViewById(R.id.positive_button).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        // One more idle runs UI updates posted after the toast, so the buttons are checked in
        // their final state.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(string(R.string.download_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.buttonFirst.isEnabled());
        assertFalse(activity.buttonSecond.isEnabled());
        // A failed transfer never shows the saved dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Saving an image whose link has no file name fails the same way.
        ShadowToast.reset();
        // The hit test makes the long press see an image at this link, and the first item of its
        // menu is chosen.
        shadowOf(activity.webView).setHitTestResult(
                ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, link("/?img=x")));
        shadowOf(activity.webView).getOnLongClickListener().onLongClick(activity.webView);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(string(R.string.download_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.buttonFirst.isEnabled());
    }

    @Test
    public void pauseStopsTransferAndCloseHidesBar() throws Exception {
        AppConfig.useSystemWebView = true;
        BrowserActivity activity = start();
        // 256 chunks of 16 KB give a body of 4,194,304 bytes.
        byte[] chunk = new byte[16 * 1024];
        int chunks = 256;
        AtomicInteger gets = new AtomicInteger();
        CountDownLatch stopped = new CountDownLatch(1);
        server.createContext("/slow", exchange -> {
            // Only the first GET sleeps 20 ms between chunks, so the pause can catch it
            // mid-transfer; a later GET after restarting runs at full speed.
            boolean first = !exchange.getRequestMethod().equals("HEAD") && gets.incrementAndGet() == 1;
            answer(exchange, 200, "big.bin", (long) chunk.length * chunks, out -> {
                for (int i = 0; i < chunks; i++) {
                    try {
                        out.write(chunk);
                        out.flush();
                        if (first) Thread.sleep(20);
                    } catch (IOException | InterruptedException e) {
                        stopped.countDown();
                        return;
                    }
                }
            });
        });
        Dialog dialog = offer(shadowOf(activity.webView).getDownloadListener(), link("/slow"));
        dialog.findViewById(R.id.positive_button).performClick();
        assertFalse(activity.buttonFirst.isEnabled());

        activity.buttonSecond.performClick();
        assertTrue(activity.buttonFirst.isEnabled());
        assertFalse(activity.buttonSecond.isEnabled());
        // Waits until the server sees the client stop reading.
        assertTrue("transfer still reading", stopped.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        activity.buttonFirst.performClick();
        // Pressing the first button again starts the download once more, and the saved file has
        // the full 4,194,304 bytes.
        assertEquals(chunk.length * chunks, saved().length());

        // The third button hides the bottom bar.
        activity.buttonThird.performClick();
        assertEquals(View.GONE, activity.bottomView.getVisibility());
    }

    @Test
    public void longNameIsCutToLastFortyCharactersAfterDots() throws Exception {
        // The name is 10 + 40 + 10 = 60 characters, so the dialog shows ".." followed by its
        // characters from index 20 onward through R.string.gevy.
        String name = "quarterly-" + "0123456789".repeat(4) + "-final.pdf";
        Dialog dialog = offer(systemListener(), serve("/long", 200, name, REPORT));
        assertEquals(string(R.string.gevy, ".." + name.substring(name.length() - 40)), message(dialog));
    }
}
