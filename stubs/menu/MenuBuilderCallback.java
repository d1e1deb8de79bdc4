/* Stand-in for AppCompat's MenuBuilder.Callback (library internal, not rebuilt here). */
package menu;

import android.view.MenuItem;

public interface MenuBuilderCallback {
    boolean onMenuItemSelected(MenuBuilder menu, MenuItem item);

    void onMenuModeChange(MenuBuilder menu);
}
