// Stand-in for a library that this project does not ship: only the members that the first commit calls.
package app.compat;

import java.lang.reflect.Method;

public final class RecreateHelper {
    public static Method stopActivityWithReason;
    public static Method stopActivity;
}
