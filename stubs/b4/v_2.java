// Stand-in for the Google Mobile Ads SDK's LoadAdError (ads SDK not rebuilt here): code and message.
package b4;

public final class v_2 {
    public final int a_3;
    public final String b_3;

    public v_2(int code, String message) {
        this.a_3 = code;
        this.b_3 = message;
    }
}
