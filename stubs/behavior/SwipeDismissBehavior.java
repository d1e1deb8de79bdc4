// Stand-in for Material's SwipeDismissBehavior state as its accessibility command reads it (the real class keeps the
// swipe direction package-private): d = swipe direction (0 start-to-end, 1 end-to-start, 2 any); v() = may the view
// be swiped away.
package behavior;

import android.view.View;

public class SwipeDismissBehavior {
    public int d = 2;

    public boolean v(View view) {
        return true;
    }
}
