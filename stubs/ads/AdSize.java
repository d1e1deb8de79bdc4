// Stand-in for the Google Mobile Ads SDK's AdSize (ads SDK not rebuilt here): a banner's size in dp.
package ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    public final int width;
    public final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
