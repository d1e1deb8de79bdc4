// Stand-in for Google Play services' ModuleAvailabilityResponse (available = all asked modules are installed).
package moduleresult;

public final class ModuleAvailability {
    public final boolean available;

    public ModuleAvailability(boolean available) {
        this.available = available;
    }
}
