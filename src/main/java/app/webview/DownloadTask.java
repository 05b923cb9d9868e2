/*
 * Writes the payload of a data-URL-shaped string to a file in a fixed save folder when run as a
 * Runnable. The task is built from a context, a file name, the URL and a mode. run decodes its
 * text constants through decodeField and then DecodeUtils.decodeText, and asks for storage
 * permission. It derives a name from the MIME type when none was given, checks that the target
 * path stays inside the save folder, and writes the payload through AppConfig.writeDataToFile. It
 * then replaces a placeholder extension with the detected file type, reports the saved path and
 * opens the file. Both switch branches take identical steps, so mode does not change the outcome.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import app.R;

import app.compat.Permissions;
import app.config.AppConfig;
import app.files.FileUtils;
import app.filetype.FileTypeDetector;
import app.startup.BrowserActivity;
import app.startup.DecodeUtils;
import app.webmenu.WebMenuUtils;

public final class DownloadTask implements Runnable {
    public final Context context;
    /**
     * An empty name makes run generate one. A supplied name must contain a dot or it is refused.
     */
    public final String fileName;
    /**
     * Parsed as scheme:type;...,payload. The text between the first ':' and the first ';' is taken
     * as the MIME type, and everything after the first ',' is what gets written.
     */
    public final String url;
    /**
     * Selects the switch branch in run. Value 0 and every other value lead to the same steps.
     */
    public final int mode;

    public DownloadTask(Context context, String fileName, String url, int mode) {
        this.mode = mode;
        this.context = context;
        this.fileName = fileName;
        this.url = url;
        marker();
    }

    // Does nothing.
    public static void trace(String first, String second) {
    }

    // Returns a fixed marker string.
    public static String marker() {
        return "odqeqyzneugm09wtx7o7";
    }

    // Decodes the Base64 input, keeps the part after the separator and undoes escaped quotes and
    // line breaks; returns the input unchanged when it cannot be decoded.
    public static String decodeField(String value) {
        String field;
        try {
            Locale.getDefault();
            byte[] decoded = Base64.decode(value, 0);
            VelocityTracker.obtain();
            String text = new String(decoded);
            marker();
            Resources.getSystem();
            // Same scheme as the decoder in BrowserChromeClient, but with its own separator. Index
            // 1 throws when the separator is absent, and the catch then returns the input
            // unchanged.
            field = text.split("f\u01d8\u0111")[1];
        } catch (Exception e) {
            marker();
            return value;
        }
        SystemClock.elapsedRealtime();
        marker();
        Runtime.getRuntime();
        marker();
        System.currentTimeMillis();
        // Replacement order matters: escaped quotes first, then backslash-n pairs become newlines,
        // and last, backslash-r pairs are dropped.
        String unquoted = field.replace("\\'", "'");
        ViewConfiguration.getLongPressTimeout();
        marker();
        trace("\\n", "\\n");
        marker();
        trace("\n", "\n");
        String withNewlines = unquoted.replace("\\n", "\n");
        ViewConfiguration.getLongPressTimeout();
        marker();
        ViewConfiguration.getPressedStateDuration();
        marker();
        trace("", "");
        String result = withNewlines.replace("\\r", "");
        marker();
        return result;
    }

    // Tells whether the given path lies inside the folder that the prefix points into.
    private static boolean isInsideSaveFolder(String prefix, String path) throws IOException {
        // Appending "_" turns the prefix into a file name, so its parent is the folder the prefix
        // points into, whether or not the prefix ends with a separator. Example: both /a/b/ and
        // /a/b/pre give the folder /a/b.
        File base = new File(prefix + "_").getCanonicalFile().getParentFile();
        // Canonical form resolves ".", ".." and symbolic links before the comparison. Example:
        // prefix /a/b/ with the name ../c.txt gives /a/c.txt, whose ancestors /a and / never equal
        // /a/b, so the check fails. getCanonicalFile may throw IOException, which run's catch
        // turns into the save-failed message.
        File parent = new File(path).getCanonicalFile().getParentFile();
        // Every ancestor is checked, so files in nested subfolders such as /a/b/sub/c.txt are
        // accepted as well.
        for (; parent != null; parent = parent.getParentFile()) {
            if (parent.equals(base)) {
                return true;
            }
        }
        return false;
    }

    // Saves the data URL to storage, naming the file from its MIME type when no name was given.
    @Override
    public final void run() {
        marker();
        TimeUnit.values();
        // The alphabet must hold at least 36 characters, because nextInt(36) below picks indices 0
        // to 35 from it.
        String alphabet = DecodeUtils.decodeText(decodeField("x5bHmsSRZseYxJF3N3BqeEpIRHVjZVV4SU13TVRJek5EVTJOemc1Y1hkbGNuUjVkV2x2Y0dGelpHWm5hR3ByYkhwNFkzWmlibTNEdWNlVXhJTmtaTVNSZseYxJHDvGXEkw=="));
        marker();
        trace("Y2XEk2bHmMSRWkdURWs4TzV4NVRFZzJacGJHVmZ3N25IbE1TRFpjTzV4Sk09ZseYxJHHmMWrxJU=",
                "Y2XEk2bHmMSRWkdURWs4TzV4NVRFZzJacGJHVmZ3N25IbE1TRFpjTzV4Sk09ZseYxJHHmMWrxJU=");
        String namePrefix = DecodeUtils.decodeText(decodeField("Y2XEk2bHmMSRWkdURWs4TzV4NVRFZzJacGJHVmZ3N25IbE1TRFpjTzV4Sk09ZseYxJHHmMWrxJU="));
        int mode = this.mode;
        marker();
        System.currentTimeMillis();
        String savePathPrefix = DecodeUtils.decodeText(decodeField("w7lixIFmx5jEkXg1aG14SlhEdWNlVXhJTXZjMlJqWVhKa0wxQnBZM1IxY21Wekw4TzV4NVRFZzJQRnE4U0Jmx5jEkceWY8SD"));
        marker();
        System.nanoTime();
        String memoryErrorText = DecodeUtils.decodeText(decodeField("YsWrxINmx5jEkXg1ckhtc1NEdzduSGxNU0Q1cGFINUx1MjVhU3E1YVNuNzd5TTVwcUM1cGUyNUxpTjZJTzk1TGlMNkwyOXc3bkhsTVNEWThPOHhJTT1mx5jEkceax5jEhQ=="));
        marker();
        trace("x5hlxIVmx5jEkVpHVEVoY081eDVURWd5OXpaR05oY21RdlVHbGpkSFZ5WlhQRHVjZVV4SU5qWThTRmbHmMSR7p+IZsSH",
                "x5hlxIVmx5jEkVpHVEVoY081eDVURWd5OXpaR05oY21RdlVHbGpkSFZ5WlhQRHVjZVV4SU5qWThTRmbHmMSR7p+IZsSH");
        String saveDirectory = DecodeUtils.decodeText(decodeField("x5hlxIVmx5jEkVpHVEVoY081eDVURWd5OXpaR05oY21RdlVHbGpkSFZ5WlhQRHVjZVV4SU5qWThTRmbHmMSR7p+IZsSH"));
        marker();
        System.currentTimeMillis();
        marker();
        trace(";", ";");
        String url = this.url;
        marker();
        trace(".", ".");
        marker();
        trace("x5THnMSHZseYxJF4NXpEdXNTSHc3bkhsTVNENXBhSDVMdTI1WkNONUxpTjVxMmo1Nkd1dzduSGxNU0Q3cCtJdzd6RWh3PT1mx5jEkceaZcSJ",
                "x5THnMSHZseYxJF4NXpEdXNTSHc3bkhsTVNENXBhSDVMdTI1WkNONUxpTjVxMmo1Nkd1dzduSGxNU0Q3cCtJdzd6RWh3PT1mx5jEkceaZcSJ");
        String invalidNameText = DecodeUtils.decodeText(decodeField("x5THnMSHZseYxJF4NXpEdXNTSHc3bkhsTVNENXBhSDVMdTI1WkNONUxpTjVxMmo1Nkd1dzduSGxNU0Q3cCtJdzd6RWh3PT1mx5jEkceaZcSJ"));
        marker();
        trace("w7nHmMSJZseYxJF4NXpEdXNTSnc3bkhsTVNEWVc1a2NtOXBaQzV3WlhKdGFYTnphVzl1TGxKRlFVUmZSVmhVUlZKT1FVeGZVMVJQVWtGSFJjTzV4NVRFZzhXcllzU0pmx5jEkWLHnMSL",
                "w7nHmMSJZseYxJF4NXpEdXNTSnc3bkhsTVNEWVc1a2NtOXBaQzV3WlhKdGFYTnphVzl1TGxKRlFVUmZSVmhVUlZKT1FVeGZVMVJQVWtGSFJjTzV4NVRFZzhXcllzU0pmx5jEkWLHnMSL");
        String companionPermission = DecodeUtils.decodeText(decodeField("w7nHmMSJZseYxJF4NXpEdXNTSnc3bkhsTVNEWVc1a2NtOXBaQzV3WlhKdGFYTnphVzl1TGxKRlFVUmZSVmhVUlZKT1FVeGZVMVJQVWtGSFJjTzV4NVRFZzhXcllzU0pmx5jEkWLHnMSL"));
        marker();
        trace("", "");
        String fileName = this.fileName;
        marker();
        trace("x5bDusSLZseYxJFZc2VVeEl2RHVjZVV4SVBtbG9ma3U3Ymt1SXZvdmIzbHBMSG90S1hEdWNlVXhJTmlaTVNMZseYxJHHnMeUxI0=",
                "x5bDusSLZseYxJFZc2VVeEl2RHVjZVV4SVBtbG9ma3U3Ymt1SXZvdmIzbHBMSG90S1hEdWNlVXhJTmlaTVNMZseYxJHHnMeUxI0=");
        String saveFailedText = DecodeUtils.decodeText(decodeField("x5bDusSLZseYxJFZc2VVeEl2RHVjZVV4SVBtbG9ma3U3Ymt1SXZvdmIzbHBMSG90S1hEdWNlVXhJTmlaTVNMZseYxJHHnMeUxI0="));
        Context context = this.context;
        marker();
        trace("w7zun4jEjWbHmMSReDVaa3hJM0R1Y2VVeElOaGJtUnliMmxrTG5CbGNtMXBjM05wYjI0dVYxSkpWRVZmUlZoVVJWSk9RVXhmVTFSUFVrRkhSY081eDVURWc4ZVlZOFNOZseYxJHHnMWrxI8=",
                "w7zun4jEjWbHmMSReDVaa3hJM0R1Y2VVeElOaGJtUnliMmxrTG5CbGNtMXBjM05wYjI0dVYxSkpWRVZmUlZoVVJWSk9RVXhmVTFSUFVrRkhSY081eDVURWc4ZVlZOFNOZseYxJHHnMWrxI8=");
        String permission = DecodeUtils.decodeText(decodeField("w7zun4jEjWbHmMSReDVaa3hJM0R1Y2VVeElOaGJtUnliMmxrTG5CbGNtMXBjM05wYjI0dVYxSkpWRVZmUlZoVVJWSk9RVXhmVTFSUFVrRkhSY081eDVURWc4ZVlZOFNOZseYxJHHnMWrxI8="));
        marker();
        ViewConfiguration.getPressedStateDuration();
        marker();
        String placeholderExtension = DecodeUtils.decodeText(decodeField("x5bHnMSPZseYxJF4NXJEdk1TUHc3bkhsTVNETG5SNGRNTzV4NVRFZzJISG1NU1Bmx5jEkWLDusSR"));

        // A break inside either branch's inner try leaves the whole switch, which skips the write
        // and the success message.
        switch (mode) {
            case 0: {
                try {
                    // On API levels above LOLLIPOP, a missing grant triggers a request for both
                    // decoded permissions. run then goes straight to checkStoragePermission, so a
                    // save goes ahead only when that check passes on this call.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
                            && Permissions.check(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        Permissions.request(
                                (Activity) context,
                                new String[]{companionPermission, permission}
                        );
                    }
                    if (((BrowserActivity) context).checkStoragePermission()) {
                        if (fileName.equals("")) {
                            // Example: for data:image/png;base64,AAAA, the text before ';' is
                            // data:image/png, and dropping everything up to the first ':' leaves
                            // image/png, which maps to png. A url without ';' makes indexOf return
                            // -1, so substring throws and the catch shows the save-failed message.
                            String mimeType = url
                                    .substring(0, url.indexOf(";"))
                                    .substring(url.indexOf(":") + 1);
                            String extension = MimeTypeMap.getSingleton()
                                    .getExtensionFromMimeType(mimeType);
                            // A MIME type that MimeTypeMap does not know ends the task with the
                            // invalid-name message.
                            if (extension == null) {
                                WebMenuUtils.showMessage(context, invalidNameText);
                                break;
                            }
                            StringBuilder builder = new StringBuilder();
                            Random random = new Random();
                            StringBuilder sb = new StringBuilder(4);
                            // The generated name is namePrefix, then four random characters, a dot
                            // and the extension, such as namePrefix + k3z9 + .png.
                            for (int j = 0; j < 4; j++) {
                                sb.append(alphabet.charAt(random.nextInt(36)));
                            }
                            fileName = builder.append(new StringBuilder(namePrefix).append(sb).toString())
                                    .append(".").append(extension).toString();
                        }
                        if (fileName.contains(".")) {
                            // Only the text after the first comma is written. A url with no comma
                            // is written whole.
                            if (url.contains(",")) {
                                try {
                                    url = url.substring(url.indexOf(",") + 1);
                                } catch (OutOfMemoryError oom) {
                                    WebMenuUtils.showMessage(context, memoryErrorText);
                                    break;
                                }
                            }
                            // The save folder and any missing parents are created before the path
                            // check and the write.
                            File root = new File(saveDirectory);
                            if (!root.exists()) {
                                root.mkdirs();
                            }
                            String path = savePathPrefix + fileName;
                            // Names that escape the save folder through .. or links are refused
                            // before anything is written.
                            if (!isInsideSaveFolder(savePathPrefix, path)) {
                                WebMenuUtils.showMessage(context, invalidNameText);
                                break;
                            }
                            AppConfig.writeDataToFile(url, path);
                            // When the path ends with the placeholder extension, the file is
                            // renamed to carry the extension FileTypeDetector finds in the written
                            // file. replace changes every occurrence of the placeholder in the
                            // path, not only the trailing one. path then points at the new name
                            // for the message and for openFile.
                            if (path.endsWith(placeholderExtension)) {
                                new FileTypeDetector(context);
                                String renamed = path.replace(placeholderExtension,
                                        "." + FileTypeDetector.detectExtension(new File(path)));
                                new File(path).renameTo(new File(renamed));
                                path = renamed;
                            }
                            // The final path is put into the file_saved_format string for the
                            // message, and the file is then opened through FileUtils.
                            WebMenuUtils.showMessage(
                                    context,
                                    String.format(
                                            context.getString(R.string.file_saved_format),
                                            path
                                    )
                            );
                            FileUtils.openFile(context, new File(path));
                        } else {
                            WebMenuUtils.showMessage(context, invalidNameText);
                        }
                    }
                } catch (Exception e) {
                    // Any Exception reaches this message, including IOException from the
                    // canonical-path check, ClassCastException from a context that is not a
                    // BrowserActivity, and index errors from a malformed url.
                    WebMenuUtils.showMessage(context, saveFailedText);
                }
                break;
            }

            // Repeats case 0 step for step, so any change must be made in both branches to keep
            // mode from altering the result.
            default: {
                try {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
                            && Permissions.check(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        Permissions.request(
                                (Activity) context,
                                new String[]{companionPermission, permission}
                        );
                    }
                    if (((BrowserActivity) context).checkStoragePermission()) {
                        if (fileName.equals("")) {
                            String mimeType = url
                                    .substring(0, url.indexOf(";"))
                                    .substring(url.indexOf(":") + 1);
                            String extension = MimeTypeMap.getSingleton()
                                    .getExtensionFromMimeType(mimeType);
                            if (extension == null) {
                                WebMenuUtils.showMessage(context, invalidNameText);
                                break;
                            }
                            StringBuilder builder = new StringBuilder();
                            Random random = new Random();
                            StringBuilder sb = new StringBuilder(4);
                            for (int j = 0; j < 4; j++) {
                                sb.append(alphabet.charAt(random.nextInt(36)));
                            }
                            fileName = builder.append(new StringBuilder(namePrefix).append(sb).toString())
                                    .append(".").append(extension).toString();
                        }
                        if (fileName.contains(".")) {
                            if (url.contains(",")) {
                                try {
                                    url = url.substring(url.indexOf(",") + 1);
                                } catch (OutOfMemoryError oom) {
                                    WebMenuUtils.showMessage(context, memoryErrorText);
                                    break;
                                }
                            }
                            File root = new File(saveDirectory);
                            if (!root.exists()) {
                                root.mkdirs();
                            }
                            String path = savePathPrefix + fileName;
                            if (!isInsideSaveFolder(savePathPrefix, path)) {
                                WebMenuUtils.showMessage(context, invalidNameText);
                                break;
                            }
                            AppConfig.writeDataToFile(url, path);
                            if (path.endsWith(placeholderExtension)) {
                                new FileTypeDetector(context);
                                String renamed = path.replace(placeholderExtension,
                                        "." + FileTypeDetector.detectExtension(new File(path)));
                                new File(path).renameTo(new File(renamed));
                                path = renamed;
                            }
                            WebMenuUtils.showMessage(
                                    context,
                                    String.format(
                                            context.getString(R.string.file_saved_format),
                                            path
                                    )
                            );
                            FileUtils.openFile(context, new File(path));
                        } else {
                            WebMenuUtils.showMessage(context, invalidNameText);
                        }
                    }
                } catch (Exception e) {
                    WebMenuUtils.showMessage(context, saveFailedText);
                }
                break;
            }
        }
        marker();
    }
}
