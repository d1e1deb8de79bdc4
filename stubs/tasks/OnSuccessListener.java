// Stand-in for Google Play services' com.google.android.gms.tasks.OnSuccessListener (GMS tasks are not rebuilt here).
package tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
