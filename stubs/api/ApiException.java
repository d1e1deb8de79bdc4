/* Stand-in for GMS ApiException (not rebuilt here): status.statusCode is the failure code. */
package api;

public class ApiException extends Exception {
    public static class Status {
        public final int statusCode;

        public Status(int statusCode) {
            this.statusCode = statusCode;
        }
    }

    public final Status status;

    public ApiException(Status status) {
        // The status message is left out, while GMS appends it after the colon.
        super(status.statusCode + ": ");
        this.status = status;
    }
}
