/*
 * Fold step over coroutine context elements, where holder keeps a second context that shrinks as
 * its entries are matched, so after the fold it holds only entries that were never merged.
 */
package app.fresco.debug;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;

/**
 * Folds context elements into an accumulator, copying or merging PermissionRationaleListener
 * elements against the leftover context kept in {@code holder}.
 */
public final class CoroutineContextMerger implements Function2 {

  public final Ref.ObjectRef holder;

  public final boolean copyChildren;

  public CoroutineContextMerger(Ref.ObjectRef holder, boolean copyChildren) {
    this.holder = holder;
    this.copyChildren = copyChildren;
  }

  @Override
  public final Object invoke(Object acc, Object element) {
    if (!(element instanceof PermissionRationaleListener)) {
      return ((CoroutineContext) acc).plus((CoroutineContext.Element) element);
    }

    CoroutineContext mergedCtx = (CoroutineContext) this.holder.element;
    CoroutineContext.Key<?> key = ((CoroutineContext.Element) element).getKey();
    CoroutineContext.Element mergedValue = mergedCtx.get(key);
    // No element with this key is left in holder, so the listener is added on its own, copied for
    // a child when copyChildren is set.
    if (mergedValue == null) {
      PermissionRationaleListener rumElement = (PermissionRationaleListener) element;
      if (this.copyChildren) {
        rumElement = rumElement.copyForChild();
      }
      return ((CoroutineContext) acc).plus(rumElement);
    }

    // Removing the matched key from holder means a later element with the same key no longer finds
    // it, so each entry in holder is merged at most once.
    this.holder.element = ((CoroutineContext) this.holder.element).minusKey(((CoroutineContext.Element) element).getKey());
    return ((CoroutineContext) acc)
        .plus(
            ((PermissionRationaleListener) element).mergeForChild(mergedValue));
  }
}
