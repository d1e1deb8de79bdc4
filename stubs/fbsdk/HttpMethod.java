// Stand-in for the Facebook SDK's com.facebook.HttpMethod (Facebook sign-in is not rebuilt here).
package fbsdk;

public enum HttpMethod {
    GET, POST, DELETE
}
