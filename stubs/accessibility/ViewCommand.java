// Stand-in for AndroidX core's AccessibilityViewCommand (AndroidX internal under an invented name).
package accessibility;

import android.view.View;

public interface ViewCommand {
    /**
     * Takes no arguments object, unlike AccessibilityViewCommand.perform(View, CommandArguments).
     */
    boolean perform(View view);
}
