// Stand-in for a library that this project does not ship: only the members that the first commit calls.
package app.ui2;

import android.view.View;
import android.view.Window;

public abstract class ToolbarWrapper {
    public View toolbar;
    public CharSequence title;
    public Window.Callback windowCallback;
    public boolean menuPrepared;
}
