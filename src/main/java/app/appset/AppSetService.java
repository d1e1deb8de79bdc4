/*
 * Wraps AppSetClient so that each request's result goes through a TaggedAdapter continuation bound
 * to this service. The first construction lazily creates one process-wide AppSetIdStore, which
 * every later instance shares.
 */
package app.appset;

import android.content.Context;

import app.bridge.TaggedAdapter;

import appsetapi.AppSetIdClient;

import common.PlayServicesAvailability;

import tasks.Task;
import tasks.TaskExecutors;

public final class AppSetService implements AppSetIdClient {
    public final AppSetClient client;
    public final AppSetIdStore store;

    public AppSetService(Context context) {
        PlayServicesAvailability availability = PlayServicesAvailability.INSTANCE;
        this.client = new AppSetClient(context, availability);
        AppSetIdStore appSetIdStore;
        // Locking on the class makes the null check and the creation one atomic step, so
        // concurrent constructors never build two stores.
        synchronized (AppSetIdStore.class) {
            if (AppSetIdStore.instance == null) {
                // Uses the application context, so the singleton does not hold on to whatever
                // context the caller passed.
                AppSetIdStore.instance = new AppSetIdStore(context.getApplicationContext());
            }
            appSetIdStore = AppSetIdStore.instance;
        }
        this.store = appSetIdStore;
    }

    @Override
    public final Task getAppSetIdInfo() {
        Task clientInfo = client.getAppSetIdInfo();
        TaggedAdapter adapter = new TaggedAdapter(2, this);
        // continueWith runs the adapter on the default executor once the client task completes,
        // whether it succeeded or failed.
        return clientInfo.continueWith(TaskExecutors.DEFAULT, adapter);
    }
}
