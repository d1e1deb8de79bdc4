/*
 * Lets one Runnable class carry every signalling callback that takes a single value. The kind
 * fixed at construction selects, at run time, the static dispatch method that receives target and
 * argument.
 */
package com.zendaza.argo.WebRTC;

import com.zendaza.argo.Interface.AppRTCClient;

import org.webrtc.IceCandidate;

/**
 * Runnable that hands one value to a signalling client on its handler thread; kind picks the
 * receiver: 5 a WebSocket text message, 10 a WebSocket channel error, 11 signaling parameters,
 * 12 a local ICE candidate to send, any other kind an error report of WebSocketRTCClient.
 */
public final class PeerConnectionCallbackRunnable implements Runnable {
   // selects which target method run() dispatches to
   public final int kind;
   /**
    * Held as Object so one class serves every kind; the caller must pair each kind with the
    * matching target and argument types.
    */
   public final Object target;
   public final Object argument;

   public PeerConnectionCallbackRunnable(int kind, Object target, Object argument) {
      this.kind = kind;
      this.target = target;
      this.argument = argument;
   }

   @Override
   public final void run() {
      // Each branch casts both fields, so a mismatched pair throws ClassCastException when run.
      // Any kind not listed here, not only a deliberate one, lands in the error report.
      switch(this.kind) {
      case 5:
         WebSocketChannelClient.WebSocketObserver.dispatchTextMessage((WebSocketChannelClient.WebSocketObserver)this.target, (String)this.argument);
         break;
      case 10:
         WebSocketChannelClient.handleError((WebSocketChannelClient)this.target, (String)this.argument);
         break;
      case 11:
         WebSocketRTCClient.dispatchSignalingParameters((WebSocketRTCClient)this.target, (AppRTCClient.SignalingParameters)this.argument);
         break;
      case 12:
         WebSocketRTCClient.dispatchLocalIceCandidate((WebSocketRTCClient)this.target, (IceCandidate)this.argument);
         break;
      default:
         WebSocketRTCClient.dispatchReportError((WebSocketRTCClient)this.target, (String)this.argument);
      }
   }
}
