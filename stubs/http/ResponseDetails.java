// Stand-in for Cronet's UrlResponseInfo as the Java request implementation passes it (Cronet is not served).
package http;

public class ResponseDetails {
}
