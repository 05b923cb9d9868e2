/*
 * Custom dialog with a fixed-width window, an HTML message, a plain message and two text buttons.
 * Callers construct it, set the public text and listener fields, then call show. Dialog runs
 * onCreate on the first show, and onCreate reads those fields to build the content, so they must
 * be set before then. show does nothing over a finishing or destroyed activity, and dismiss
 * swallows exceptions. Setup failures in either constructor are reported through a separate
 * system-level error dialog.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.R;

public final class InfoDialog extends Dialog {
    public DialogInterface.OnClickListener negativeListener;
    public DialogInterface.OnClickListener positiveListener;
    /**
     * Labels the negative button, while secondaryText labels the positive one; see onCreate.
     */
    public String primaryText;
    public String secondaryText;
    public CharSequence messageText;
    /**
     * Rendered through Html.fromHtml into the html_message view, separate from the plain
     * messageText.
     */
    public String htmlMessage;
    /**
     * Both start as fallbacks, 0 by 300. The constructor replaces them with the dimension width
     * and WRAP_CONTENT. If setup throws partway, whichever values were set before the failure
     * remain and size the content view.
     */
    public int dialogWidth;
    public int dialogHeight;
    public final Context context;

    public InfoDialog(Context context) {
        super(context, R.style.info_dialog);
        this.dialogWidth = 0;
        this.dialogHeight = 300;
        this.messageText = null;
        this.htmlMessage = null;
        this.secondaryText = null;
        this.primaryText = null;
        this.positiveListener = null;
        this.negativeListener = null;
        this.context = context;
        try {
            context.getResources();
            Window window = this.getWindow();
            int dialogWidth = this.context.getResources().getDimensionPixelSize(R.dimen.info_dialog_width);
            this.dialogWidth = dialogWidth;
            // The height follows the content while the width stays fixed to the dimension.
            this.dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = dialogWidth;
            attributes.height = this.dialogHeight;
            window.setAttributes(attributes);
            // Back presses and outside touches leave this dialog open.
            this.setCanceledOnTouchOutside(false);
            this.setCancelable(false);
        }
        catch(Exception exc) {
            // Setup errors do not propagate from the constructor. They go to a separate error
            // dialog, and this dialog keeps its fallback size.
            showErrorDialog(context, exc.getLocalizedMessage());
        }
    }

    // Same as the single-argument form, but the dialog can be cancelled.
    public InfoDialog(Context context, int dialogType) {
        super(context, R.style.info_dialog);
        this.dialogWidth = 0;
        this.dialogHeight = 300;
        this.messageText = null;
        this.htmlMessage = null;
        this.secondaryText = null;
        this.primaryText = null;
        this.positiveListener = null;
        this.negativeListener = null;
        this.context = context;
        try {
            context.getResources();
            Window window = this.getWindow();
            int dialogWidth = this.context.getResources().getDimensionPixelSize(R.dimen.info_dialog_width);
            this.dialogWidth = dialogWidth;
            this.dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = this.dialogWidth;
            attributes.height = this.dialogHeight;
            window.setAttributes(attributes);
            // The two-argument form lets outside touches and the back key cancel the dialog.
            this.setCanceledOnTouchOutside(true);
            this.setCancelable(true);
        }
        catch(Exception exc) {
            showErrorDialog(context, exc.getLocalizedMessage());
        }
    }

    /**
     * Returns without showing anything when context is null. TYPE_SYSTEM_ALERT puts the error
     * dialog in a system window layer, which Android allows only with the overlay permission.
     */
    public static void showErrorDialog(Context context, String errorMessage) {
        if(context == null) {
            return;
        }

        final Dialog alertDialog = new AlertDialog.Builder(context).setTitle(context.getString(R.string.error_title)).setMessage(errorMessage).setIcon(R.drawable.error_icon).setPositiveButton(context.getString(R.string.ok), new ErrorOkClickListener()).create();
        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    @Override
    public final void dismiss() {
        try {
            super.dismiss();
        }
        catch(Exception exc) {
            // the window may already be gone
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        View view = View.inflate(this.context, R.layout.info_dialog, null);
        TextView negativeButton = view.findViewById(R.id.negative_button);
        TextView textView = view.findViewById(R.id.message_text);
        TextView positiveButton = view.findViewById(R.id.positive_button);
        TextView messageView = view.findViewById(R.id.html_message);
        messageView.setText(Html.fromHtml(this.htmlMessage));
        textView.setText(this.messageText);
        // Index 0 goes to the negative button and 1 to the positive one. Each listener receives
        // this dialog to act on.
        negativeButton.setOnClickListener(new DialogButtonClickListener(this, 0));
        positiveButton.setOnClickListener(new DialogButtonClickListener(this, 1));
        negativeButton.setText(this.primaryText);
        positiveButton.setText(this.secondaryText);
        // Content uses the size chosen in the constructor, normally the dimension width by
        // WRAP_CONTENT.
        this.addContentView(view, new ViewGroup.LayoutParams(this.dialogWidth, this.dialogHeight));
    }

    @Override
    public final void show() {
        // The context must be an Activity, or this cast throws ClassCastException.
        Activity activity = (Activity)this.context;
        if(activity != null) {
            // Showing over a finishing or destroyed activity could not attach a window, so both
            // cases return without showing.
            if(activity.isFinishing()) {
                return;
            }
            if(activity.isDestroyed()) {
                return;
            }
        }

        super.show();
    }
}
