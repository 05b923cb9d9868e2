/*
 * Thin wrappers over the platform's permission check for this process and the runtime permission
 * request.
 */
package app.compat;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

public final class Permissions {
    // 0 (PERMISSION_GRANTED) when this app holds the permission.
    public static int check(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static void request(Activity activity, String[] permissions) {
        // Always uses request code 1, and the user's answer comes later through the activity's
        // permission-result callback, not as a return value.
        activity.requestPermissions(permissions, 1);
    }
}
