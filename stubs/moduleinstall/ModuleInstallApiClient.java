// Stand-in for Google Play services' ModuleInstallClient. This host has no Play services and no downloadable ML Kit
// modules, so every module asked about is reported as not available.
package moduleinstall;

import android.app.Activity;
import android.content.Context;

import java.io.Closeable;

import gmsapi.ApiOptionDefaults;
import gmsapi.ApiSettings;
import moduleresult.ModuleAvailability;
import tasks.Task;

public final class ModuleInstallApiClient {
    /** The ModuleInstall API key. */
    public static final Object API = new Object();

    public ModuleInstallApiClient(Context context, Activity activity, Object api, ApiOptionDefaults options,
                                  ApiSettings settings) {
    }

    public Task<ModuleAvailability> areModulesAvailable(Closeable... modules) {
        // Always not available; the Play services client queries what is actually installed.
        return Task.forResult(new ModuleAvailability(false));
    }
}
