/*
 * Defers a chat-layout update on DirectCallActivity using two strings held from construction.
 * Index 0 goes to invokeSenderChatLayout and every other index to invokeReceiverChatLayout. Both
 * receive the prefix first and then the message.
 */
package com.zendaza.argo.Activity.main;

public final class DirectCallPairRunnable implements Runnable {
    public final DirectCallActivity activity;
    public final String message;
    public final String prefix;
    public final int indx;

    /**
     * The constructor's parameter order differs from the field order: the index comes second,
     * before the two strings.
     */
    public DirectCallPairRunnable(DirectCallActivity outer, int funcIndex, String prefixDir, String msg) {
        this.indx = funcIndex;
        this.activity = outer;
        this.prefix = prefixDir;
        this.message = msg;
    }   
    
    @Override
    public final void run() {
        switch (this.indx) {
            case 0: {
                DirectCallActivity.invokeSenderChatLayout(this.activity, this.prefix,
                                                          this.message);
                break;
            }
            default: {
                DirectCallActivity.invokeReceiverChatLayout(this.activity, this.prefix,
                                                            this.message);
            }
        }
    }
}
