// Stand-in for a library that this project does not ship: only the members that the first commit calls.
package app.compat;

import android.app.Application;

public abstract class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    public Object token;
}
