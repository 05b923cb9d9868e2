// Stand-in for a library that this project does not ship: only the members that the first commit calls.
package androidx.appcompat.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class SearchView extends LinearLayout {
    public View.OnFocusChangeListener mOnQueryTextFocusChangeListener;

    /**
     * This stub builds an empty LinearLayout, unlike the library SearchView, whose constructor
     * inflates its query field and buttons.
     */
    public SearchView(Context context) {
        super(context);
    }
}
