// Stand-in for Google Play services' Api.ApiOptions (NO_OPTIONS).
package gmsapi;

public final class ApiOptionDefaults {
    public static final ApiOptionDefaults NO_OPTIONS = new ApiOptionDefaults();

    private ApiOptionDefaults() {
    }
}
