/*
 * Runs one of two measurement callbacks for the service, chosen by mode. Mode 0 checks
 * initialization and the main thread, reads the analytics config, and hands a dispatch job holding
 * that config and the callback to the worker. Any other mode dispatches the callback through the
 * event state directly.
 */
package app.tasks;

import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

import app.dispatch.DispatchRunnable;

public final class ServiceDispatchRunnable implements Runnable {
    public final int mode;
    public final com.google.android.gms.internal.measurement.T_2 callback;
    public final AppMeasurementDynamiteService service;

    public ServiceDispatchRunnable(AppMeasurementDynamiteService service, com.google.android.gms.internal.measurement.T_2 callback, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.service = service;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                AnalyticsService analytics = this.service.a.getAnalyticsService();
                com.google.android.gms.internal.measurement.T_2 eventCallback = this.callback;
                analytics.checkInitialized();
                analytics.checkMainThread();
                EventConfig config = analytics.getConfig(false);
                analytics.runOnWorker(new DispatchRunnable(analytics, config, eventCallback, 10));
                return;
            }
            default: {
                AppMeasurementDynamiteService service1 = this.service;
                EventState state = service1.a.eventState;
                // Fails before dispatch if the event state component is missing.
                MeasurementApp.requireComponent(state);
                com.google.android.gms.internal.measurement.T_2 eventCallback = this.callback;
                MeasurementApp app = service1.a;
                // The flag is true only when enabled is set and true; a null value counts as
                // false.
                state.dispatchEvent(eventCallback, app.enabled != null && app.enabled.booleanValue());
                return;
            }
        }
    }
}
