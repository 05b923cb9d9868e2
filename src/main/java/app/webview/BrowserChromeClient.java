/*
 * Handles WebView chrome callbacks for one WebViewSetup host, reading and writing its context,
 * webView, progressBar, progress and custom-view fields. Alert and confirm prompts become
 * InfoDialog instances whose buttons settle the JsResult through JsResultListener codes.
 * onShowCustomView stores the view and its callback on the host, and onHideCustomView relies on
 * that stored state to detach the view and notify WebView. Progress callbacks hide the progress
 * bar and reveal the WebView at fixed thresholds. Permission requests and file chooser calls are
 * handed to the host activity, which must be a BrowserActivity for several casts here to succeed.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.os.SystemClock;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.ui.InfoDialog;
import app.webmenu.EventMessage;

import java.util.Calendar;
import java.util.concurrent.Executors;

import app.R;

import app.config.AppConfig;
import org.greenrobot.eventbus.EventBus;
import app.startup.BrowserActivity;
import app.startup.MainApplication;
import app.ui2.WebTask;

/**
 * WebChromeClient for one WebViewSetup. It shows page alert and confirm dialogs, moves
 * full-screen custom views in and out of the window's decor view, and drives the host's progress
 * bar and WebView visibility.
 */
public final class BrowserChromeClient extends WebChromeClient {

    public static final int defaultMode;
    static {
        defaultMode = 0;
    }

    /**
     * Shared controller that every callback goes through; the custom-view fields it holds are
     * written by onShowCustomView and cleared by onHideCustomView.
     */
    public final WebViewSetup host;

    public BrowserChromeClient(WebViewSetup host) {
        super();
        this.host = host;
        tag();
    }

    // Returns a fixed marker string.
    public static String tag() {
        return "g0iprc49fot3kau1ysboqq8ilzx6j3fhd6e6wi9gm9jli2ra8";
    }

    // Does nothing.
    public static void trace(String first, String second) {
    }

    // Decodes the Base64 input, keeps the part after the separator and undoes escaped quotes and
    // line breaks; returns the input unchanged when it cannot be decoded.
    public static String decodeField(String value) {
        // parts[1] throws when the separator is missing, and the catch then returns the original
        // input. Only the piece between the first and second separator is kept; anything after a
        // further separator is dropped.
        String field;
        try {
            SystemClock.uptimeMillis();
            byte[] decoded = Base64.decode(value, 0);
            SystemClock.elapsedRealtime();
            String text = new String(decoded);
            tag();
            trace("e\u01d6\u010d", "e\u01d6\u010d");
            String[] parts = text.split("e\u01d6\u010d");
            System.nanoTime();
            field = parts[1];
        } catch (Exception e) {
            tag();
            return value;
        }
        Thread.yield();
        tag();
        Thread.currentThread();
        tag();
        Calendar.getInstance();
        // The replacements run in a fixed order: escaped quotes first, then backslash-n pairs
        // become real newlines, and last, backslash-r pairs are removed rather than turned into
        // carriage returns. Example: the text a\'b\nc\r comes out as a'b, a newline, then c.
        String unquoted = field.replace("\\'", "'");
        tag();
        System.currentTimeMillis();
        tag();
        trace("\n", "\n");
        String withNewlines = unquoted.replace("\\n", "\n");
        VelocityTracker.obtain();
        tag();
        trace("\\r", "\\r");
        tag();
        Executors.defaultThreadFactory();
        String result = withNewlines.replace("\\r", "");
        tag();
        return result;
    }

    @Override
    public final boolean onJsAlert(WebView webView, final String url, String message, JsResult jsResult) {
        WebViewSetup controller = this.host;
        try {
            Context context = controller.context;
            InfoDialog infoDialog = new InfoDialog(context);
            infoDialog.messageText = context.getString(R.string.alert_title);
            infoDialog.htmlMessage = message;
            infoDialog.positiveListener = new JsResultListener(jsResult, 1);
            infoDialog.secondaryText = context.getString(R.string.js_dialog_secondary_button);
            infoDialog.negativeListener = new JsResultListener(jsResult, 0);
            infoDialog.primaryText = context.getString(R.string.js_dialog_primary_button);
            infoDialog.show();
        } catch (Exception exception) {
        }
        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
        WebViewSetup controller = this.host;
        InfoDialog infoDialog = new InfoDialog(controller.context);
        infoDialog.messageText = controller.context.getString(R.string.confirm_title);
        infoDialog.htmlMessage = message;
        infoDialog.positiveListener = new JsResultListener(jsResult, 3);
        infoDialog.secondaryText = controller.context.getString(R.string.js_dialog_secondary_button);
        infoDialog.negativeListener = new JsResultListener(jsResult, 2);
        infoDialog.primaryText = controller.context.getString(R.string.js_dialog_primary_button);
        infoDialog.show();
        return true;
    }

    /**
     * The request is passed to a WebTask with code 10 and run on the activity's UI thread, so
     * host.context must be an Activity or the cast throws.
     */
    @Override
    public final void onPermissionRequest(final PermissionRequest permissionRequest) {
        ((Activity) this.host.context).runOnUiThread(new WebTask(this, 10, permissionRequest));
        tag();
    }

    @Override
    public final View getVideoLoadingProgressView() {
        WebViewSetup controller = this.host;
        // The loading view is inflated only once and cached on the host, so every later call
        // returns the same View instance.
        if (controller.videoProgressView == null) {
            controller.videoProgressView = LayoutInflater.from(controller.context).inflate(R.layout.video_loading_progress, null);
        }
        View videoProgressView = controller.videoProgressView;
        tag();
        return videoProgressView;
    }

    @Override
    public final void onShowCustomView(View view, CustomViewCallback customViewCallback) {
        WebViewSetup controller;
        // Before any branching, EventMessage 332341 is posted on the default EventBus and both
        // MainApplication flags are set to true, so these side effects happen even when the view
        // is refused.
        boolean isFullscreen = MainApplication.enabled;
        EventMessage eventMessage = new EventMessage(332341);
        EventBus.getDefault().post(eventMessage);
        MainApplication.enabled = true;
        MainApplication.ready = true;
        controller = this.host;
        if (controller.context instanceof BrowserActivity) {
            ((BrowserActivity) controller.context).setFullScreen(true);
        }
        // With custom views disabled, the callback is told the view is hidden straight away, so
        // WebView stops waiting on it, and the full-screen state switched on above is put back.
        if (AppConfig.customViewDisabled) {
            customViewCallback.onCustomViewHidden();
            if (controller.context instanceof BrowserActivity) {
                ((BrowserActivity) controller.context).setFullScreen(AppConfig.fullScreen);
            }
        } else {
            controller.webView.setVisibility(View.GONE);
            // When a custom view is already showing, the new one is refused by telling its
            // callback it is hidden, and the method returns before the popup step. By this point
            // the WebView has already been set to GONE.
            if (controller.customView != null) {
                customViewCallback.onCustomViewHidden();
                super.onShowCustomView(view, customViewCallback);
                tag();
                return;
            }
            // A view still attached to another parent must be detached first, because addView
            // throws when the child already has a parent.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // The custom view covers the whole decor view.
            ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            controller.customView = view;
            ((ViewGroup) ((Activity) controller.context).getWindow().getDecorView()).addView(controller.customView, layoutParams);
            // The callback is kept so onHideCustomView can tell WebView when the full-screen view
            // is taken down.
            controller.customViewCallback = customViewCallback;
        }
        // Runs after the disabled branch or a successful attach, but not after the early return
        // above. The context is cast to BrowserActivity without a type check, and the popup is
        // handed to a PopupDismissThread that is started right away.
        if (AppConfig.showPopupOnFullscreen) {
            BrowserActivity browserActivity = (BrowserActivity) controller.context;
            PopupWindow popupWindow = browserActivity.popupWindow;
            popupWindow.showAsDropDown(browserActivity.findViewById(R.id.popup_anchor));
            new PopupDismissThread(popupWindow).start();
        }
        super.onShowCustomView(view, customViewCallback);
        tag();
    }

    @Override
    public final void onHideCustomView() {
        WebViewSetup controller;
        if (!AppConfig.customViewDisabled) {
            controller = this.host;
            if (controller.customView == null) {
                tag();
                return;
            }
            Context context = controller.context;
            Activity activity = (Activity) context;
            String str = AppConfig.screenOrientation;
            tag();
            trace("YmTEj2XHlsSNZmFsc2Vlx5bEjcO5x5bEjw==", "YmTEj2XHlsSNZmFsc2Vlx5bEjcO5x5bEjw==");
            // Landscape is chosen only when the configured orientation equals the decoded value.
            activity.setRequestedOrientation(!str.equals(decodeField("YmTEj2XHlsSNZmFsc2Vlx5bEjcO5x5bEjw=="))
                    ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            controller.customView.setVisibility(View.GONE);
            ((ViewGroup) ((Activity) context).getWindow().getDecorView()).removeView(controller.customView);
            // Clearing the field means a later onShowCustomView is not refused by its
            // already-showing check.
            controller.customView = null;
            controller.customViewCallback.onCustomViewHidden();
            controller.webView.setVisibility(View.VISIBLE);
            if (context instanceof BrowserActivity) {
                ((BrowserActivity) context).setFullScreen(AppConfig.fullScreen);
            }
        }
        tag();
    }

    @Override
    public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    /**
     * Returning true means this client takes charge of the upload, so the activity must later
     * invoke the stored filePathCallback. Both casts require the context to be a BrowserActivity.
     */
    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        ((BrowserActivity) this.host.context).webkitUploadCallback = filePathCallback;
        ((BrowserActivity) this.host.context).showOptionsDialog();
        return true;
    }

    @Override
    public final void onProgressChanged(WebView webView, int progress) {
        WebViewSetup controller = this.host;
        int current = controller.progress;
        if (current >= 95 && progress >= 40) {
            controller.animateProgress(current, 100, 100);
        }
        if (progress >= 40 && controller.progressBar.getVisibility() == View.VISIBLE) {
            controller.progressBar.setVisibility(View.GONE);
        }
        if (progress >= 60 && controller.webView.getVisibility() != View.VISIBLE) {
            controller.webView.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(webView, progress);
        tag();
    }

    @Override
    public final void onReceivedTitle(WebView webView, String str) {
        super.onReceivedTitle(webView, str);
        // The title goes to setAddressAndLoad on the host's activity. When the host has no
        // activity, the title is ignored.
        WebViewSetup controller = this.host;
        BrowserActivity browserActivity = controller.activity;
        if (browserActivity != null) {
            browserActivity.setAddressAndLoad(str);
        }
        tag();
    }

    @Override
    public final void onReceivedIcon(WebView webView, final Bitmap bitmap) {
        super.onReceivedIcon(webView, bitmap);
        tag();
    }

    @Override
    public final void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(view, url, precomposed);
        tag();
    }
}
