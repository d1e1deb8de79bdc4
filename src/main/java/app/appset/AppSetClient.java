/*
 * Fetches app-set ID info as a remote call scheduled through the base API client. getAppSetIdInfo
 * first checks platform service availability against a fixed threshold. On any non-zero result it
 * returns a task that has already failed; otherwise it builds a call that requires the APP_SET
 * feature and schedules it.
 */
package app.appset;

import android.content.Context;

import api.ApiClientBase;
import api.ApiException;
import api.ApiOptions;
import api.ApiSettings;

import app.drawing.SharedConsumer;

import appsetapi.AppSetFeatures;
import appsetapi.AppSetIdClient;

import calls.ApiCallBuilder;

import com.google.android.gms.common.api.Status;

import common.Feature;
import common.PlayServicesAvailability;

import core.TaskUtils;

import registry.ApiDescriptor;

import remote.AppSetIdCall;

import tasks.Task;

public final class AppSetClient extends ApiClientBase implements AppSetIdClient {
    public final Context context;
    public final PlayServicesAvailability availability;
    /**
     * Shared by all instances and passed to the base constructor, so every call made through this
     * client uses the same descriptor.
     */
    public static final ApiDescriptor API = new ApiDescriptor("AppSet.API", new AppSetClientBuilder(0), new SharedConsumer(28));

    public AppSetClient(Context context, PlayServicesAvailability availability) {
        super(context, null, API, ApiOptions.NONE, ApiSettings.DEFAULTS);
        this.context = context;
        this.availability = availability;
    }

    @Override
    public final Task getAppSetIdInfo() {
        int availabilityResult = availability.checkAvailability(context, 212800000);
        // Only a result of 0 counts as available. On any other result the Status-wrapped
        // ApiException is returned and no call is scheduled.
        if (availabilityResult != 0) {
            ApiException apiException = new ApiException(new Status(17, null, null, null));
            return TaskUtils.forException(apiException);
        }
        ApiCallBuilder builder = ApiCallBuilder.create();
        builder.features = new Feature[]{AppSetFeatures.APP_SET};
        builder.call = new AppSetIdCall(this);
        builder.autoResolve = false;
        builder.methodKey = 27601;
        return scheduleCall(0, builder.build());
    }
}
