/*
 * Receives the keyboard height computed by KeyboardHeightProvider, together with the current
 * screen orientation.
 */
package com.zendaza.argo.Utils;

public interface KeyboardHeightObserver {
    void onKeyboardHeightChanged(int height,  int orientation);
}
