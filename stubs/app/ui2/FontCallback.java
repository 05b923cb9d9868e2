// Stand-in for a library that this project does not ship: only the members that the first commit calls.
package app.ui2;

import android.graphics.Typeface;

public interface FontCallback {
    void onFontLoaded(Typeface typeface);
}
