/* Stand-in for Firebase Analytics' consent types (library internal, not rebuilt here). */
package app.tasks;

public enum ConsentType {
    AD_STORAGE,
    ANALYTICS_STORAGE
}
