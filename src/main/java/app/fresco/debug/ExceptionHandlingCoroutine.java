/*
 * Runs in a given context and continuation as a ScopedCoroutine; the kind chosen at construction
 * decides how handleException responds.
 */
package app.fresco.debug;

import flow.ChildCancellationException;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import scope.ScopedCoroutine;

public final class ExceptionHandlingCoroutine extends ScopedCoroutine {

  public final int kind;

  public ExceptionHandlingCoroutine(CoroutineContext context, Continuation uCont, int kind) {
    super(uCont, context);
    this.kind = kind;
  }

  // Kind 0 never treats a child's failure as handled by cancelling itself.
  @Override
  public final boolean handleException(Throwable th) {
    switch (this.kind) {
      case 0:
        return false;
      default:
        // Other kinds treat a ChildCancellationException as handled without cancelling, and for
        // any other throwable they return the result of cancelWithCause.
        return th instanceof ChildCancellationException ? true : cancelWithCause(th);
    }
  }
}
