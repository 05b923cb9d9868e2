/*
 * A dialog button handler that cancels its dialog whichever button was pressed, so any cancel
 * listener set on that dialog also runs.
 */
package app.webview;

import android.content.DialogInterface;

// Cancels the dialog.
public final class DialogCancelListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object owner;

    public DialogCancelListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
