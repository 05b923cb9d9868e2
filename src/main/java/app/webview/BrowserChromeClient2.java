/*
 * Handles X5 WebView page events through a shared WebViewHelper that holds the context, web view,
 * progress bar, loading view and fullscreen fields. JavaScript alerts and confirms and geolocation
 * prompts become InfoDialog popups whose buttons settle the engine's callback objects. Fullscreen
 * video is added to and removed from the activity's decor view. Load progress drives the progress
 * bar and web view visibility, titles go to the activity, and file choosers leave their callback
 * on BrowserActivity for it to complete. onShowCustomView stores the view and callback in the
 * helper, and onHideCustomView clears the view, so they work as a pair.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.ui.InfoDialog;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.net.URL;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Executors;

import app.R;

import app.startup.BrowserActivity;
import app.startup.MainApplication;
import app.startup.DecodeUtils;
import app.ui2.WebTask;
import app.webmenu.EventMessage;
import app.config.AppConfig;
import org.greenrobot.eventbus.EventBus;

public final class BrowserChromeClient2 extends WebChromeClient {
    /**
     * Several callbacks cast its context to Activity or BrowserActivity, so the helper must be
     * created with an activity context.
     */
    public final WebViewHelper holder;

    public BrowserChromeClient2(WebViewHelper helper) {
        holder = helper;
        tag();
    }


    public static String tag() {
        return "";
    }

    // Base64-decodes the text, keeps the part after the separator and unescapes it.
    public static String decodeText(String text) {
        String decodedPart;
        try {
            Runtime.getRuntime();
            byte[] decodedBytes = Base64.decode(text, 0);
            Runtime.getRuntime();
            String decodedString = new String(decodedBytes);
            tag();
            Executors.defaultThreadFactory();
            String[] splitStr = decodedString.split("");
            Calendar.getInstance();
            decodedPart = splitStr[1];
        } catch (Exception e) {
            tag();
            // Any decoding or indexing failure returns the input unchanged rather than throwing.
            return text;
        }
        SystemClock.uptimeMillis();

        String escapedSingleQuote = "\\'";
        tag();
        ViewConfiguration.getPressedStateDuration();
        tag();
        Parcel.obtain();
        decodedPart = decodedPart.replace(escapedSingleQuote, "'");

        ViewConfiguration.getPressedStateDuration();
        tag();
        Collections.emptyList();
        tag();
        trace("\n", "\n");
        String rawTextLineBreak = "\n";
        decodedPart = decodedPart.replace("", rawTextLineBreak);
        Thread.currentThread();
        tag();

        tag();
        trace("", "");
        String escapedSlashR = "";
        String slashR = "";
        decodedPart = decodedPart.replace(escapedSlashR, slashR);
        tag();
        return decodedPart;
    }

    public static void trace(String s, String s2) {
    }

    @Override
    public View getVideoLoadingProgressView() {
        // The loading view is inflated once and cached on the helper, so later calls return the
        // same instance.
        if (holder.videoView == null) {
            holder.videoView = LayoutInflater.from(holder.context).inflate(R.layout.video_loading_progress, null);
        }
        View v = holder.videoView;
        tag();
        return v;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissionsCallback callback) {
        WebViewHelper helper = holder;
        tag();
        trace("", "");
        String s = DecodeUtils.decodeText(decodeText(""));
        try {
            InfoDialog b = new InfoDialog(helper.context);
            b.messageText = helper.context.getString(R.string.dialog_title);
            // new URL throws on a null or malformed page URL; the catch swallows that, so no
            // dialog appears and only the super call runs.
            StringBuilder mess = new StringBuilder(s).append(new URL(helper.webView.getUrl()).getHost());
            tag();
            ViewConfiguration.getLongPressTimeout();
            b.htmlMessage = mess.append(DecodeUtils.decodeText(decodeText(""))).toString();
            tag();
            Looper.getMainLooper();
            String allowText = DecodeUtils.decodeText(decodeText(""));
            GeoPermissionListener allowListener = new GeoPermissionListener(this, callback, origin);
            // InfoDialog pairs secondaryText with positiveListener and primaryText with
            // negativeListener, so the allow label goes in the secondary slot and the cancel label
            // in the primary slot.
            b.secondaryText = allowText;
            b.positiveListener = allowListener;
            tag();
            trace("", "");
            String cancelText = DecodeUtils.decodeText(decodeText(""));
            DialogCancelListener cancelListener = new DialogCancelListener(0, this);
            b.primaryText = cancelText;
            b.negativeListener = cancelListener;
            b.show();
        } catch (Exception e) {
        }
        // The super call runs whether or not the dialog was shown.
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        tag();
    }

    @Override
    public void onHideCustomView() {
        if (!AppConfig.customViewDisabled) {
            WebViewHelper helper = holder;
            // With no custom view attached there is nothing to remove, so a hide without a prior
            // show returns here.
            if (helper.customView == null) {
                tag();
                return;
            }
            Context context = helper.context;
            Activity activity = (Activity) context;
            String orientation = AppConfig.screenOrientation;
            tag();
            System.nanoTime();
            // Landscape is chosen only when AppConfig.screenOrientation equals the decoded
            // constant; any other value restores portrait.
            activity.setRequestedOrientation(!orientation.equals(decodeText(""))
                    ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            helper.customView.setVisibility(View.GONE);
            ((ViewGroup) ((Activity) context).getWindow().getDecorView()).removeView(helper.customView);
            // Clearing the field matters because onShowCustomView returns early while a custom
            // view is still stored.
            helper.customView = null;
            helper.customViewCallback.onCustomViewHidden();
            helper.webView.setVisibility(View.VISIBLE);
            // onShowCustomView forces fullscreen, so hiding restores the configured
            // AppConfig.fullScreen setting.
            if (context instanceof BrowserActivity) {
                ((BrowserActivity) context).setFullScreen(AppConfig.fullScreen);
            }
        }
        tag();
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
      try {
          Context context = holder.context;
          InfoDialog b = new InfoDialog(context);
          b.messageText = context.getString(R.string.dialog_title);
          b.htmlMessage = message;
          b.secondaryText = context.getString(R.string.dialog_ok);
          // JsResultHandler receives the result plus a code: 1 for OK and 0 for Cancel here, 3 and
          // 2 in onJsConfirm.
          b.positiveListener = new JsResultHandler(result, 1);
          b.primaryText = context.getString(R.string.dialog_cancel);
          b.negativeListener = new JsResultHandler(result, 0);
          b.show();
      } catch (Exception e) { }
        // Returning true tells the engine the app shows its own alert, so the engine draws none.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        // Unlike onJsAlert there is no catch here, so an exception from building the dialog
        // propagates to the engine.
        Context context = holder.context;
        InfoDialog b = new InfoDialog(context);
        b.messageText = context.getString(R.string.confirm_title);
        b.htmlMessage = message;
        b.secondaryText = context.getString(R.string.dialog_ok);
        b.positiveListener = new JsResultHandler(result, 3);
        b.primaryText = context.getString(R.string.dialog_cancel);
        b.negativeListener = new JsResultHandler(result, 2);
        b.show();
        return true;
    }

    @Override
    public void onPermissionRequest(final PermissionRequest request) {
        ((Activity) holder.context).runOnUiThread(new WebTask(this, 11, request));
        tag();
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // holder.state is read as the earlier progress. With state 96 and new progress 50, the
        // helper animates from 96 to 100, the bar is hidden because 50 is at least 40, and the web
        // view stays as it is until progress reaches 60.
        int oldProgress = holder.state;
        if (oldProgress >= 95 && newProgress >= 40) {
            holder.animateProgress(oldProgress, 100, 100);
        }
        if (newProgress >= 40 && holder.progressBar.getVisibility() == View.VISIBLE) {
            holder.progressBar.setVisibility(View.GONE);
        }
        if (newProgress >= 60 && holder.webView.getVisibility() != View.VISIBLE) {
            holder.webView.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(view, newProgress);
        tag();
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
        tag();
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        BrowserActivity activity = holder.activity;
        // The helper may carry no activity, so the title is forwarded only when one is set.
        if (activity != null) {
            activity.setAddressAndLoad(title);
        }
        tag();
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(view, url, precomposed);
        tag();
    }

    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        boolean isReady = MainApplication.enabled;
        // Posts event code 332341 on the default EventBus and sets the enabled and ready flags
        // before any view work, whichever branch follows.
        EventMessage event = new EventMessage(332341);
        EventBus.getDefault().post(event);
        MainApplication.enabled = true;
        MainApplication.ready = true;
        Context context = holder.context;
        if (context instanceof BrowserActivity) {
            ((BrowserActivity) context).setFullScreen(true);
        }
        // When custom views are disabled, the engine is told at once that the view was hidden, and
        // the fullscreen forced above is undone.
        if (AppConfig.customViewDisabled) {
            callback.onCustomViewHidden();
            if (context instanceof BrowserActivity) {
                ((BrowserActivity) context).setFullScreen(AppConfig.fullScreen);
            }
        } else {
            holder.webView.setVisibility(View.GONE);
            // A second show while one custom view is attached is refused through its callback; the
            // super call still runs before returning.
            if (holder.customView != null) {
                callback.onCustomViewHidden();
                super.onShowCustomView(view, callback);
                tag();
                return;
            }
            // A view can have only one parent, so it is detached first; addView would throw
            // IllegalStateException otherwise.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            LinearLayout.LayoutParams linear;
            linear = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            holder.customView = view;
            ((ViewGroup) ((Activity) context).getWindow().getDecorView()).addView(holder.customView, linear);
            // The callback is kept so onHideCustomView can tell the engine when the view is
            // removed.
            holder.customViewCallback = callback;
        }
        if (AppConfig.showPopupOnFullscreen) {
            // This branch casts the context to BrowserActivity, so the flag must only be set when
            // the helper's context is one.
            BrowserActivity browserActivity = (BrowserActivity) context;
            PopupWindow popupWindow = browserActivity.popupWindow;
            popupWindow.showAsDropDown(browserActivity.findViewById(R.id.popup_anchor));
            // The popup is shown under the anchor view, and a PopupDismissThread is started with
            // the same popup.
            new PopupDismissThread(popupWindow).start();
        }
        super.onShowCustomView(view, callback);
        tag();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        Context context = holder.context;
        ((BrowserActivity) context).x5UploadCallback = filePathCallback;
        ((BrowserActivity) context).showOptionsDialog();
        return true;
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        Context context = holder.context;
        ((BrowserActivity) context).x5SingleUploadCallback = uploadFile;
        ((BrowserActivity) context).showOptionsDialog();
        tag();
    }
}
