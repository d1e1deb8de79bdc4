/*
 * Carries a client, a session description and a kind so that one Runnable class can be posted for
 * either the offer or the answer. When run, it passes the client and description to the chosen
 * static dispatch method.
 */
package com.zendaza.argo.WebRTC;

import org.webrtc.SessionDescription;

/**
 * Runnable that sends a local session description on the WebSocketRTCClient handler thread; kind
 * 0 sends it as the offer, any other kind as the answer.
 */
public final class WebSocketSessionDescriptionRunnable implements Runnable {
   public final WebSocketRTCClient client;
   public final SessionDescription sdp;
   // selects which target method run() dispatches to
   public final int kind;

   public WebSocketSessionDescriptionRunnable(WebSocketRTCClient client, SessionDescription sdp, int kind) {
      this.client = client;
      this.sdp = sdp;
      this.kind = kind;
   }

   @Override
   public final void run() {
      switch(this.kind) {
      case 0:
         WebSocketRTCClient.dispatchOfferSdp(this.client, this.sdp);
         break;
      // Every kind but 0, for example 1, sends the answer.
      default:
         WebSocketRTCClient.dispatchAnswerSdp(this.client, this.sdp);
      }
   }
}
