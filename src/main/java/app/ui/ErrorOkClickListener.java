/*
 * Only dismisses the dialog, whichever button was pressed.
 */
package app.ui;

import android.content.DialogInterface;

// Closes InfoDialog's error alert.
public final class ErrorOkClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
