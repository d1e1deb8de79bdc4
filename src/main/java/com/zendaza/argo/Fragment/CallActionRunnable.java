/*
 * Wraps a CallFragment and an integer selector so one Runnable class can carry any of eight
 * parameterless actions, seven static CallFragment methods and one on CallFragmentHandler. run()
 * reads kind and calls the matching method with the stored fragment. Both fields are final, so an
 * instance performs the same action every time it runs.
 */
package com.zendaza.argo.Fragment;

public final class CallActionRunnable implements Runnable {
   // selects which target method run() dispatches to
   public final int kind;
   public final CallFragment fragment;

   public CallActionRunnable(CallFragment fragment, int kind) {
      this.kind = kind;
      this.fragment = fragment;
   }

   @Override
   public final void run() {
      // Kind 0 routes through CallFragmentHandler rather than CallFragment. Any value past 6 runs the
      // action 21 wizard step.
      switch(this.kind) {
      case 0:
         CallFragmentHandler.runSelfNsfwWarnDismissed(fragment);
         break;
      case 1:
         CallFragment.onSetUsingBlur(fragment);
         break;
      case 2:
         CallFragment.onConnectedToRoomDone(fragment);
         break;
      case 3:
         CallFragment.invokeRequestAdInternal(fragment);
         break;
      case 4:
         CallFragment.invokeEnableDisconnectBtn(fragment);
         break;
      case 5:
         CallFragment.invokeDisableDisconnectBtn(fragment);
         break;
      case 6:
         CallFragment.invokeInitWizardViewAction20(fragment);
         break;
      // Negative kinds also land here, not only values above 6.
      default:
         CallFragment.invokeInitWizardViewAction21(fragment);
         break;
      }
   }
}
