/*
 * A Function2 whose behaviour is fixed by kind: kinds 0 to 5 are fold steps over coroutine context
 * elements that test for, copy, count, find or collect PermissionRationaleListener elements, and
 * higher kinds forward a Fresco drawable and its listener extras to one debug data provider each.
 * Arguments are cast unchecked, so the caller must pass the types the chosen kind expects.
 */
package app.fresco.debug;

import com.facebook.fresco.ui.common.ControllerListener2;
import com.facebook.fresco.vito.core.FrescoDrawableInterface;
import com.facebook.fresco.vito.core.impl.DebugDataProviderKt;
import com.facebook.fresco.vito.core.impl.debug.FrescoDrawable2DebugDataProvidersKt;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import scope.ThreadContextState;

/** Two-argument callbacks chosen by {@code kind}: coroutine context folds and Fresco debug data providers. */
public final class DebugProviderFunction implements Function2 {

  /**
   * Selects the branch in invoke and is fixed at construction; any value above 28, or any negative
   * value, falls through to the default provider.
   */
  public final int kind;

  public DebugProviderFunction(int kind) {
    this.kind = kind;
  }

  @Override
  public final Object invoke(Object object, Object object2) {
    switch (this.kind) {
      case 0: {
        // Kind 0 folds to true once any element is a PermissionRationaleListener; with a false
        // seed, the result tells whether the context holds one.
        boolean booleanValue = ((Boolean) object).booleanValue();
        CoroutineContext.Element elt = (CoroutineContext.Element) object2;
        return booleanValue || (elt instanceof PermissionRationaleListener);
      }
      case 1: {
        CoroutineContext acc = (CoroutineContext) object;
        CoroutineContext.Element elt = (CoroutineContext.Element) object2;
        // Kind 1 rebuilds a context, replacing each listener with its copyForChild result and
        // adding every other element unchanged.
        PermissionRationaleListener permissionRationaleListener = elt instanceof PermissionRationaleListener ? (PermissionRationaleListener) elt : null;
        return permissionRationaleListener != null ? acc.plus(permissionRationaleListener.copyForChild()) : acc.plus(elt);
      }
      case 2: {
        int acc2 = ((Integer) object).intValue();
        CoroutineContext.Element elt = (CoroutineContext.Element) object2;
        // Kind 2 ignores the element and adds one per call, so an Integer seed of 0 yields the
        // element count.
        return acc2 + 1;
      }
      case 3: {
        CoroutineContext.Element elt = (CoroutineContext.Element) object2;
        if (elt instanceof PermissionRationaleListener) {
          // Kind 3 treats a non-Integer accumulator as 1; with a seed of 0, one listener returns
          // that listener itself, two listeners return 2 and three return 3, while other elements
          // leave the accumulator unchanged.
          Integer valueOf = (Integer) (object instanceof Integer ? object : null);
          int intValue2 = valueOf != null ? valueOf.intValue() : 1;
          object = intValue2 == 0 ? elt : intValue2 + 1;
        }
        return object;
      }
      case 4: {
        PermissionRationaleListener acc3 = (PermissionRationaleListener) object;
        CoroutineContext.Element elt = (CoroutineContext.Element) object2;
        // Kind 4 keeps the first listener seen, because once the accumulator is non-null later
        // elements are ignored; a null seed yields the first listener or null.
        if (acc3 == null && (elt instanceof PermissionRationaleListener)) {
          acc3 = (PermissionRationaleListener) elt;
        }
        return acc3;
      }
      case 5: {
        ThreadContextState acc4 = (ThreadContextState) object;
        CoroutineContext.Element elt = (CoroutineContext.Element) object2;
        if (elt instanceof PermissionRationaleListener) {
          PermissionRationaleListener child = (PermissionRationaleListener) elt;
          // Kind 5 fills values and elements in parallel at the same index, so values[i] holds
          // what elements[i] returned from updateThreadContext; both arrays need a slot for every
          // listener in the context.
          acc4.values[acc4.index] = child.updateThreadContext(acc4.context);
          PermissionRationaleListener[] objArr = acc4.elements;
          // index is read before the increment, so the element lands in the same slot its value
          // used.
          int i = acc4.index;
          acc4.index = i + 1;
          objArr[i] = child;
        }
        return acc4;
      }
      case 6:
        // Kinds 6 to 28 and the default each map to one provider function, and the mapping is
        // positional, so renumbering a case changes which debug entry a caller gets.
        return DebugDataProviderKt.e((FrescoDrawableInterface) object, (ControllerListener2.Extras) object2);
      case 7:
        return DebugDataProviderKt.d((FrescoDrawableInterface) object, (ControllerListener2.Extras) object2);
      case 8:
        return DebugDataProviderKt.c((FrescoDrawableInterface) object, (ControllerListener2.Extras) object2);
      case 9:
        return DebugDataProviderKt.h((FrescoDrawableInterface) object, (ControllerListener2.Extras) object2);
      case 10:
        return DebugDataProviderKt.a((FrescoDrawableInterface) object, (ControllerListener2.Extras) object2);
      case 11:
        return DebugDataProviderKt.f((FrescoDrawableInterface) object, (ControllerListener2.Extras) object2);
      case 12:
        // Kinds 12 to 20 use the debug package's DebugDataProviderKt, which is a different class
        // from the one used by kinds 6 to 11 despite the same simple name.
        return com.facebook.fresco.vito.core.impl.debug.DebugDataProviderKt.b((FrescoDrawableInterface) object, (ControllerListener2.Extras) object2);
      case 13:
        return com.facebook.fresco.vito.core.impl.debug.DebugDataProviderKt.f((FrescoDrawableInterface) object, (ControllerListener2.Extras) object2);
      case 14:
        return com.facebook.fresco.vito.core.impl.debug.DebugDataProviderKt.g((FrescoDrawableInterface) object, (ControllerListener2.Extras) object2);
      case 15:
        return com.facebook.fresco.vito.core.impl.debug.DebugDataProviderKt.c((FrescoDrawableInterface) object, (ControllerListener2.Extras) object2);
      case 16:
        return com.facebook.fresco.vito.core.impl.debug.DebugDataProviderKt.i((FrescoDrawableInterface) object, (ControllerListener2.Extras) object2);
      case 17:
        return com.facebook.fresco.vito.core.impl.debug.DebugDataProviderKt.a((FrescoDrawableInterface) object, (ControllerListener2.Extras) object2);
      case 18:
        return com.facebook.fresco.vito.core.impl.debug.DebugDataProviderKt.e((FrescoDrawableInterface) object, (ControllerListener2.Extras) object2);
      case 19:
        return com.facebook.fresco.vito.core.impl.debug.DebugDataProviderKt.h((FrescoDrawableInterface) object, (ControllerListener2.Extras) object2);
      case 20:
        return com.facebook.fresco.vito.core.impl.debug.DebugDataProviderKt.d((FrescoDrawableInterface) object, (ControllerListener2.Extras) object2);
      case 21:
        // Kinds 21 to 28, and every other value, go to FrescoDrawable2DebugDataProvidersKt.
        return FrescoDrawable2DebugDataProvidersKt.b((FrescoDrawableInterface) object, (ControllerListener2.Extras) object2);
      case 22:
        return FrescoDrawable2DebugDataProvidersKt.f((FrescoDrawableInterface) object, (ControllerListener2.Extras) object2);
      case 23:
        return FrescoDrawable2DebugDataProvidersKt.e((FrescoDrawableInterface) object, (ControllerListener2.Extras) object2);
      case 24:
        return FrescoDrawable2DebugDataProvidersKt.a((FrescoDrawableInterface) object, (ControllerListener2.Extras) object2);
      case 25:
        return FrescoDrawable2DebugDataProvidersKt.c((FrescoDrawableInterface) object, (ControllerListener2.Extras) object2);
      case 26:
        return FrescoDrawable2DebugDataProvidersKt.d((FrescoDrawableInterface) object, (ControllerListener2.Extras) object2);
      case 27:
        return FrescoDrawable2DebugDataProvidersKt.g((FrescoDrawableInterface) object, (ControllerListener2.Extras) object2);
      case 28:
        return FrescoDrawable2DebugDataProvidersKt.h((FrescoDrawableInterface) object, (ControllerListener2.Extras) object2);
      default:
        return FrescoDrawable2DebugDataProvidersKt.i((FrescoDrawableInterface) object, (ControllerListener2.Extras) object2);
    }
  }
}
