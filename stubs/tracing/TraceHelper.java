// Stand-in for Cronet's ScopedSysTraceEvent helper (Cronet is not served): a platform trace section.
package tracing;

import android.os.Trace;

public final class TraceHelper {
    private TraceHelper() {
    }

    public static void beginSection(String name) {
        // Platform section names are limited to 127 characters.
        Trace.beginSection(name.length() > 127 ? name.substring(0, 127) : name);
    }
}
