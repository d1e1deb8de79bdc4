/* Stand-in for AppCompat's MenuItemImpl (library internal, not rebuilt here). */
package menu;

public class ActivityDelayedRunnable {
    public MenuBuilder menu;
}
