// Stand-in for a Google Mobile Ads SDK internal that is handed a string (not rebuilt here): a() stores it.
package dramerex;

public class xq1 {
    public String value;

    public static void a(xq1 holder, String value) {
        holder.value = value;
    }
}
