// Stand-in for a completable task result (Play services internal under an invented name).
package async;

public interface CompletableResult {
    void complete(Object value);

    void fail(Exception e);
}
