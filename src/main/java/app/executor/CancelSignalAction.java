/*
 * Adapts a two-argument function call to CancellationHelper: invoke casts its arguments to a
 * cancellation signal and a no-argument function, checks the function parameter, forces both
 * helper classes to initialize, passes the pair to CancellationHelper.handle and returns the unit
 * value.
 */
package app.executor;

import android.os.CancellationSignal;

import core.UnitValue;

import functions.LogTagBuilder;
import functions.NoArgFunction;

import runtime.IntrinsicChecks;
import runtime.LambdaBase;

import support.CancellationHelper;

public final class CancelSignalAction extends LambdaBase implements LogTagBuilder {
    /**
     * Shared instance built with arity 2, matching the two arguments invoke unpacks.
     */
    public static final CancelSignalAction INSTANCE = new CancelSignalAction(2);

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CancellationSignal cancellationSignal = (CancellationSignal) obj;
        NoArgFunction function = (NoArgFunction) obj2;
        IntrinsicChecks.requireParameter(function, "f");
        // Static reads that make sure both classes are initialized.
        int i = CancellationHelper.initMarker;
        int i2 = AuthCompleteListener.initMarker;
        CancellationHelper.handle(cancellationSignal, function);
        return UnitValue.INSTANCE;
    }

    public CancelSignalAction(int arity) {
        super(arity);
    }
}
