/*
 * Shows the same menu as ImageMenuListener for the system WebView, passing the platform hit-test
 * URL to the shared choose so both views act alike for each item index.
 */
package app.webmenu;

import android.content.DialogInterface;
import android.webkit.WebView;

/**
 * The system view's twin of ImageMenuListener.
 */
public final class LinkMenuListener implements DialogInterface.OnClickListener {
    public final LinkLongClickHandler handler;
    public final WebView.HitTestResult hit;

    public LinkMenuListener(LinkLongClickHandler handler, WebView.HitTestResult hit) {
        this.handler = handler;
        this.hit = hit;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ImageMenuListener.choose(dialog, handler.activity, hit.getExtra(), which);
    }
}
