/*
 * Forwards a click on one of InfoDialog's buttons to its stored listener, with the matching
 * platform button constant, and then closes the dialog.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;

/**
 * InfoDialog's buttons: index 0 is the negative button, 1 the positive.
 */
public final class DialogButtonClickListener implements View.OnClickListener {
    public final InfoDialog dialog;
    public final int index;

    public DialogButtonClickListener(InfoDialog dialog, int index) {
        this.dialog = dialog;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        DialogInterface.OnClickListener listener = index == 0 ? dialog.negativeListener : dialog.positiveListener;
        if (listener != null) {
            listener.onClick(dialog, index == 0 ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE);
        }
        // Runs even with no listener set, so each button always closes the dialog, after the
        // listener has run if there is one.
        dialog.dismiss();
    }
}
