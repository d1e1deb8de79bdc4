/*
 * Finds dialogs by class among those Robolectric recorded as shown. It searches newest first and
 * skips any that no longer show, so a test gets the right dialog while others are open.
 */
package com.zendaza.argo;

import android.app.Dialog;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The newest showing dialog of a kind: the main screen's own notices (rules, sanctions) may open beside it. */
public final class Dialogs {

    private Dialogs() {
    }

    /** The newest showing dialog of this kind, or null. */
    public static <T extends Dialog> T showing(Class<T> kind) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks backwards so the most recently shown match wins. Dismissed dialogs stay in the
        // list, hence the isShowing check.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (kind.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
                return kind.cast(dialogs.get(i));
            }
        }
        return null;
    }

    /** As showing(kind), failing when none shows. */
    public static <T extends Dialog> T shown(Class<T> kind) {
        T dialog = showing(kind);
        if (dialog == null) {
            throw new AssertionError("no " + kind.getSimpleName() + " showing: " + ShadowDialog.getShownDialogs());
        }
        return dialog;
    }
}
