/* Stand-in for Cronet's UrlResponseInfo (Cronet is not served; not rebuilt here). */
package org.chromium.net;

public abstract class UrlResponseInfo {
}
