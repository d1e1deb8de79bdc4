/* Stand-in for AppCompat's ToolbarActionBar menu callback holder (obfuscated AndroidX internal, not rebuilt here): a = the action bar, b = the window callback. */
package androidx.appcompat.app;

import android.view.Window;

public class G_2 {
    /** the toolbar action bar: a = its decor toolbar */
    public static class Bar {
        public Decor a;
    }

    /** the decor toolbar: p() = whether its overflow menu is showing */
    public static class Decor {
        public boolean overflowShowing;

        public boolean p() {
            return overflowShowing;
        }
    }

    public Bar a;
    public Window.Callback b;
}
