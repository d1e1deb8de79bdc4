/* Stand-in for AppCompat's MenuItemHoverListener (library internal, not rebuilt here). */
package widget;

import android.view.MenuItem;

import menu.ActivityDelayedRunnable;
import menu.MenuBuilder;

public interface MenuHoverListener {
    void postPanelUpdate(MenuBuilder menu, ActivityDelayedRunnable item);

    void onItemHoverExit(MenuBuilder menu, MenuItem item);
}
