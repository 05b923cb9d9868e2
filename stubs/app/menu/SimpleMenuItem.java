// Stand-in for a library that this project does not ship: only the members that the first commit calls.
package app.menu;

import android.content.Context;

import com.android.internal.view.menu.ActionMenuItem;

public class SimpleMenuItem extends ActionMenuItem {
    public SimpleMenuItem(Context context, CharSequence title) {
        super(context, 0, android.R.id.home, 0, 0, title);
    }
}
