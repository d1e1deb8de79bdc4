// Stand-in for Google Play services' com.google.android.gms.tasks.OnFailureListener (GMS tasks are not rebuilt here).
package tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
