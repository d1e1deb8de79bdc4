/*
 * Captures an observer and a flag at construction, so the open notification can be queued as a
 * Runnable and delivered later by whichever thread runs it.
 */
package com.zendaza.argo.WebRTC;

/**
 * Runnable that hands a flag to a WebSocket observer on its handler thread; kind 4 reports the
 * open (the flag says whether it is the first open), any other kind too.
 */
public final class PeerConnectionBooleanRunnable implements Runnable {
   public final WebSocketChannelClient.WebSocketObserver observer;
   public final boolean flag;
   // selects which target method run() dispatches to
   public final int kind;

   public PeerConnectionBooleanRunnable(WebSocketChannelClient.WebSocketObserver observer, boolean flag, int kind) {
      this.observer = observer;
      this.flag = flag;
      this.kind = kind;
   }

   @Override
   public final void run() {
      // case 4 has no body and falls into default, so the kind never changes the outcome.
      switch(this.kind) {
      case 4:
      default:
         WebSocketChannelClient.WebSocketObserver.dispatchOpen(this.observer, this.flag);
      }
   }
}
