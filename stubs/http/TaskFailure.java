/* Stand-in for Retrofit's HttpException (library internal, not rebuilt here). */
package http;

public class TaskFailure extends RuntimeException {
    public final TaskOutcome response;

    public TaskFailure(TaskOutcome response) {
        // Uses only the status code, where Retrofit's HttpException also appends the response
        // message.
        super("HTTP " + response.raw.code);
        this.response = response;
    }
}
