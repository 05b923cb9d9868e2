/*
 * Runs when a progress bar's animation finishes and hides the bar only if the owner's progress has
 * reached 100. Mode 0 reads the progress and bar from WebViewSetup; any other mode reads them from
 * WebViewHelper.
 */
package app.webview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Hides the progress bar when its animation ends at 100 (mode 0: WebViewSetup, 1: WebViewHelper).
 */
public final class AnimatorEndListener extends AnimatorListenerAdapter {
    public final int mode;
    public final Object owner;

    public AnimatorEndListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        int progress = mode == 0 ? ((WebViewSetup) owner).progress : ((WebViewHelper) owner).state;
        ProgressBar bar = mode == 0 ? ((WebViewSetup) owner).progressBar : ((WebViewHelper) owner).progressBar;
        // A value below 100, such as an animation that stopped at 95, leaves the bar showing.
        if (progress == 100) {
            bar.setVisibility(View.GONE);
        }
    }
}
