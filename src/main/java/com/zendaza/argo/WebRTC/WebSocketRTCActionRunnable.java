/*
 * Lets one Runnable class stand for four no-argument WebSocketRTCClient actions. The integer kind
 * is fixed at construction, and run calls the matching static dispatch method with the stored
 * client.
 */
package com.zendaza.argo.WebRTC;

/**
 * Runnable for the WebSocketRTCClient actions that take no value: kind 0 the matching timeout,
 * 1 the disconnect, 2 the room invalidation, any other kind the connect.
 */
public final class WebSocketRTCActionRunnable implements Runnable {
   public final WebSocketRTCClient client;
   // selects which target method run() dispatches to
   public final int kind;

   public WebSocketRTCActionRunnable(WebSocketRTCClient client, int kind) {
      this.client = client;
      this.kind = kind;
   }

   @Override
   public final void run() {
      switch(this.kind) {
      case 0:
         WebSocketRTCClient.dispatchMatchingTimeout(this.client);
         break;
      case 1:
         WebSocketRTCClient.dispatchDisconnectFromRoom(this.client);
         break;
      case 2:
         WebSocketRTCClient.dispatchInvalidateRoom(this.client);
         break;
      // Any kind other than 0, 1 or 2, for example 3 or -1, falls through to the connect.
      default:
         WebSocketRTCClient.dispatchConnectToRoom(this.client);
      }
   }
}
