/* Stand-in for AppCompat's MenuBuilder (library internal, not rebuilt here): a Menu; only the root menu and close are its own here. */
package menu;

public abstract class MenuBuilder implements android.view.Menu {
    public boolean closed;

    public MenuBuilder getRootMenu() {
        return this;
    }

    public void close(boolean closeAllMenus) {
        // Only sets a flag; AppCompat's also notifies its presenters.
        closed = true;
    }
}
