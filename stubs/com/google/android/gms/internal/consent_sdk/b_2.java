// Stand-in for the User Messaging Platform (UMP) ads-consent SDK, which is not rebuilt here: the consent check
// answers "not required" and no form is shown, so the app goes on to its next step.
// This type stands for the SDK's component graph; d(context) returns the one instance.
// b: context, c: background executor, e: form loader, g: request log, h: consent information.
package com.google.android.gms.internal.consent_sdk;

import android.content.Context;

import java.util.concurrent.Executors;

public final class b_2 {
    private static b_2 sInstance;

    public Object b;
    public Object c;
    public Object d;
    public Object e;
    public Object f;
    public Object g;
    public Object h;
    public Object i;

    private b_2(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.b = new E2_2(0, app);
        this.c = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "ump-consent");
            thread.setDaemon(true);
            return thread;
        });
        this.e = h3_2.a(new E2_2(0, new n_2()));
        this.g = h3_2.a(new E2_2(0, new A_2()));
        this.h = h3_2.a(new E2_2(0, new Z0_2(this, new g_2(app.getSharedPreferences("ump_consent", Context.MODE_PRIVATE)))));
        this.i = new f_2();
    }

    public static synchronized b_2 d(Context context) {
        if (sInstance == null) {
            sInstance = new b_2(context);
        }
        return sInstance;
    }
}
