/*
 * Builds the browser screen and routes every action to whichever of its two web views
 * AppConfig.useSystemWebView selects: the other view is hidden, and the chosen one gets its setup
 * helper, download listener and long-press handler. currentWebView records the choice, and
 * loadUrl, onClick and updateNavButtons compare against it to reach the right view. Static helpers
 * decide which schemes stay in the view and hand other links to outside apps, and isUnreachable
 * probes a link before a download. File choosers started by showOptionsDialog return through
 * onActivityResult, which answers the waiting upload callback and clears it.
 */
package app.startup;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.smtt.sdk.ValueCallback;

import java.net.HttpURLConnection;
import java.net.URL;

import app.R;
import app.compat.Permissions;
import app.config.AppConfig;
import app.display.PixelUtils;
import app.startup.web.BrowserWebView;
import app.ui.BrowserLoadUrl;
import app.ui.BrowserWebClient;
import app.ui.DownloadStartListener;
import app.ui.SubmitOnEnterListener;
import app.ui.VisibilityClickListener;
import app.ui2.FocusChangeListener;
import app.webmenu.ImageLongClickHandler;
import app.webmenu.LinkLongClickHandler;
import app.webmenu.WebMenuUtils;
import app.webview.WebViewHelper;
import app.webview.WebViewSetup;

/**
 * The browser screen: an address field, back and forward buttons, the X5 view or the system
 * WebView, a loading frame over the page and a download bar.
 */
public class BrowserActivity extends Activity implements Handler.Callback, View.OnClickListener {
    public BrowserActivity activity;
    public Handler mainHandler;
    public BrowserWebView x5WebView;
    public WebView webView;
    /**
     * Either x5WebView or webView, fixed once in onCreate; every navigation method tests it by
     * identity.
     */
    public View currentWebView;
    public ProgressBar progressBar;
    public View loadingFrame;
    public EditText addressInput;
    public Button backButton;
    public Button forwardButton;
    public View bottomView;
    /**
     * ClickHandler and DownloadProgressListener toggle buttonFirst and buttonSecond: after a pause
     * or a finished transfer, the first is enabled and the second disabled.
     */
    public Button buttonFirst;
    public Button buttonSecond;
    public Button buttonThird;
    public ProgressBar downloadProgress;
    public PopupWindow popupWindow;
    /**
     * onActivityResult answers each of these three callbacks once, if it is non-null, and then
     * sets it back to null.
     */
    public android.webkit.ValueCallback<Uri[]> webkitUploadCallback;
    public ValueCallback<Uri[]> x5UploadCallback;
    public ValueCallback<Uri> x5SingleUploadCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        activity = this;
        // A handler on the main looper with this as its callback, so a message 0 sent from any
        // thread hides the loading frame on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper(), this);
        x5WebView = findViewById(R.id.x5_web_view);
        webView = findViewById(R.id.web_view);
        progressBar = findViewById(R.id.progress_bar);
        loadingFrame = findViewById(R.id.loading_frame);
        addressInput = findViewById(R.id.address_input);
        backButton = findViewById(R.id.back_button);
        forwardButton = findViewById(R.id.forward_button);
        bottomView = findViewById(R.id.bottom_view);
        buttonFirst = findViewById(R.id.button_first);
        buttonSecond = findViewById(R.id.button_second);
        buttonThird = findViewById(R.id.button_third);
        downloadProgress = findViewById(R.id.download_progress);
        TextView hint = new TextView(this);
        hint.setText(R.string.fullscreen_hint);
        popupWindow = new PopupWindow(hint, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Only the chosen view gets listeners; the hidden one stays in the layout but never loads
        // a page.
        if (AppConfig.useSystemWebView) {
            currentWebView = webView;
            x5WebView.setVisibility(View.GONE);
            new WebViewSetup(this, webView, progressBar, this);
            webView.setDownloadListener(new DownloadStartListener(this));
            webView.setOnLongClickListener(new LinkLongClickHandler(this, webView));
        } else {
            currentWebView = x5WebView;
            webView.setVisibility(View.GONE);
            x5WebView.setDrawingCacheEnabled(true);
            new WebViewHelper(this, x5WebView, progressBar, this);
            // Without useHelperClient, the screen's own BrowserWebClient in mode 0 replaces the
            // helper's client, because it is set after WebViewHelper is built.
            if (!AppConfig.useHelperClient) {
                x5WebView.setWebViewClient(new BrowserWebClient(0, this));
            }
            x5WebView.setDownloadListener(new BrowserLoadUrl(this));
            x5WebView.setOnLongClickListener(new ImageLongClickHandler(this, x5WebView));
        }
        // Only the screen's own client (mode 0) hides the loading frame when a page finishes.
        if (AppConfig.useSystemWebView || AppConfig.useHelperClient) {
            loadingFrame.setVisibility(View.GONE);
        }
        // A bad colour string makes Color.parseColor throw IllegalArgumentException here, during
        // onCreate.
        if (!"".equals(AppConfig.themeColor)) {
            PixelUtils.applyPixelColor(this, Color.parseColor(AppConfig.themeColor));
        }
        loadingFrame.setOnClickListener(new VisibilityClickListener(this, false, 0));
        addressInput.setOnKeyListener(new SubmitOnEnterListener(this));
        addressInput.setOnFocusChangeListener(new FocusChangeListener(this, 1));
        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        // Loading starts last, so every listener is attached before the first page event arrives.
        loadHomeUrl();
    }

    // Message 0, sent when a page finishes, hides the loading frame.
    @Override
    public boolean handleMessage(Message message) {
        if (message.what == 0) {
            loadingFrame.setVisibility(View.GONE);
        }
        // Returns true for every message, so any other what value is consumed without effect.
        return true;
    }

    @Override
    public void onClick(View view) {
        // Only the two navigation buttons register this listener, so any view other than
        // backButton is treated as forward.
        if (view == backButton) {
            if (currentWebView == x5WebView) x5WebView.goBack(); else webView.goBack();
        } else if (currentWebView == x5WebView) {
            x5WebView.goForward();
        } else {
            webView.goForward();
        }
    }

    public void loadUrl(String url) {
        if (currentWebView == x5WebView) {
            x5WebView.loadUrl(url);
        } else {
            webView.loadUrl(url);
        }
    }

    public void loadHomeUrl() {
        loadUrl(AppConfig.homeUrl);
    }

    // Shows a page's URL or title in the address field.
    public void setAddressAndLoad(String text) {
        // Only sets the field's text; no page is loaded.
        addressInput.setText(text);
    }

    public void updateNavButtons() {
        boolean x5 = currentWebView == x5WebView;
        // Reflects history at the moment of the call; the buttons don't update themselves when the
        // view navigates.
        backButton.setEnabled(x5 ? x5WebView.canGoBack() : webView.canGoBack());
        forwardButton.setEnabled(x5 ? x5WebView.canGoForward() : webView.canGoForward());
    }

    // The schemes that the web view shows itself.
    public static boolean isAllowedScheme(Activity activity, String url) {
        String scheme = Uri.parse(url).getScheme();
        return scheme != null && (scheme.equals("http") || scheme.equals("https") || scheme.equals("file")
                || scheme.equals("about") || scheme.equals("data") || scheme.equals("javascript"));
    }

    public static void openInBrowserApp(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // CATEGORY_BROWSABLE limits the match to apps that accept links from a browser. With no
        // match, startActivity's ActivityNotFoundException reaches the caller.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        activity.startActivity(intent);
    }

    // Hands a link of another scheme to the app that handles it.
    public static void openExternalUrl(BrowserActivity activity, String url) {
        try {
            // E.g. a tel: or mailto: link opens the dialer or a mail app. When no app matches, the
            // user gets a message instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            WebMenuUtils.showMessage(activity, activity.getString(R.string.no_app_for_link));
        }
    }

    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            // FLAG_FULLSCREEN hides the status bar for this window until the flag is cleared.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    // True when storage may be written; otherwise asks for it.
    public boolean checkStoragePermission() {
        // A false return only means the prompt was started, so the caller has to try again after
        // the user answers.
        if (Permissions.check(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == 0) {
            return true;
        }
        Permissions.request(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        return false;
    }

    /**
     * Asks the link's server for its headers on the calling (background) thread and records its
     * file name. True, after telling the user, when the server can't be reached or answers an
     * error; false when the download dialog should follow.
     */
    public boolean isUnreachable(Activity activity, String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // HEAD asks for the headers only, so no body is transferred.
            connection.setRequestMethod("HEAD");
            int code = connection.getResponseCode();
            String disposition = connection.getHeaderField("Content-Disposition");
            connection.disconnect();
            // Any status below 400 counts as reachable, e.g. 200 or 206; a 404 or 500 falls
            // through to the message.
            if (code < 400) {
                if (disposition != null) {
                    // The raw header value, e.g. attachment; filename="a.zip", is passed with the
                    // URL to WebMenuUtils.putValue. Only responses that carry the header do this.
                    WebMenuUtils.putValue(url, disposition);
                }
                return false;
            }
        } catch (Exception e) {
            // told below
        }
        // Reached on an error status and on any exception, e.g. a malformed URL or no network.
        WebMenuUtils.showMessage(activity, activity.getString(R.string.link_unreachable));
        return true;
    }

    // Shows the system chooser for any file; the result reaches the waiting page callback.
    public void showOptionsDialog() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        // onActivityResult doesn't check request code 1, so any result that reaches this screen is
        // handled as a file choice.
        startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_file)), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, e.g. pressing back, gives RESULT_CANCELED and a null uri. The null is
        // still passed on, so the waiting page callback is released.
        Uri uri = resultCode == RESULT_OK && data != null ? data.getData() : null;
        Uri[] uris = uri == null ? null : new Uri[]{uri};
        // Each callback is answered once and then set to null, so a later result can't reach a
        // chooser that has already been answered.
        if (webkitUploadCallback != null) {
            webkitUploadCallback.onReceiveValue(uris);
            webkitUploadCallback = null;
        }
        if (x5UploadCallback != null) {
            x5UploadCallback.onReceiveValue(uris);
            x5UploadCallback = null;
        }
        if (x5SingleUploadCallback != null) {
            // The single-file callback gets the bare Uri instead of an array.
            x5SingleUploadCallback.onReceiveValue(uri);
            x5SingleUploadCallback = null;
        }
    }
}
