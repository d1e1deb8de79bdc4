/* Stand-in for AppCompat's BaseMenuPresenter (library internal, not rebuilt here). */
package menuview;

import menu.MenuBuilder;
import menu.MenuPresenterCallback;

public class PresenterBase {
    public MenuPresenterCallback callback;
    public MenuBuilder menu;
}
