// Stand-in for the Kakao SDK's ClientError wrapping a cause (Kakao sign-in is not rebuilt here).
package errors;

public class WrappedException extends RuntimeException {
    public final Throwable wrapped;

    public WrappedException(Throwable wrapped) {
        super(wrapped);
        this.wrapped = wrapped;
    }
}
