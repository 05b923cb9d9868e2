/*
 * A dialog button handler for an X5 page's alert or confirm. Every click releases the stored
 * result one way or the other, so the page's script stops waiting whichever button is pressed. Any
 * mode other than 1 or 3 cancels, not only 0 and 2.
 */
package app.webview;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.JsResult;

/**
 * The X5 twin of JsResultListener: modes 1 and 3 confirm, 0 and 2 cancel.
 */
public final class JsResultHandler implements DialogInterface.OnClickListener {
    public final JsResult result;
    public final int mode;

    public JsResultHandler(JsResult result, int mode) {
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
