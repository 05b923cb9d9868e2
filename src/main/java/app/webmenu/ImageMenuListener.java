/*
 * Turns the index of the tapped menu item into an action on the long-pressed URL. The static
 * choose holds the logic so that the system view's LinkMenuListener can share it, and the dialog
 * is always dismissed first.
 */
package app.webmenu;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import com.tencent.smtt.sdk.WebView;

import app.startup.BrowserActivity;
import app.ui2.ClickActionListener;
import app.ui2.WebTask;
import app.webview.DownloadTask;

/**
 * The long-press menu on an image in the X5 view: save, copy the link, open it in the browser app,
 * open it here.
 */
public final class ImageMenuListener implements DialogInterface.OnClickListener {
    public final ImageLongClickHandler handler;
    public final WebView.HitTestResult hit;

    public ImageMenuListener(ImageLongClickHandler handler, WebView.HitTestResult hit) {
        this.handler = handler;
        this.hit = hit;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // getExtra gives the URL from the hit test taken at long-press time.
        choose(dialog, handler.activity, hit.getExtra(), which);
    }

    // Shared with LinkMenuListener.
    static void choose(DialogInterface dialog, Activity activity, String url, int which) {
        dialog.dismiss();
        switch (which) {
            case 0:
                // A data: URL goes to app.webview.DownloadTask with an empty second argument. Any
                // other URL goes to WebMenuUtils.bindMenuControls, as the download dialog's
                // positive button does.
                if (url.startsWith("data:")) {
                    new DownloadTask(activity, "", url, 0).run();
                } else {
                    WebMenuUtils.bindMenuControls(activity, url);
                }
                break;
            case 1:
                EditText text = new EditText(activity);
                text.setText(url);
                // A throwaway EditText holds the URL, so ClickActionListener can act on it as if
                // that field had been clicked.
                new ClickActionListener(activity, text).onClick(text);
                break;
            case 2:
                BrowserActivity.openInBrowserApp(activity, url);
                break;
            // Index 3 and any higher index open the URL here through WebTask case 7.
            default:
                new WebTask(activity, 7, url).run();
                break;
        }
    }
}
