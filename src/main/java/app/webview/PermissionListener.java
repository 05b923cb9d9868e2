/*
 * Answers a page's permission request from a dialog button and accepts either engine's request
 * object. It checks for the system PermissionRequest type and otherwise casts to the X5 type, then
 * either grants the resources the request lists or denies it.
 */
package app.webview;

import android.content.DialogInterface;
import android.webkit.PermissionRequest;

/**
 * The buttons of a page's permission prompt (WebTask.askPermission), for the system view's
 * request or the X5 one: mode 1 grants what the page asks for, 0 denies it.
 */
public final class PermissionListener implements DialogInterface.OnClickListener {
    public final Object request;
    public final int mode;

    public PermissionListener(Object request, int mode) {
        this.request = request;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (request instanceof PermissionRequest) {
            PermissionRequest system = (PermissionRequest) request;
            // Granting getResources() gives the page everything it asked for, for example both
            // video and audio capture, never a subset.
            if (mode == 1) system.grant(system.getResources()); else system.deny();
        } else {
            com.tencent.smtt.export.external.interfaces.PermissionRequest x5 = (com.tencent.smtt.export.external.interfaces.PermissionRequest) request;
            if (mode == 1) x5.grant(x5.getResources()); else x5.deny();
        }
    }
}
