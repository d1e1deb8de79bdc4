/* Stand-in for AppCompat's SubMenuBuilder (library internal, not rebuilt here). */
package menu;

public abstract class SubMenuBuilder extends MenuBuilder {
    public MenuBuilder parentMenu;
    public Object item;

    @Override
    public MenuBuilder getRootMenu() {
        return parentMenu.getRootMenu();
    }
}
