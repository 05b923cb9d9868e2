/*
 * Plain holder of what AlertBuilder needs: the context is fixed at construction, while the texts
 * and listeners are set later and may stay null.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;

// What AlertBuilder puts in its dialog.
public final class AlertParams {
    public final Context context;
    public CharSequence title;
    public CharSequence message;
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public DialogInterface.OnCancelListener cancelListener;

    public AlertParams(Context context) {
        this.context = context;
    }
}
