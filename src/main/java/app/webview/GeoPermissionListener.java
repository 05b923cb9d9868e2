/*
 * Answers an X5 geolocation prompt when its button is clicked. It allows location for the stored
 * origin, and the false third argument asks the engine not to keep the choice for later requests.
 */
package app.webview;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

// Allows the origin's location prompt.
public final class GeoPermissionListener implements DialogInterface.OnClickListener {
    public final BrowserChromeClient2 client;
    public final GeolocationPermissionsCallback callback;
    public final String origin;

    public GeoPermissionListener(BrowserChromeClient2 client, GeolocationPermissionsCallback callback, String origin) {
        this.client = client;
        this.callback = callback;
        this.origin = origin;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.invoke(origin, true, false);
    }
}
