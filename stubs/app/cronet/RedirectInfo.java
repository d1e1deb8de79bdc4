// Stand-in for Cronet's redirect response info (Cronet is not served; not rebuilt here).
package app.cronet;

public class RedirectInfo {
}
