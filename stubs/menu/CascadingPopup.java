/* Stand-in for AppCompat's CascadingMenuPopup (library internal, not rebuilt here): its handler and showing menus. */
package menu;

import android.os.Handler;

import java.util.ArrayList;

public class CascadingPopup {
    public Handler handler;
    public final ArrayList showingMenus = new ArrayList();
}
