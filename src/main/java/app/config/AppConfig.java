/*
 * Holds the app's settings as mutable static fields that screens and clients read directly, plus
 * three helpers: an MD5 hex digest, a Base64-to-file writer and a haptic tick. Nothing here loads
 * or saves the fields, and preferences stays null until some caller assigns it.
 */
package app.config;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Base64;
import android.view.HapticFeedbackConstants;

import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The app's settings, read by the screens and web view clients; plain defaults.
 */
public final class AppConfig {
    /**
     * Loaded by BrowserActivity.loadHomeUrl as the last step of its onCreate.
     */
    public static String homeUrl = "https://example.com/";
    // The system WebView is used instead of the X5 view.
    public static boolean useSystemWebView = false;
    // The X5 view keeps WebViewHelper's client (BrowserWebClient mode 1) instead of the screen's own (mode 0).
    public static boolean useHelperClient = false;
    /**
     * Empty keeps the status bar as it is; any other value goes through Color.parseColor, e.g.
     * "#1E88E5".
     */
    public static String themeColor = "";
    public static String customScript = "";
    public static boolean skipDefaultScript = false;
    public static boolean extraScriptEnabled = false;
    // Comma-separated hosts that stay in the app; empty lets every host in.
    public static String internalDomains = "";
    public static boolean locked = false;
    public static boolean longPressMenuEnabled = true;
    public static SharedPreferences preferences;
    public static String userAgent = "";
    public static boolean cacheEnabled = true;
    public static boolean customViewDisabled = false;
    public static boolean showPopupOnFullscreen = false;
    public static String screenOrientation = "";
    public static boolean fullScreen = false;

    // Hex MD5 of the bytes.
    public static String digest(byte[] bytes) throws NoSuchAlgorithmException {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            // %02x prints each byte as two lowercase hex digits, with negative bytes as unsigned
            // (-1 gives "ff"), so the result is always 32 characters long.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    // Writes the Base64 payload of a data: URL to the file at path.
    public static void writeDataToFile(String data, String path) throws IOException {
        // The whole string is decoded in memory before the file is opened, and the file at path is
        // then created or overwritten; try-with-resources closes it even when the write fails.
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(bytes);
        }
    }

    public static void onLongPressMenu(Activity activity) {
        activity.getWindow().getDecorView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
    }
}
