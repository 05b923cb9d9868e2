/*
 * Collects dialog settings in an AlertParams and turns them into a platform AlertDialog in create.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Builds an alert with a title, a message and a positive button from its params.
 */
public final class AlertBuilder {
    public final AlertParams params;

    public AlertBuilder(Context context) {
        this.params = new AlertParams(context);
    }

    public void setCancelListener(DialogInterface.OnCancelListener listener) {
        params.cancelListener = listener;
    }

    /**
     * Reads params at call time, so fields set after construction but before create take effect,
     * and each call builds a new dialog from the current values.
     */
    public Dialog create() {
        return new AlertDialog.Builder(params.context)
                .setTitle(params.title)
                .setMessage(params.message)
                .setPositiveButton(params.positiveText, params.positiveListener)
                .setOnCancelListener(params.cancelListener)
                .create();
    }
}
