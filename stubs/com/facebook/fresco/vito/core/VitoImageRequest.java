/* Stand-in for Fresco Vito's VitoImageRequest (vito-core is not served; not rebuilt here). */
package com.facebook.fresco.vito.core;

public class VitoImageRequest {
}
