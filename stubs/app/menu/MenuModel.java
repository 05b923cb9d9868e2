// Stand-in for a library that this project does not ship: only the members that the first commit calls.
package app.menu;

public abstract class MenuModel {
    public MenuCallback callback;
}
