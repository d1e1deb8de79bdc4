/* Stand-in for AppCompat's CascadingMenuPopup.CascadingMenuInfo (library internal, not rebuilt here). */
package menu;

public class MenuInfo {
    public MenuBuilder menu;
}
