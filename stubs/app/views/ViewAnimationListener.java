// Stand-in for OkHttp's RealCall.AsyncCall (OkHttp internal under an invented name): the call it belongs to.
package app.views;

public class ViewAnimationListener {
    public final Object call;

    public ViewAnimationListener(Object call) {
        this.call = call;
    }
}
