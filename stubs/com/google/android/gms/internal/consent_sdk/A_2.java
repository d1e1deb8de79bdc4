// Stand-in for the User Messaging Platform (UMP) ads-consent SDK, which is not rebuilt here: the consent check
// answers "not required" and no form is shown, so the app goes on to its next step.
// This type stands for the SDK's request log (times of the update and form requests).
package com.google.android.gms.internal.consent_sdk;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicReference;

public final class A_2 {
    public final AtomicReference<Queue<Long>> f = new AtomicReference<Queue<Long>>(new ConcurrentLinkedQueue<Long>());
    public final AtomicReference<Queue<Long>> i = new AtomicReference<Queue<Long>>(new ConcurrentLinkedQueue<Long>());
}
