/*
 * Copies each animated value into the progress bar and into the owner's progress field, which
 * AnimatorEndListener later reads to decide whether to hide the bar. Mode 0 writes
 * WebViewSetup.progress; any other mode writes WebViewHelper.state.
 */
package app.webview;

import android.animation.ValueAnimator;

/**
 * Each step of the progress animation sets the bar and the owner's progress
 * (mode 0: WebViewSetup, 1: WebViewHelper).
 */
public final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final Object owner;

    public ProgressUpdateListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast requires an animator that produces Integer values, as one built with
        // ValueAnimator.ofInt does.
        int value = (Integer) animation.getAnimatedValue();
        if (mode == 0) {
            WebViewSetup setup = (WebViewSetup) owner;
            setup.progressBar.setProgress(value);
            setup.progress = value;
        } else {
            WebViewHelper helper = (WebViewHelper) owner;
            helper.progressBar.setProgress(value);
            helper.state = value;
        }
    }
}
