/*
 * Handles a button click for a system web view alert or confirm. The stored result is always
 * released, so the waiting script resumes on either button. Every mode except 1 and 3 ends in
 * cancel.
 */
package app.webview;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * Releases a system page dialog's JsResult: modes 1 and 3 confirm, 0 and 2 cancel.
 */
public final class JsResultListener implements DialogInterface.OnClickListener {
    public final JsResult result;
    public final int mode;

    public JsResultListener(JsResult result, int mode) {
        this.result = result;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mode == 1 || mode == 3) {
            result.confirm();
        } else {
            result.cancel();
        }
    }
}
