/*
 * Holds a sender, a receiver and a like count, all set once by the constructor. Only the count is
 * exposed through a getter, and no field changes afterwards.
 */
package com.zendaza.argo.Model;

/**
 * One row of UserLikeItTable: how many likes the sender has given the receiver.
 */
public class LikeItModel {
    private String senderCallNumber;
    private String receiverCallNumber;
    private int likeItCount;

    public LikeItModel(String senderCallNumber, String receiverCallNumber, int likeItCount) {
        this.senderCallNumber = senderCallNumber;
        this.receiverCallNumber = receiverCallNumber;
        this.likeItCount = likeItCount;
    }

    public int getLikeItCount() {
        return likeItCount;
    }
}
