// Stand-in for Cronet's ScopedSysTraceEvent helper (Cronet is not served): a platform trace section.
package app.trace;

import android.os.Trace;

public final class TraceSection {
    private TraceSection() {
    }

    public static void begin(String name) {
        // Platform section names are limited to 127 characters.
        Trace.beginSection(name.length() > 127 ? name.substring(0, 127) : name);
    }
}
