/*
 * Runs submitted tasks on one shared thread named ArgoCamera, one at a time in submission order,
 * using an unbounded queue. allowCoreThreadTimeOut lets that thread stop after 3 idle seconds, and
 * a new one starts with the next task.
 */
package com.zendaza.argo.Utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class CameraThread {

    private CameraThread() {
    }

    private static final ThreadPoolExecutor EXECUTOR = newExecutor();

    private static ThreadPoolExecutor newExecutor() {
        int maxNumThreads = 1;
        ThreadPoolExecutor executor =
                new ThreadPoolExecutor(
                        maxNumThreads, maxNumThreads, 3L, TimeUnit.SECONDS,
                        new LinkedBlockingQueue<>(), runnable -> new Thread(runnable, "ArgoCamera"));
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    public static void execute(Runnable command) {
        EXECUTOR.execute(command);
    }
}
