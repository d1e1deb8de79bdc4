/* Stand-in for Firebase Analytics' service-side logger (library internal, not rebuilt here). */
package app.tasks;

public class AnalyticsLogger {
    public boolean initialized;
}
