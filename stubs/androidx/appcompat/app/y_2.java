/* Stand-in for AppCompat's PanelFeatureState (obfuscated AndroidX internal, not rebuilt here): a = feature id, h = its menu. */
package androidx.appcompat.app;

import menu.MenuBuilder;

public class y_2 {
    public int a;
    public MenuBuilder h;
}
