/*
 * Routes a click to one of several actions picked by the integer mode fixed at construction, with
 * owner and target holding that mode's objects. Mode 0 runs a PendingAction, mode 1 passes a menu
 * item to a toolbar's window callback, and mode 2 starts a transfer for a URL and toggles two
 * BrowserActivity buttons. Any other mode copies an EditText's text to the clipboard and shows a
 * toast. Service names, paths and messages come from embedded strings decoded by unwrapText and
 * then DecodeUtils.decodeText. The casts in onClick need each constructor's arguments to match the
 * mode; for example, mode 3 from the first constructor needs an Activity owner and an EditText
 * target.
 */
package app.ui2;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Calendar;
import java.util.concurrent.Executors;

import app.action.PendingAction;
import app.download.ManagerHolder;
import app.download.ServiceHolder;
import app.download.TransferInfo;
import app.menu.SimpleMenuItem;
import app.startup.BrowserActivity;
import app.startup.DecodeUtils;
import app.ui.DownloadProgressListener;

public final class ClickActionListener implements View.OnClickListener {
    /**
     * Selects the onClick branch: 0, 1 and 2 have their own cases, and every other value, 3
     * included, falls to the clipboard copy.
     */
    public final int mode;
    /**
     * Per-mode object: a PendingAction for 0, the SimpleMenuItem for 1, the URL String for 2, and
     * the Activity for the clipboard branch.
     */
    public final Object owner;
    /**
     * Per-mode object: the ToolbarWrapper for 1, the BrowserActivity for 2, and the EditText for
     * the clipboard branch; mode 0 never reads it.
     */
    public final Object target;

    /**
     * Builds a mode 3 listener, so each click copies the edit text's current content through the
     * activity's clipboard service.
     */
    public ClickActionListener(Activity activity, EditText editText) {
        this.mode = 3;
        this.owner = activity;
        this.target = editText;
        getToken();
    }

    /**
     * General constructor; the view and owner must have the runtime types that onClick casts them
     * to for the chosen mode, or the click throws ClassCastException.
     */
    public ClickActionListener(KeyEvent.Callback view, Object owner, int mode) {
        this.mode = mode;
        this.target = view;
        this.owner = owner;
        getToken();
    }

    /**
     * Mode 1 listener; the SimpleMenuItem is built once here from the toolbar's context and title
     * and reused for every click.
     */
    public ClickActionListener(ToolbarWrapper wrapper) {
        this.mode = 1;
        this.target = wrapper;
        this.owner = new SimpleMenuItem(wrapper.toolbar.getContext(), wrapper.title);
        getToken();
    }

    /** Does nothing. */
    public static void touch(String s, String s2) {}

    /**
     * Base64-decodes the input, keeps the part after the separator and unescapes
     * quotes, newlines and carriage returns. Returns the input unchanged if it
     * cannot be decoded.
     */
    public static String unwrapText(String str) {
        String payload;
        try {
            SystemClock.elapsedRealtime();
            // Base64.decode with flag 0 is the DEFAULT flag and throws IllegalArgumentException on
            // malformed input, which the catch turns into returning the input.
            byte[] bytes = Base64.decode(str, 0);
            System.currentTimeMillis();
            // new String(bytes) uses the platform default charset, which is UTF-8 on Android.
            String decoded = new String(bytes);
            getToken();
            touch("e\u00fa\u0101", "e\u00fa\u0101");
            // Index 1 is the text between the first and second separator, so any text after a
            // second separator is dropped. Input with no separator throws
            // ArrayIndexOutOfBoundsException and comes back unchanged.
            String[] parts = decoded.split("e\u00fa\u0101");
            System.nanoTime();
            payload = parts[1];
        } catch (Exception unused) {
            getToken();
            return str;
        }
        VelocityTracker.obtain();
        getToken();
        Calendar.getInstance();
        getToken();
        touch("'", "'");
        // Unescaping runs in order: \' becomes a quote, then \n becomes a newline, then \r is
        // deleted outright rather than turned into a carriage return. For example, a\nb\r becomes
        // a, a newline, then b.
        String unescaped = payload.replace("\\'", "'");
        System.currentTimeMillis();
        getToken();
        touch("\\n", "\\n");
        getToken();
        touch("\n", "\n");
        unescaped = unescaped.replace("\\n", "\n");
        Executors.defaultThreadFactory();
        getToken();
        ViewConfiguration.getLongPressTimeout();
        getToken();
        touch("", "");
        unescaped = unescaped.replace("\\r", "");
        Thread.yield();
        getToken();
        return unescaped;
    }

    /** Returns a fixed marker string; callers ignore the result. */
    public static String getToken() {
        return "l620s8pbdjwnduoe33vtshxlb012mqqijckyqjtqgavq6";
    }

    @Override
    public final void onClick(View v) {
        ServiceHolder serviceA;
        // Every case returns except mode 2 after a transfer has already started, which throws
        // instead.
        switch (this.mode) {
            case 0:
                ((PendingAction) this.owner).perform();
                getToken();
                return;
            case 1:
                ToolbarWrapper wrapper = (ToolbarWrapper) this.target;
                Window.Callback callback = wrapper.windowCallback;
                // The item is sent only when a window callback exists and the menu has been
                // prepared; otherwise the click does nothing.
                if (callback != null && wrapper.menuPrepared) {
                    callback.onMenuItemSelected(0, (SimpleMenuItem) this.owner);
                }
                getToken();
                return;
            case 2:
                String url = (String) this.owner;
                serviceA = ManagerHolder.instance;
                // getClass on a null reference throws NullPointerException, so
                // ManagerHolder.instance must be set before any mode 2 click.
                serviceA.getClass();
                TransferInfo transferInfo = new TransferInfo(url);
                getToken();
                Calendar.getInstance();
                // The transfer's destination path is an embedded string decoded in two stages,
                // first by unwrapText and then by DecodeUtils.decodeText.
                transferInfo.path = DecodeUtils.decodeText(unwrapText("ZceaxINlw7rEgXhhdkhtTVNOdzduSGxNU0RMM05rWTJGeVpDOVFhV04wZFhKbGM4TzV4NVRFZzhlWXc3ckVqdz09ZcO6xIFjYcSD"));
                // Configures the transfer before it starts: reload forced, no tag, a progress
                // callback value of 300 and a monitor update interval of 400, passed as they
                // stand.
                transferInfo.forceReload = true;
                transferInfo.tag = null;
                transferInfo.progressCallbackTimes = 300;
                transferInfo.runner.monitor.updateInterval = 400;
                // Progress reports go to a DownloadProgressListener that holds this click
                // listener.
                transferInfo.listener = new DownloadProgressListener(this);
                // Only an unstarted transfer is started; after that the first button is disabled
                // and the second enabled, and the click returns.
                if (!transferInfo.started) {
                    transferInfo.start();
                    BrowserActivity browserActivity = (BrowserActivity) this.target;
                    browserActivity.buttonFirst.setEnabled(false);
                    browserActivity.buttonSecond.setEnabled(true);
                    getToken();
                    return;
                }
                getToken();
                touch("x5xlxIVlw7rEgXc3ckhtTVNQdzduSGxNU0RTV1lnZVc5MUlITjBZWEowSUhSb1pTQjBZWE5ySUcxaGJuVmhiR3g1TENCcGRDQnRaV0Z1Y3lCMGFHbHpJSFJoYzJzZ1pHOWxjMjVjSjNRZ1ltVnNiMjVuSUhSdklHRWdjWFZsZFdVc0lITnZJSGx2ZFNCdGRYTjBJRzV2ZENCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU55WldGa2VTZ3BJRzl5SUVsdVVYVmxkV1ZVWVhOckkyVnVjWFZsZFdVb0tTQmlaV1p2Y21VZ2VXOTFJSE4wWVhKMEtDa2dkR2hwY3lCdFpYUm9iMlF1SUVadmNpQmtaWFJoYVd3NklFbG1JSFJvYVhNZ2RHRnpheUJrYjJWemJsd25kQ0JpWld4dmJtY2dkRzhnWVNCeGRXVjFaU3dnZDJoaGRDQnBjeUJxZFhOMElHRnVJR2x6YjJ4aGRHVmtJSFJoYzJzc0lIbHZkU0JxZFhOMElHNWxaV1FnZEc4Z2FXNTJiMnRsSUVKaGMyVkViM2R1Ykc5aFpGUmhjMnNqYzNSaGNuUW9LU0IwYnlCemRHRnlkQ0IwYUdseklIUmhjMnNzSUhSb1lYUmNKM01nWVd4c0xpQkpiaUJ2ZEdobGNpQjNiM0prY3l3Z1NXWWdkR2hwY3lCMFlYTnJJR1J2WlhOdVhDZDBJR0psYkc5dVp5QjBieUJoSUhGMVpYVmxMQ0I1YjNVZ2JYVnpkQ0J1YjNRZ2FXNTJiMnRsSUVKaGMyVkViM2R1Ykc5aFpGUmhjMnNqY21WaFpIa29LU0J0WlhSb2IyUWdiM0lnU1c1UmRXVjFaVlJoYzJzalpXNXhkV1YxWlNncElHMWxkR2h2WkNCaVpXWnZjbVVnYVc1MmIydGxJRUpoYzJWRWIzZHViRzloWkZSaGMyc2pjM1JoY25Rb0tTd2dTV1lnZVc5MUlHUnZJSFJvWVhRZ1lXNWtJR2xtSUhSb1pYSmxJR2x6SUhSb1pTQnpZVzFsSUd4cGMzUmxibVZ5SUc5aWFtVmpkQ0IwYnlCemRHRnlkQ0JoSUhGMVpYVmxJR2x1SUdGdWIzUm9aWElnZEdoeVpXRmtMQ0IwYUdseklIUmhjMnNnYldGNUlHSmxJR0Z6YzJWdFlteGxaQ0JpZVNCMGFHVWdjWFZsZFdVc0lHbHVJSFJvWVhRZ1kyRnpaU3dnZDJobGJpQjViM1VnYVc1MmIydGxJRUpoYzJWRWIzZHViRzloWkZSaGMyc2pjM1JoY25Rb0tTQnRZVzUxWVd4c2VTQjBieUJ6ZEdGeWRDQjBhR2x6SUhSaGMyc2diM0lnZEdocGN5QjBZWE5ySUdseklITjBZWEowWldRZ1lua2dkR2hsSUhGMVpYVmxMQ0IwYUdWeVpTQnBjeUJoYmlCbGVHTmxjSFJwYjI0Z1luVnlhV1ZrSUdsdUlIUm9aWEpsTENCaVpXTmhkWE5sSUhSb2FYTWdkR0Z6YXlCdlltcGxZM1FnYVhNZ2MzUmhjblJsWkNCMGQyOGdkR2x0WlhNZ2QybDBhRzkxZENCa1pXTnNZWEpsSUVKaGMyVkViM2R1Ykc5aFpGUmhjMnNqY21WMWMyVW9LU0E2SURFdUlIbHZkU0JwYm5admEyVWdRbUZ6WlVSdmQyNXNiMkZrVkdGemF5TnpkR0Z5ZENncElHMWhiblZoYkd4NU95QWdNaTRnZEdobElIRjFaWFZsSUhOMFlYSjBJSFJvYVhNZ2RHRnpheUJoZFhSdmJXRjBhV05oYkd4NUxzTzV4NVRFZzhPNXg1VEVrUT09ZcO6xIFk7p+IxIU=",
                        "x5xlxIVlw7rEgXc3ckhtTVNQdzduSGxNU0RTV1lnZVc5MUlITjBZWEowSUhSb1pTQjBZWE5ySUcxaGJuVmhiR3g1TENCcGRDQnRaV0Z1Y3lCMGFHbHpJSFJoYzJzZ1pHOWxjMjVjSjNRZ1ltVnNiMjVuSUhSdklHRWdjWFZsZFdVc0lITnZJSGx2ZFNCdGRYTjBJRzV2ZENCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU55WldGa2VTZ3BJRzl5SUVsdVVYVmxkV1ZVWVhOckkyVnVjWFZsZFdVb0tTQmlaV1p2Y21VZ2VXOTFJSE4wWVhKMEtDa2dkR2hwY3lCdFpYUm9iMlF1SUVadmNpQmtaWFJoYVd3NklFbG1JSFJvYVhNZ2RHRnpheUJrYjJWemJsd25kQ0JpWld4dmJtY2dkRzhnWVNCeGRXVjFaU3dnZDJoaGRDQnBjeUJxZFhOMElHRnVJR2x6YjJ4aGRHVmtJSFJoYzJzc0lIbHZkU0JxZFhOMElHNWxaV1FnZEc4Z2FXNTJiMnRsSUVKaGMyVkViM2R1Ykc5aFpGUmhjMnNqYzNSaGNuUW9LU0IwYnlCemRHRnlkQ0IwYUdseklIUmhjMnNzSUhSb1lYUmNKM01nWVd4c0xpQkpiaUJ2ZEdobGNpQjNiM0prY3l3Z1NXWWdkR2hwY3lCMFlYTnJJR1J2WlhOdVhDZDBJR0psYkc5dVp5QjBieUJoSUhGMVpYVmxMQ0I1YjNVZ2JYVnpkQ0J1YjNRZ2FXNTJiMnRsSUVKaGMyVkViM2R1Ykc5aFpGUmhjMnNqY21WaFpIa29LU0J0WlhSb2IyUWdiM0lnU1c1UmRXVjFaVlJoYzJzalpXNXhkV1YxWlNncElHMWxkR2h2WkNCaVpXWnZjbVVnYVc1MmIydGxJRUpoYzJWRWIzZHViRzloWkZSaGMyc2pjM1JoY25Rb0tTd2dTV1lnZVc5MUlHUnZJSFJvWVhRZ1lXNWtJR2xtSUhSb1pYSmxJR2x6SUhSb1pTQnpZVzFsSUd4cGMzUmxibVZ5SUc5aWFtVmpkQ0IwYnlCemRHRnlkQ0JoSUhGMVpYVmxJR2x1SUdGdWIzUm9aWElnZEdoeVpXRmtMQ0IwYUdseklIUmhjMnNnYldGNUlHSmxJR0Z6YzJWdFlteGxaQ0JpZVNCMGFHVWdjWFZsZFdVc0lHbHVJSFJvWVhRZ1kyRnpaU3dnZDJobGJpQjViM1VnYVc1MmIydGxJRUpoYzJWRWIzZHViRzloWkZSaGMyc2pjM1JoY25Rb0tTQnRZVzUxWVd4c2VTQjBieUJ6ZEdGeWRDQjBhR2x6SUhSaGMyc2diM0lnZEdocGN5QjBZWE5ySUdseklITjBZWEowWldRZ1lua2dkR2hsSUhGMVpYVmxMQ0IwYUdWeVpTQnBjeUJoYmlCbGVHTmxjSFJwYjI0Z1luVnlhV1ZrSUdsdUlIUm9aWEpsTENCaVpXTmhkWE5sSUhSb2FYTWdkR0Z6YXlCdlltcGxZM1FnYVhNZ2MzUmhjblJsWkNCMGQyOGdkR2x0WlhNZ2QybDBhRzkxZENCa1pXTnNZWEpsSUVKaGMyVkViM2R1Ykc5aFpGUmhjMnNqY21WMWMyVW9LU0E2SURFdUlIbHZkU0JwYm5admEyVWdRbUZ6WlVSdmQyNXNiMkZrVkdGemF5TnpkR0Z5ZENncElHMWhiblZoYkd4NU95QWdNaTRnZEdobElIRjFaWFZsSUhOMFlYSjBJSFJvYVhNZ2RHRnpheUJoZFhSdmJXRjBhV05oYkd4NUxzTzV4NVRFZzhPNXg1VEVrUT09ZcO6xIFk7p+IxIU=");
                // Reaching here means the transfer had already started, so the click fails with an
                // IllegalStateException whose message is decoded from an embedded string.
                String message = DecodeUtils.decodeText(unwrapText("x5xlxIVlw7rEgXc3ckhtTVNQdzduSGxNU0RTV1lnZVc5MUlITjBZWEowSUhSb1pTQjBZWE5ySUcxaGJuVmhiR3g1TENCcGRDQnRaV0Z1Y3lCMGFHbHpJSFJoYzJzZ1pHOWxjMjVjSjNRZ1ltVnNiMjVuSUhSdklHRWdjWFZsZFdVc0lITnZJSGx2ZFNCdGRYTjBJRzV2ZENCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU55WldGa2VTZ3BJRzl5SUVsdVVYVmxkV1ZVWVhOckkyVnVjWFZsZFdVb0tTQmlaV1p2Y21VZ2VXOTFJSE4wWVhKMEtDa2dkR2hwY3lCdFpYUm9iMlF1SUVadmNpQmtaWFJoYVd3NklFbG1JSFJvYVhNZ2RHRnpheUJrYjJWemJsd25kQ0JpWld4dmJtY2dkRzhnWVNCeGRXVjFaU3dnZDJoaGRDQnBjeUJxZFhOMElHRnVJR2x6YjJ4aGRHVmtJSFJoYzJzc0lIbHZkU0JxZFhOMElHNWxaV1FnZEc4Z2FXNTJiMnRsSUVKaGMyVkViM2R1Ykc5aFpGUmhjMnNqYzNSaGNuUW9LU0IwYnlCemRHRnlkQ0IwYUdseklIUmhjMnNzSUhSb1lYUmNKM01nWVd4c0xpQkpiaUJ2ZEdobGNpQjNiM0prY3l3Z1NXWWdkR2hwY3lCMFlYTnJJR1J2WlhOdVhDZDBJR0psYkc5dVp5QjBieUJoSUhGMVpYVmxMQ0I1YjNVZ2JYVnpkQ0J1YjNRZ2FXNTJiMnRsSUVKaGMyVkViM2R1Ykc5aFpGUmhjMnNqY21WaFpIa29LU0J0WlhSb2IyUWdiM0lnU1c1UmRXVjFaVlJoYzJzalpXNXhkV1YxWlNncElHMWxkR2h2WkNCaVpXWnZjbVVnYVc1MmIydGxJRUpoYzJWRWIzZHViRzloWkZSaGMyc2pjM1JoY25Rb0tTd2dTV1lnZVc5MUlHUnZJSFJvWVhRZ1lXNWtJR2xtSUhSb1pYSmxJR2x6SUhSb1pTQnpZVzFsSUd4cGMzUmxibVZ5SUc5aWFtVmpkQ0IwYnlCemRHRnlkQ0JoSUhGMVpYVmxJR2x1SUdGdWIzUm9aWElnZEdoeVpXRmtMQ0IwYUdseklIUmhjMnNnYldGNUlHSmxJR0Z6YzJWdFlteGxaQ0JpZVNCMGFHVWdjWFZsZFdVc0lHbHVJSFJvWVhRZ1kyRnpaU3dnZDJobGJpQjViM1VnYVc1MmIydGxJRUpoYzJWRWIzZHViRzloWkZSaGMyc2pjM1JoY25Rb0tTQnRZVzUxWVd4c2VTQjBieUJ6ZEdGeWRDQjBhR2x6SUhSaGMyc2diM0lnZEdocGN5QjBZWE5ySUdseklITjBZWEowWldRZ1lua2dkR2hsSUhGMVpYVmxMQ0IwYUdWeVpTQnBjeUJoYmlCbGVHTmxjSFJwYjI0Z1luVnlhV1ZrSUdsdUlIUm9aWEpsTENCaVpXTmhkWE5sSUhSb2FYTWdkR0Z6YXlCdlltcGxZM1FnYVhNZ2MzUmhjblJsWkNCMGQyOGdkR2x0WlhNZ2QybDBhRzkxZENCa1pXTnNZWEpsSUVKaGMyVkViM2R1Ykc5aFpGUmhjMnNqY21WMWMyVW9LU0E2SURFdUlIbHZkU0JwYm5admEyVWdRbUZ6WlVSdmQyNXNiMkZrVkdGemF5TnpkR0Z5ZENncElHMWhiblZoYkd4NU95QWdNaTRnZEdobElIRjFaWFZsSUhOMFlYSjBJSFJvYVhNZ2RHRnpheUJoZFhSdmJXRjBhV05oYkd4NUxzTzV4NVRFZzhPNXg1VEVrUT09ZcO6xIFk7p+IxIU="));
                throw new IllegalStateException(message);
            default:
                // The clipboard branch: owner must be an Activity and target an EditText.
                Activity activity = (Activity) this.owner;
                getToken();
                Thread.yield();
                ((ClipboardManager) activity.getSystemService(DecodeUtils.decodeText(unwrapText("ZGPEh2XDusSBdzdudW40akVrY081eDVURWcyTnNhWEJpYjJGeVpNTzV4NVRFZzhlY1lzU1Rlw7rEgcO5ZcSH")))).setPrimaryClip(ClipData.newPlainText(((EditText) this.target).getText(), ((EditText) this.target).getText()));
                getToken();
                touch("x5zDusSJZcO6xIF4NXhoeEpQRHVjZVV4SVBtbkxybG1ham5vSUhsdDdMbnU0L21pN2ZvdEozbGlMRGxpYXJsaUlmbW5iL0R1Y2VVeElQSG1zTzV4SlU9ZcO6xIHHlmXEiQ==",
                        "x5zDusSJZcO6xIF4NXhoeEpQRHVjZVV4SVBtbkxybG1ham5vSUhsdDdMbnU0L21pN2ZvdEozbGlMRGxpYXJsaUlmbW5iL0R1Y2VVeElQSG1zTzV4SlU9ZcO6xIHHlmXEiQ==");
                // Confirms the copy with a short toast whose text is decoded the same way as the
                // other embedded strings.
                Toast.makeText(activity, DecodeUtils.decodeText(unwrapText("x5zDusSJZcO6xIF4NXhoeEpQRHVjZVV4SVBtbkxybG1ham5vSUhsdDdMbnU0L21pN2ZvdEozbGlMRGxpYXJsaUlmbW5iL0R1Y2VVeElQSG1zTzV4SlU9ZcO6xIHHlmXEiQ==")), Toast.LENGTH_SHORT).show();
                getToken();
                return;
        }
    }
}
