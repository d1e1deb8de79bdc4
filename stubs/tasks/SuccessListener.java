/* Stand-in for GMS Tasks' OnSuccessListener as the merged value box implements it (library internal, not rebuilt here). */
package tasks;

public interface SuccessListener {
    void onSuccess(Object result);
}
