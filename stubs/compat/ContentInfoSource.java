/* Stand-in for AndroidX ContentInfoCompat.Compat (library internal, not rebuilt here). */
package compat;

import android.content.ClipData;
import android.view.ContentInfo;

public interface ContentInfoSource {
    ClipData getClip();

    int getFlags();

    int getSource();

    ContentInfo unwrap();
}
