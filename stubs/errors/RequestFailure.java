// Stand-in for AndroidX Credentials' CreateCredentialException (sign-in services are not rebuilt here).
package errors;

public class RequestFailure extends Exception {
    public RequestFailure(String message) {
        super(message);
    }
}
