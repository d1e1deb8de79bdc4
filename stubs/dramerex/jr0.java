// Stand-in for a Google Mobile Ads SDK internal factory that builds the SDK component from the init config.
package dramerex;

import android.content.Context;

import adinit.AuthCompleteListener;

public final class jr0 {
    private final Context application;
    private final Context context;
    private final AuthCompleteListener config;

    public jr0(Context application, Context context, AuthCompleteListener config) {
        this.application = application;
        this.context = context;
        this.config = config;
    }

    public Object invoke() {
        return new p90(new gl2(), new la1(config));
    }
}
