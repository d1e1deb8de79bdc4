// Stand-in for a Google Mobile Ads SDK internal component (providers of the request-configuration holder and the
// initializer).
package dramerex;

import java.util.function.Supplier;

public final class p90 {
    public final Supplier<gl2> U0;
    public final Supplier<la1> K2;

    p90(final gl2 configHolder, final la1 initializer) {
        this.U0 = new Supplier<gl2>() {
            @Override
            public gl2 get() {
                return configHolder;
            }
        };
        this.K2 = new Supplier<la1>() {
            @Override
            public la1 get() {
                return initializer;
            }
        };
    }
}
