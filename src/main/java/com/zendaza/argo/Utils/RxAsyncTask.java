/*
 * Runs doInBackground on RxJava's io scheduler and delivers its result or error to onPostExecute
 * or onError on the Android main thread, with onPreExecute run first on the calling thread. Only
 * executeOnExecutor starts work, since execute is empty.
 */
package com.zendaza.argo.Utils;

import androidx.lifecycle.LifecycleObserver;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Objects;

/**
 * AsyncTask-like helper: doInBackground runs on a worker scheduler and the
 * result or error is delivered on the main thread.
 */
public abstract class RxAsyncTask<Param, Result> implements LifecycleObserver {
    public void onPreExecute() {
    }

    public abstract Result doInBackground(@SuppressWarnings({"unchecked"}) Param... params);

    public void onPostExecute(Result result) {
    }

    public void execute(Param... params) {
    }

    public void onError(Throwable throwable) {
        throwable.printStackTrace();
    }

    /**
     * Holds the subscription from the latest executeOnExecutor call; each callback disposes it
     * once delivery is done.
     */
    Disposable backgroundTask;

    public void executeOnExecutor(Param... params) {
        onPreExecute();
        Observable<Object[]> observable;

        // The result is wrapped in a one-element array because fromCallable fails on a null
        // return, so a null Result can still reach onPostExecute.
        observable = Observable.fromCallable(() -> new Object[]{doInBackground(params)});
        Scheduler scheduler1 = Schedulers.io();
        Objects.requireNonNull(scheduler1, "scheduler is null");
        Observable obs = observable.subscribeOn(scheduler1);

        Scheduler mainScheduler = AndroidSchedulers.mainThread();
        if (mainScheduler == null)
            throw new NullPointerException("scheduler == null");
        backgroundTask = obs.observeOn(mainScheduler)
                .subscribe(result -> {
                    // Unwraps the single element that was boxed in the callable.
                    onPostExecute((Result) ((Object[]) result)[0]);
                    if (backgroundTask != null && !backgroundTask.isDisposed()) {
                        backgroundTask.dispose();
                    }
                }, throwable -> {
                    onError((Throwable) throwable);
                    if (backgroundTask != null && !backgroundTask.isDisposed()) {
                        backgroundTask.dispose();
                    }
                });
    }


}
