/* Stand-in for AppCompat's cascading-menu hover runnable (merged lambda; library internal, not rebuilt here). */
package runnable;

import menu.ActivityDelayedRunnable;
import menu.MenuBuilder;
import menu.MenuInfo;

public class DispatchRunnable implements Runnable {
    public final Object owner;
    public final MenuInfo nextInfo;
    public final ActivityDelayedRunnable item;
    public final MenuBuilder menu;
    public final int kind;
    public final boolean flag;

    public DispatchRunnable(Object owner, MenuInfo nextInfo, ActivityDelayedRunnable item, MenuBuilder menu, int kind, boolean flag) {
        this.owner = owner;
        this.nextInfo = nextInfo;
        this.item = item;
        this.menu = menu;
        this.kind = kind;
        this.flag = flag;
    }

    @Override
    public void run() {
        if (nextInfo != null && nextInfo.menu != null) {
            nextInfo.menu.close(false);
        }
    }
}
