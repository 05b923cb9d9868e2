// Stand-in for a library that this project does not ship: only the members that the first commit calls.
package app.ui2;

import android.view.View;

public abstract class OverflowPopup {
    public View anchor;

    public abstract boolean isShowing();

    public abstract void show(int x, int y, boolean useOffsets, boolean showTitle);
}
