/*
 * One listener class serves two dialogs, told apart by the owner's runtime type. A DownloadTask
 * owner passes its target and value to WebMenuUtils.bindMenuControls, and any other owner is taken
 * as a WebTask that opens its saved file.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;

import java.io.File;

import app.download.DownloadTask;
import app.files.FileUtils;
import app.ui2.WebTask;
import app.webmenu.WebMenuUtils;

/**
 * Buttons of the download dialog (owner: download.DownloadTask) and of the saved-file dialog
 * (owner: WebTask case 12). Mode 1 is the positive button; mode 0 leaves the dialog closed.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    public final Object owner;
    public final int mode;

    public DialogClickListener(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Mode 0 instances do nothing on click, and onCancel is empty for both modes, so
        // cancelling closes the dialog with no further action.
        if (mode != 1) {
            return;
        }
        if (owner instanceof DownloadTask) {
            DownloadTask task = (DownloadTask) owner;
            WebMenuUtils.bindMenuControls((Context) task.target, (String) task.value);
        } else {
            // An owner that is neither a DownloadTask nor a WebTask throws ClassCastException
            // here.
            WebTask task = (WebTask) owner;
            FileUtils.openFile((Context) task.extra, (File) task.payload);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
