// Stand-in for the Facebook share SDK's ShareMessengerMediaTemplateContent (the Facebook SDK is not
// rebuilt here): only its MediaType enum, which MyProfileDialogActivity uses to tell an image
// request from a video request.
package com.facebook.share.model;

public final class ShareMessengerMediaTemplateContent {

    public enum MediaType {
        IMAGE,
        VIDEO
    }

    private ShareMessengerMediaTemplateContent() {
    }
}
