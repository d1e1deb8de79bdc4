/*
 * Defers one of several static dispatch calls so it can be posted as a Runnable. The constructor
 * stores an index and a target object, and run uses the index to pick which class's static method
 * receives the target, cast to that class.
 */
package com.zendaza.argo.WebRTC;

import com.zendaza.argo.Utils.AsyncHttpURLConnection;

// Runs a deferred callback chosen by index.
public final class ChannelCloseTask implements Runnable {
   public final int index;
   public final Object target;

   public ChannelCloseTask(int index, Object target) {
      this.index = index;
      this.target = target;
   }

   @Override
   public final void run() {
      // Indexes 0 to 4 each pick one class, and every other index falls to AppRTCAudioManager. A
      // target of the wrong class for its index throws ClassCastException.
      switch(this.index) {
      case 0:
         AsyncHttpURLConnection.dispatchTask((AsyncHttpURLConnection)this.target);
         return;
      case 1:
         StatsTimerTask.dispatchTask((StatsTimerTask)this.target);
         return;
      case 2:
         PeerConnectionClient.PCObserver.dispatchTask((PeerConnectionClient.PCObserver)this.target);
         return;
      case 3:
         PeerConnectionClient.SDPObserver.dispatchTask((PeerConnectionClient.SDPObserver)this.target);
         return;
      case 4:
         WebSocketChannelClient.WebSocketObserver.dispatchClose((WebSocketChannelClient.WebSocketObserver)this.target);
         return;
      default:
         AppRTCAudioManager.dispatchTask((AppRTCAudioManager)this.target);
      }
   }
}
