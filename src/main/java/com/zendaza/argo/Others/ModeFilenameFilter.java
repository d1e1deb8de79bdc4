/*
 * Hands each accept call to one of two static tests in ItemContentManager, chosen by the mode
 * fixed at construction.
 */
package com.zendaza.argo.Others;

import java.io.File;
import java.io.FilenameFilter;

/**
 * File name filter for ItemContentManager's directory listings.
 */
public final class ModeFilenameFilter implements FilenameFilter {

    // Selects the test: 0 = emoticon content (.webp), otherwise the sticker list file (.argo).
    public final int mode;

    public ModeFilenameFilter(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean accept(File dir, String name) {
        // Only 0 selects the webp test; every other value, negative ones included, falls to the
        // default and uses the argo test.
        switch (this.mode) {
            case 0:
                return ItemContentManager.acceptWebpFile(dir, name);
            default:
                return ItemContentManager.acceptArgoFile(dir, name);
        }
    }
}
