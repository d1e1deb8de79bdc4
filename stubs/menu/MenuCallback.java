// Stand-in for AppCompat's MenuPresenter.Callback (AndroidX internal under an invented name).
package menu;

public interface MenuCallback {
    void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing);

    boolean onOpenSubMenu(MenuBuilder subMenu);
}
