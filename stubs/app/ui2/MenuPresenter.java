// Stand-in for a library that this project does not ship: only the members that the first commit calls.
package app.ui2;

import app.menu.MenuModel;

public abstract class MenuPresenter {
    public MenuModel menu;
    public Object menuView;
    public OverflowPopup overflowPopup;
    public Object pendingOpen;
}
