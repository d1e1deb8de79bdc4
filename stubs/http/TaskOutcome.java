/* Stand-in for Retrofit's Response (library internal, not rebuilt here): raw = the HTTP response, body = the converted body. */
package http;

public class TaskOutcome {
    /** the raw HTTP response */
    public static class Raw {
        public final int code;

        public Raw(int code) {
            this.code = code;
        }

        public boolean isSuccessful() {
            return code >= 200 && code < 300;
        }
    }

    public final Raw raw;
    public final Object body;

    public TaskOutcome(Raw raw, Object body) {
        this.raw = raw;
        this.body = body;
    }
}
