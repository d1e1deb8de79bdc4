// Stand-in for a Google Mobile Ads SDK internal dialog-click handler: stores the pressed button in the
// AtomicInteger it is given.
package dramerex;

import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicInteger;

public final class yd0 {
    private yd0() {
    }

    public static void a(AtomicInteger choice, DialogInterface dialog, int which) {
        choice.set(which);
    }
}
