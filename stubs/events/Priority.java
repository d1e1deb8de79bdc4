/* Stand-in for datatransport's Priority (library internal, not rebuilt here). */
package events;

public enum Priority {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
