/*
 * Wraps a FriendItem and its image bytes as one row of a user list, copying the friend's display
 * name and country code when the row is built. The name comes from getUserNameWithAppType, so it
 * can carry an app-type suffix, and getUserName filters it again on each read. The image hash key
 * starts at -1 to show that no key has been set.
 */
package com.zendaza.argo.Model;

import com.zendaza.argo.Utils.Utils;

public class UserListItem {
    private String userName = "";
    private String countryCode = "KR";
    private byte[] userImage;
    private FriendItem friendItem;
    private String clockText;
    private int imageHashKey = -1;
    private static final int NO_HASH_KEY = -1;

    public UserListItem(byte[] userImage, FriendItem item){
        this.userImage = userImage;
        this.friendItem = item;
        // Without a friend user the defaults stay, an empty name and the country code "KR"; item
        // itself must not be null.
        if(item.getFriendUser() != null){
            this.userName = item.getFriendUser().getUserNameWithAppType();
            // Comes from the upper-casing getter, so it is null when the friend user has no
            // country code.
            this.countryCode = item.getFriendUser().getCountryCode();
        }
        this.imageHashKey = NO_HASH_KEY;
    }


    public String getClockText() {
        return clockText;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public FriendItem getFriendItem() {
        return friendItem;
    }

    public int getImageHashKey() {
        return imageHashKey;
    }

    public byte[] getUserImage() {
        return userImage;
    }

    public String getUserName() {
        return Utils.parseProhibitedWords(this.userName);
    }

    public void setClockText(String clockText) {
        this.clockText = clockText;
    }

    public void setFriendItem(FriendItem friendItem) {
        this.friendItem = friendItem;
    }

    public void setImageHashKey(int imageHashKey) {
        this.imageHashKey = imageHashKey;
    }

    public void setUserImage(byte[] userImage) {
        this.userImage = userImage;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
