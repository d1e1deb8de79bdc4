// Stand-in for Google Play services' GoogleApi.Settings (DEFAULT_SETTINGS).
package gmsapi;

public final class ApiSettings {
    public static final ApiSettings DEFAULT_SETTINGS = new ApiSettings();

    private ApiSettings() {
    }
}
