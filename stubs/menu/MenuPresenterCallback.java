/* Stand-in for AppCompat's MenuPresenter.Callback (library internal, not rebuilt here). */
package menu;

public interface MenuPresenterCallback {
    void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing);

    boolean onOpenSubMenu(MenuBuilder menu);
}
