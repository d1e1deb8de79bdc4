/* Stand-in for Fresco Vito's ImageFetchSubscriber (vito-core is not served; not rebuilt here): a() records the request whose fetch finished. */
package com.facebook.fresco.vito.core.impl;

import com.facebook.fresco.vito.core.VitoImageRequest;

public class ImageFetchSubscriber {
    public VitoImageRequest request;

    public static void a(ImageFetchSubscriber subscriber, VitoImageRequest request) {
        subscriber.request = request;
    }
}
