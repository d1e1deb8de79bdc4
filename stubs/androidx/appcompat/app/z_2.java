/* Stand-in for AppCompat's AppCompatDelegateImpl panel state (obfuscated AndroidX internal, not rebuilt here): F = has action bar, l = window, Q_3 = destroyed, L_2 = panels; s = callOnPanelClosed, u = closePanel. */
package androidx.appcompat.app;

import android.view.Window;

import menu.MenuBuilder;

public class z_2 {
    public boolean F;
    public Window l;
    public boolean Q_3;
    public y_2[] L_2;

    public void s(int featureId, y_2 panel, MenuBuilder menu) {
        Window.Callback callback = l != null ? l.getCallback() : null;
        if (callback != null && !Q_3 && panel != null) {
            // The menu argument is ignored and null is passed on, while AppCompat passes the
            // panel's menu to onPanelClosed.
            callback.onPanelClosed(featureId, null);
        }
    }

    /** Tells the window callback that the action-bar menu (feature 108) closed, unless destroyed. */
    public void t(MenuBuilder menu) {
        Window.Callback callback = l != null ? l.getCallback() : null;
        if (callback != null && !Q_3) {
            callback.onPanelClosed(108, menu);
        }
    }

    public void u(y_2 panel, boolean doCallback) {
        if (doCallback && panel != null) {
            s(panel.a, panel, panel.h);
        }
        if (panel != null) {
            panel.h = null;
        }
    }
}
