// Stand-in for the Facebook SDK's FacebookCallback<LoginResult> (Facebook sign-in is not rebuilt here).
package fbsdk;

public abstract class LoginCallback {
    public abstract void onCancel();

    public abstract void onError(FacebookException error);

    public abstract void onSuccess(Object result);
}
