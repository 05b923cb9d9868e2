/*
 * Packs one small action into a Runnable. The constructor stores a type code and two untyped
 * objects. run() switches on the type, casts payload and extra to the classes that branch expects,
 * and does one step: showing an overflow popup, stopping an activity through reflection,
 * dispatching or posting queued events, finishing a tracked request, loading a URL, vetting a
 * page's permission request, or announcing a saved file. Callers must pair each type with objects
 * of the matching classes, or run() throws ClassCastException.
 */
package app.ui2;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.PermissionRequest;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.R;

import app.bus.Event;
import org.greenrobot.eventbus.EventBus;
import app.compat.LifecycleCallbacks;
import app.compat.Permissions;
import app.compat.RecreateHelper;
import app.ui.DialogClickListener;
import app.events.Registry;
import app.ui.DownloadStartListener;
import app.ui.InfoDialog;
import app.menu.MenuCallback;
import app.menu.MenuModel;
import app.startup.BrowserActivity;
import app.startup.DecodeUtils;
import app.tasks.Request;
import app.tasks.RequestHandler;
import app.tasks.RequestTracker;
import app.ui.AlertBuilder;
import app.ui.AlertParams;
import app.ui.BrowserLoadUrl;
import app.webview.BrowserChromeClient;
import app.webview.BrowserChromeClient2;
import app.webview.PermissionListener;
import app.webmenu.WebMenuUtils;

/**
 * Runnable whose action is chosen by {@link #type}.
 */
public final class WebTask
implements Runnable {
    /**
     * Always returns the empty string and reads or changes no state, so calls whose result is
     * discarded do nothing.
     */
    public static String empty() {
        return "";
    }

    /**
     * Has an empty body, so every call is a no-op whatever the arguments.
     */
    public static void trace(String first, String second) {
    }

    // Asks the user whether the page's origin may use what it asks for; the answer grants or
    // denies the request.
    public static void askPermission(Context context, Object request, Uri origin, String[] resources) {
        InfoDialog dialog = new InfoDialog(context);
        dialog.messageText = context.getString(R.string.permission_title);
        // The origin and the resources joined by comma and space fill the message; for example,
        // resources {a, b} appear as "a, b".
        dialog.htmlMessage = context.getString(R.string.permission_message, origin, TextUtils.join(", ", resources));
        // The allow label goes with a listener built with 1 and the deny label with one built with
        // 0; nothing here grants or denies the request itself, which is left to whichever
        // PermissionListener fires.
        dialog.secondaryText = context.getString(R.string.permission_allow);
        dialog.positiveListener = new PermissionListener(request, 1);
        dialog.primaryText = context.getString(R.string.permission_deny);
        dialog.negativeListener = new PermissionListener(request, 0);
        dialog.show();
    }

    /**
     * Stores the type as given; what payload and extra mean is decided later by the matching
     * branch of run().
     */
    public WebTask(Object payload, int type, Object extra) {
        this.type = type;
        this.payload = payload;
        this.extra = extra;
        WebTask.empty();
    }

    /**
     * Sets the same fields as the other two-object constructor but takes extra first, so callers
     * must follow the argument order of the overload they pick.
     */
    public WebTask(Object extra, Object payload, int type) {
        this.type = type;
        this.extra = extra;
        this.payload = payload;
        WebTask.empty();
    }

    /**
     * Builds a type-6 task around a fresh Registry; events must be queued into it before run(),
     * because run() throws IllegalStateException when poll() returns null.
     */
    public WebTask(EventBus bus) {
        this.type = 6;
        this.payload = bus;
        this.extra = new Registry(10);
        WebTask.empty();
    }

    /**
     * Base64-decodes the input with default flags, builds a string in the platform charset, and
     * keeps the split element at index 1. Escaped single quotes then become plain ones before two
     * further replacements. If decoding or the indexing throws, the input comes back unchanged.
     */
    public static String decode(String encoded) {
        String part;
        try {
            ViewConfiguration.getPressedStateDuration();
            byte[] byArray = Base64.decode(encoded, 0);
            SystemClock.elapsedRealtime();
            String text = new String(byArray);
            WebTask.empty();
            WebTask.trace("", "");
            String[] arrayOfString = text.split("");
            Parcel.obtain();
            // A split with fewer than two elements throws ArrayIndexOutOfBoundsException here,
            // which the catch turns into returning the input as is.
            part = arrayOfString[1];
        } catch (Exception e) {
            WebTask.empty();
            return encoded;
        }
        SystemClock.elapsedRealtime();
        WebTask.empty();
        WebTask.trace("\\'", "\\'");
        WebTask.empty();
        WebTask.trace("'", "'");
        // A backslash before a quote is dropped; for example, it\'s becomes it's.
        String unescaped = part.replace("\\'", "'");
        Locale.getDefault();
        WebTask.empty();
        VelocityTracker.obtain();
        WebTask.empty();
        ViewConfiguration.getLongPressTimeout();
        String withLines = unescaped.replace("", "\n");
        WebTask.empty();
        TimeUnit.values();
        WebTask.empty();
        WebTask.trace("", "");
        String result = withLines.replace("", "");
        WebTask.empty();
        return result;
    }

    /**
     * Runs exactly one branch per call, and each branch returns directly; any type outside 0 to 12
     * falls to the toast in default.
     */
    @Override
    public final void run() {
        switch (this.type) {
            case 0: {
                // Type 0: payload is the menu presenter and extra the overflow popup to open.
                MenuPresenter presenter = (MenuPresenter) this.payload;
                MenuModel menu = presenter.menu;
                if (menu != null) {
                    MenuCallback callback = menu.callback;
                    if (callback != null) {
                        // The menu's callback is told of the mode change before any popup work,
                        // even when the menu view is detached.
                        callback.onModeChange(menu);
                    }
                }
                View menuView = (View) presenter.menuView;
                // The popup is only tried when the menu view is attached to a window; without a
                // window token there is nothing to show it against.
                if (menuView != null && menuView.getWindowToken() != null) {
                    OverflowPopup popup = (OverflowPopup) this.extra;
                    boolean shown = false;
                    if (!popup.isShowing()) {
                        // A hidden popup with no anchor stays hidden and is not recorded on the
                        // presenter; one already showing is recorded as is.
                        if (popup.anchor != null) {
                            popup.show(0, 0, false, false);
                            shown = true;
                        }
                    } else {
                        shown = true;
                    }
                    if (shown) {
                        presenter.overflowPopup = popup;
                    }
                }
                // Cleared on every path, whether or not the popup opened.
                presenter.pendingOpen = null;
                WebTask.empty();
                return;
            }
            // Types 1 and 2 handle LifecycleCallbacks: type 1 hands the object in extra a token,
            // and type 2 removes the callbacks in payload from the Application, so they get no
            // further activity events.
            case 1: {
                ((LifecycleCallbacks) this.extra).token = this.payload;
                WebTask.empty();
                return;
            }
            case 2: {
                ((Application) this.extra).unregisterActivityLifecycleCallbacks((LifecycleCallbacks) this.payload);
                WebTask.empty();
                return;
            }
            case 3: {
                // Stops the activity through reflection, preferring the overload that takes a reason.
                try {
                    // payload is the activity token and extra the object the Method is invoked on;
                    // both calls pass Boolean.FALSE as the second argument.
                    Method stopWithReason = RecreateHelper.stopActivityWithReason;
                    Object token = this.payload;
                    Object thread = this.extra;
                    if (stopWithReason != null) {
                        WebTask.empty();
                        WebTask.trace("", "");
                        String reason = DecodeUtils.decodeText(WebTask.decode(""));
                        Looper.getMainLooper();
                        stopWithReason.invoke(thread, token, Boolean.FALSE, reason);
                    } else {
                        Method stop = RecreateHelper.stopActivity;
                        Locale.getDefault();
                        stop.invoke(thread, token, Boolean.FALSE);
                    }
                }
                catch (RuntimeException runtime) {
                    // Only a plain RuntimeException, not a subclass, whose message starts with the
                    // decoded prefix is rethrown; every other RuntimeException is swallowed
                    // without a log.
                    if (runtime.getClass() == RuntimeException.class && runtime.getMessage() != null) {
                        String message = runtime.getMessage();
                        WebTask.empty();
                        VelocityTracker.obtain();
                        if (message.startsWith(DecodeUtils.decodeText(WebTask.decode("")))) {
                            throw runtime;
                        }
                    }
                }
                catch (Throwable throwable) {
                    // Any other Throwable, including the checked InvocationTargetException from
                    // invoke, is logged with a decoded tag and message, and the task then returns
                    // normally.
                    WebTask.empty();
                    WebTask.trace("", "");
                    String tag = DecodeUtils.decodeText(WebTask.decode(""));
                    WebTask.empty();
                    WebTask.trace("", "");
                    Log.e(tag, DecodeUtils.decodeText(WebTask.decode("")), throwable);
                }
                WebTask.empty();
                return;
            }
            case 4: {
                // Type 4: payload is the Registry whose listener map is searched and extra the
                // fragment handed to the listeners; a null fragment is rejected before any lookup.
                Registry registry = (Registry) this.payload;
                androidx.fragment.app.u_2 fragment = (androidx.fragment.app.u_2) this.extra;
                if (fragment == null) {
                    WebTask.empty();
                    String error = DecodeUtils.decodeText(WebTask.decode(""));
                    throw new IllegalArgumentException(error);
                }
                WebTask.empty();
                WebTask.trace("", "");
                String key = DecodeUtils.decodeText(WebTask.decode(""));
                // Reads the map without a lock first; on a miss it reads again while holding the
                // lock on the interned key, so the second read is ordered after any code that
                // holds that same lock.
                LinkedList linkedList = (LinkedList) ((HashMap) registry.listeners).get(key);
                if (linkedList == null) {
                    synchronized (key.intern()) {
                        linkedList = (LinkedList) ((HashMap) registry.listeners).get(key);
                    }
                }
                // A key with no listeners dispatches nothing and raises no error.
                if (linkedList != null) {
                    Registry.dispatch(linkedList, fragment);
                }
                WebTask.empty();
                return;
            }
            case 5: {
                // Type 5: the handler completes the request before its id leaves the tracker's
                // pending collection, so if complete() throws, the id stays pending.
                RequestTracker tracker = (RequestTracker) this.payload;
                RequestHandler handler = (RequestHandler) tracker.owner.handler;
                Request request = (Request) this.extra;
                handler.complete(request);
                // Integer.valueOf selects the remove(Object) overload, so on a List the id is
                // matched as a value and not used as an index.
                tracker.pending.remove(Integer.valueOf(request.id));
                WebTask.empty();
                return;
            }
            case 6: {
                // Type 6: takes one queued event per run; an empty queue is treated as a caller
                // error and throws instead of posting nothing.
                Event event = ((Registry) this.extra).poll();
                if (event == null) {
                    WebTask.empty();
                    WebTask.trace("", "");
                    String error = DecodeUtils.decodeText(WebTask.decode(""));
                    throw new IllegalStateException(error);
                }
                ((EventBus) this.payload).post(event);
                WebTask.empty();
                return;
            }
            // Type 7: extra is the URL string that the BrowserActivity in payload loads.
            case 7: {
                ((BrowserActivity) this.payload).loadUrl((String) this.extra);
                return;
            }
            case 8: {
                // Types 8 and 9 share one shape. When the host does not report the URL in extra as
                // unreachable, a DownloadDialogStarter carrying this task is posted to the host's
                // main handler (code 10 for type 8, 11 for type 9), not run inline.
                BrowserLoadUrl loadUrl = (BrowserLoadUrl) this.payload;
                BrowserActivity browserActivity = loadUrl.host;
                if (!browserActivity.isUnreachable(browserActivity.activity, (String) this.extra)) {
                    browserActivity.mainHandler.post(new androidx.activity.DownloadDialogStarter(10, this));
                }
                return;
            }
            case 9: {
                DownloadStartListener loader = (DownloadStartListener) this.payload;
                BrowserActivity host = loader.host;
                if (!host.isUnreachable(host.activity, (String) this.extra)) {
                    host.mainHandler.post(new androidx.activity.DownloadDialogStarter(11, this));
                }
                return;
            }
            case 10: {
                // Type 10: vets a platform WebView PermissionRequest; payload is the chrome client
                // whose host supplies the context.
                BrowserChromeClient client = (BrowserChromeClient) this.payload;
                PermissionRequest request = (PermissionRequest) this.extra;
                String[] resources = request.getResources();
                int length = resources.length;
                String permission = "";
                // Each resource is tested against decoded markers, and a later match overwrites an
                // earlier one, so the last matching resource decides which permission is checked.
                for (int i = 0; i < length; i++) {
                    String resource = resources[i];
                    if (!resource.contains(DecodeUtils.decodeText(WebTask.decode("")))) {
                        if (resource.contains(DecodeUtils.decodeText(WebTask.decode("")))) {
                            permission = DecodeUtils.decodeText(WebTask.decode(""));
                        }
                    } else {
                        permission = DecodeUtils.decodeText(WebTask.decode(""));
                    }
                    // This second test runs on the same resource after the first, so a resource
                    // matching both groups ends with the value set at the bottom of the loop.
                    if (!resource.contains(DecodeUtils.decodeText(WebTask.decode("")))) {
                        if (!resource.contains(DecodeUtils.decodeText(WebTask.decode("")))) {
                            continue;
                        }
                    }
                    permission = DecodeUtils.decodeText(WebTask.decode(""));
                }
                // With no matching resource, or a null context, the runtime check is skipped and
                // the user dialog is shown straight away.
                if (!"".equals(permission)) {
                    Context context = client.host.context;
                    String[] permissions = {permission};
                    if (context != null) {
                        boolean granted;
                        // Below API 23, permissions are granted at install time, so the check
                        // counts as passed.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            boolean missing = false;
                            for (String p : permissions) {
                                if (Permissions.check(context, p) != PackageManager.PERMISSION_GRANTED) {
                                    missing = true;
                                    break;
                                }
                            }
                            if (missing) {
                                // A missing permission starts a runtime request, shows a message
                                // and denies the page now, without the dialog; context must be an
                                // Activity here or the cast throws.
                                Permissions.request((Activity) context, permissions);
                                granted = false;
                            } else {
                                granted = true;
                            }
                        } else {
                            granted = true;
                        }
                        if (!granted) {
                            WebMenuUtils.showMessage(context, DecodeUtils.decodeText(WebTask.decode("")));
                            request.deny();
                            return;
                        }
                    }
                }
                // Reached when the permission is held or not needed; the user must still approve
                // the origin's access in the dialog.
                askPermission(client.host.context, request, request.getOrigin(), request.getResources());
                return;
            }
            case 11: {
                // Type 11: the same flow as type 10 for the other engine's PermissionRequest, with
                // the context taken from the client's holder; the two branches must be changed
                // together to stay consistent.
                BrowserChromeClient2 client = (BrowserChromeClient2) this.payload;
                com.tencent.smtt.export.external.interfaces.PermissionRequest request = (com.tencent.smtt.export.external.interfaces.PermissionRequest) this.extra;
                String[] resources = request.getResources();
                int length = resources.length;
                String permission = "";
                for (int i = 0; i < length; i++) {
                    String resource = resources[i];
                    if (!resource.contains(DecodeUtils.decodeText(WebTask.decode("")))) {
                        if (resource.contains(DecodeUtils.decodeText(WebTask.decode("")))) {
                            permission = DecodeUtils.decodeText(WebTask.decode(""));
                        }
                    } else {
                        permission = DecodeUtils.decodeText(WebTask.decode(""));
                    }
                    if (!resource.contains(DecodeUtils.decodeText(WebTask.decode("")))) {
                        if (!resource.contains(DecodeUtils.decodeText(WebTask.decode("")))) {
                            continue;
                        }
                    }
                    permission = DecodeUtils.decodeText(WebTask.decode(""));
                }
                if (!"".equals(permission)) {
                    Context context = client.holder.context;
                    String[] permissions = {permission};
                    if (context != null) {
                        boolean granted;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            boolean missing = false;
                            for (String p : permissions) {
                                if (Permissions.check(context, p) != PackageManager.PERMISSION_GRANTED) {
                                    missing = true;
                                    break;
                                }
                            }
                            if (missing) {
                                Permissions.request((Activity) context, permissions);
                                granted = false;
                            } else {
                                granted = true;
                            }
                        } else {
                            granted = true;
                        }
                        if (!granted) {
                            WebMenuUtils.showMessage(context, DecodeUtils.decodeText(WebTask.decode("")));
                            request.deny();
                            return;
                        }
                    }
                }
                askPermission(client.holder.context, request, request.getOrigin(), request.getResources());
                return;
            }
            case 12: {
                // Type 12: payload is the saved file and extra the context; a broadcast with the
                // decoded action and the file's URI is sent before the dialog appears.
                Context context = (Context) this.extra;
                File file = (File) this.payload;
                Uri uri = Uri.fromFile(file);
                String action = DecodeUtils.decodeText(WebTask.decode(""));
                context.sendBroadcast(new Intent(action, uri));
                AlertBuilder builder = new AlertBuilder(context);
                AlertParams params = builder.params;
                params.title = params.context.getText(R.string.save_dialog_title);
                // The file is formatted into the message with String.format, so the resource
                // string needs a placeholder; for example, one %s shows the file's path.
                String message = String.format(context.getString(R.string.save_dialog_message), file);
                params.message = message;
                // Both listeners receive this task, with 1 for the positive button and 0 for the
                // cancel listener.
                DialogClickListener positive = new DialogClickListener(this, 1);
                params.positiveText = params.context.getText(R.string.save_dialog_positive);
                params.positiveListener = positive;
                builder.setCancelListener(new DialogClickListener(this, 0));
                Dialog dialog = builder.create();
                // Back and outside touches do not dismiss the dialog, so it closes through its
                // button.
                dialog.setCancelable(false);
                dialog.show();
                return;
            }
            default: {
                // Any other type: extra is the context and payload the text shown as a long toast.
                Toast.makeText((Context) this.extra, (String) this.payload, Toast.LENGTH_LONG).show();
                return;
            }
        }
    }

    /**
     * Fixed at construction; selects the branch run() takes.
     */
    public final int type;
    /**
     * Its class depends on type; each branch casts it to what it needs.
     */
    public final Object payload;
    /**
     * Like payload, its class is set by type, and a mismatched pairing fails at the cast in run().
     */
    public final Object extra;
}
