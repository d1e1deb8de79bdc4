// Stand-in for a Google Mobile Ads SDK internal event value (not rebuilt here).
package dramerex;

public class jc2 {
}
